/*
 * Keeps a static list of bitmap-backed textures. updateAll deletes the GL texture of each entry
 * flagged deleted and drops it, and uploads the bitmap of each dirty one. releaseAll only flags
 * each entry and recycles its bitmap, so the GL deletion waits for the next updateAll.
 */
package com.calvera.engine.scene.text;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.calvera.engine.render.GlState;
import com.calvera.engine.texture.Texture;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GlTexture {

    private static ArrayList<GlTexture> liveTextures;

    private Bitmap bitmap;

    protected boolean deleted;

    private boolean dirty;

    private Texture texture;
    static {
        liveTextures = new ArrayList<GlTexture>();
    }

    public void upload(GL10 gl) {
        if (dirty) {
            GlState.bindTexture(gl, texture.getGlId());
            // Replaces the level-zero image in place from offset zero, so the texture must already
            // have storage at least the bitmap's size.
            GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0,
                    bitmap);
            dirty = false;
        }
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public void release() {
        this.deleted = true;
        bitmap.recycle();
    }

    public void delete(GL10 gl) {
        this.deleted = true;
        gl.glDeleteTextures(1, new int[] { texture.getGlId() }, 0);
    }

    public static void updateAll(GL10 gl) {
        // Walking from the end keeps the indices still to visit valid when an entry is removed
        // mid-loop.
        for (int i = liveTextures.size() - 1; i >= 0; i--) {
            GlTexture t = liveTextures.get(i);
            if (t.isDeleted()) {
                deleteTexture(t, gl);
                liveTextures.remove(t);
            } else {
                t.upload(gl);
            }
        }
    }

    private static void deleteTexture(GlTexture t, GL10 gl) {
        t.delete(gl);
    }

    public static void releaseAll() {
        for (int i = 0; i < liveTextures.size(); i++) {
            liveTextures.get(i).release();
        }
    }
}
