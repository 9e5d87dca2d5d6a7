/*
 * Renders font glyphs into one shared texture. Each Glyph draws its character with the cache's
 * paint into a bitmap as wide as its region and one line high, then uploads it at the region's
 * source position. flush uploads every pending glyph and then empties the list. queueAll resets
 * every known glyph and queues it, so the next flush draws it again.
 */
package com.calvera.engine.scene.text.glyph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calvera.engine.log.Logger;
import com.calvera.engine.render.GlState;
import com.calvera.engine.texture.Texture;
import com.calvera.engine.texture.TextureRegion;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class FontGlyphCache {
	
	private ArrayList<Glyph> pendingGlyphs = new ArrayList<Glyph>();

    private Texture texture;

    private Paint paint;

    private int lineHeight;

    public class Glyph {
        public char character;

        public TextureRegion region;

        FontGlyphCache owner;

        private boolean uploaded;

        public void reset() {
            uploaded = false;
        }

        /**
         * An upload runs at most once per reset, since the uploaded flag skips later calls.
         */
        public void upload(GL10 gl) {
            if (!uploaded) {
            	Logger.error("letter");
            	
                Bitmap bitmap = Bitmap.createBitmap((int) region.getWidth(),
                        owner.lineHeight, Bitmap.Config.ARGB_8888);
                Canvas pad = new Canvas(bitmap);
                // The ascent is negative, so its negation puts the baseline that far down and the
                // tallest characters start at the bitmap's top.
                float base = -owner.paint.getFontMetrics().ascent;
                pad.drawText(String.valueOf(character), 0, base, owner.paint);
                GlState.bindTexture(gl, owner.texture.getGlId());
                GlState.uploadBitmap(gl, (int) region.getSrcX(), (int) region.getSrcY(), bitmap);
                uploaded = true;
                bitmap.recycle();
            }
        }
    }

    public void flush(GL10 gl) {
        for (int i = 0; i < pendingGlyphs.size(); i++) {
            pendingGlyphs.get(i).upload(gl);
        }
        pendingGlyphs.clear();
    }

    private LinkedList<Glyph> allGlyphs = new LinkedList<Glyph>();

    // marks every glyph for upload again
    public void queueAll() {
        for (int i = 0; i < allGlyphs.size(); i++) {
            Glyph g = allGlyphs.get(i);
            g.reset();
            pendingGlyphs.add(g);
        }
    }
}
