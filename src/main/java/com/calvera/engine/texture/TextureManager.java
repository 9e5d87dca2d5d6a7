/*
 * Runs every texture's lifecycle across two threads: loaders decode and queue, and the GL thread
 * uploads the queue, deletes released textures and rebuilds all of them after a context loss. All
 * three lists are guarded by the monitor of queued, which loadTextureNow also waits on. The GL
 * thread must call uploadQueued before signalUpload, because a waiter leaves only once its texture
 * is gone from the queue. loadAtlases then cuts named regions from the textures through the shared
 * TextureRegionCache.
 */
package com.calvera.engine.texture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.calvera.engine.atlas.Atlas;
import com.calvera.engine.atlas.AtlasFrame;
import com.calvera.engine.atlas.AtlasLoader;
import com.calvera.engine.render.GlState;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps every texture of the game. Bitmaps are decoded on the calling (loading) thread and queued;
 * the GL thread uploads the queue at the start of its next frame and signals the waiting loaders
 * after that frame. Released textures are deleted at the end of a frame.
 */
public class TextureManager {

	/**
	 * Built lazily on the first getInstance; destroy drops it, and the next call starts with empty
	 * lists.
	 */
	private static TextureManager instance;

	/**
	 * Every live texture, reloaded by loadAll after a surface loss.
	 */
	private ArrayList<Texture> managed = new ArrayList<Texture>();
	/**
	 * Waiting for the GL thread. It is also the lock that loadTextureNow waits on.
	 */
	private ArrayList<Texture> queued = new ArrayList<Texture>();
	private ArrayList<Texture> released = new ArrayList<Texture>();

	public static void init() {
		getInstance();
	}

	public static TextureManager getInstance() {
		if (instance == null) {
			instance = new TextureManager();
		}
		return instance;
	}

	public static void destroy() {
		instance = null;
	}

	/**
	 * Decodes and uploads at once, so it must run on the GL thread.
	 */
	public Texture createTexture(GL10 gl, Resources res, int resId, Texture.TextureOptions options) {
		Texture texture = new Texture(resId, options);
		decode(res, texture);
		upload(gl, texture);
		// The lock only guards managed against the other threads; the texture never enters queued
		// because it is already uploaded.
		synchronized (queued) {
			managed.add(texture);
		}
		return texture;
	}

	public Texture loadTexture(Resources res, int resId) {
		return loadTextureWithOptions(res, resId, new Texture.TextureOptions());
	}

	/**
	 * Returns at once with the size known; the GL id follows with the next frame.
	 */
	public Texture loadTextureWithOptions(Resources res, int resId, Texture.TextureOptions options) {
		Texture texture = new Texture(resId, options);
		decode(res, texture);
		synchronized (queued) {
			managed.add(texture);
			queued.add(texture);
		}
		return texture;
	}

	/**
	 * Blocks until a frame has uploaded the texture, so it must not run on the GL thread.
	 */
	public Texture loadTextureNow(Resources res, int resId) {
		Texture texture = loadTexture(res, resId);
		synchronized (queued) {
			// Loops because wait can wake early or for another texture's frame; an interrupt is
			// swallowed, so the loop keeps waiting until the texture leaves the queue.
			while (queued.contains(texture)) {
				try {
					queued.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		return texture;
	}

	public boolean hasQueued() {
		synchronized (queued) {
			return !queued.isEmpty();
		}
	}

	public void uploadQueued(GL10 gl) {
		synchronized (queued) {
			// The whole upload runs under the lock, so a loader that queues meanwhile blocks until
			// it ends, and its texture goes out with the next frame.
			for (int i = 0; i < queued.size(); i++) {
				upload(gl, queued.get(i));
			}
			// Clearing makes queued.contains false for every waiter, but no waiter wakes until
			// signalUpload.
			queued.clear();
		}
	}

	/**
	 * Wakes the loaders waiting in loadTextureNow.
	 */
	public void signalUpload() {
		synchronized (queued) {
			queued.notifyAll();
		}
	}

	/**
	 * The texture is deleted by the next frame's deleteReleased.
	 */
	public void releaseTexture(Texture texture) {
		if (texture != null) {
			synchronized (queued) {
				released.add(texture);
			}
		}
	}

	public boolean hasReleased() {
		synchronized (queued) {
			return !released.isEmpty();
		}
	}

	public void deleteReleased(GL10 gl) {
		synchronized (queued) {
			for (int i = 0; i < released.size(); i++) {
				Texture texture = released.get(i);
				// Deletes whatever id the texture holds, which is 0 after a context loss and is
				// ignored by GL; removing it from managed keeps loadAll from rebuilding it.
				gl.glDeleteTextures(1, new int[] { texture.glId }, 0);
				texture.glId = 0;
				managed.remove(texture);
			}
			released.clear();
		}
	}

	/**
	 * The GL context is gone and took every texture id with it.
	 */
	public void resetAll() {
		synchronized (queued) {
			for (int i = 0; i < managed.size(); i++) {
				// Only the ids are cleared; the textures stay in managed so that loadAll can
				// rebuild them.
				managed.get(i).glId = 0;
			}
		}
	}

	/**
	 * Decodes and uploads every texture again, on the GL thread after a surface loss.
	 */
	public void loadAll(GL10 gl, Resources res) {
		synchronized (queued) {
			for (int i = 0; i < managed.size(); i++) {
				// Decoded again because upload recycled and dropped the bitmap.
				decode(res, managed.get(i));
				upload(gl, managed.get(i));
			}
		}
	}

	public HashMap<String, TextureRegion> loadAtlas(Context context, String file, Texture texture) {
		return loadAtlases(context, new String[] { file }, new Texture[] { texture });
	}

	/**
	 * files[i] is cut from textures[i]; all regions go into one map, and a later atlas wins on a
	 * duplicate name.
	 */
	public HashMap<String, TextureRegion> loadAtlases(Context context, String[] files, Texture[] textures) {
		HashMap<String, TextureRegion> regions = new HashMap<String, TextureRegion>();
		for (int i = 0; i < files.length; i++) {
			Atlas atlas;
			try {
				atlas = AtlasLoader.load(context, files[i]);
			} catch (Exception e) {
				// Any read failure becomes an unchecked exception that names the file, and regions
				// already cut from earlier files in the call are lost with the map.
				throw new RuntimeException("cannot read atlas " + files[i], e);
			}
			for (int j = 0; j < atlas.frames.size(); j++) {
				AtlasFrame f = atlas.frames.get(j);
				regions.put(f.name, TextureRegionCache.getInstance().obtain(textures[i], f.x, f.y, f.width, f.height, f.rotated));
				// The name is set on the cached region, so a region shared with an earlier lookup
				// of the same rectangle takes the latest frame name.
				regions.get(f.name).name = f.name;
			}
		}
		return regions;
	}

	/**
	 * inScaled is off so the bitmap keeps the pixel size the atlas rectangles are measured in.
	 */
	private void decode(Resources res, Texture texture) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		opts.inPreferredConfig = texture.options.config;
		texture.setBitmap(BitmapFactory.decodeResource(res, texture.resId, opts));
	}

	private void upload(GL10 gl, Texture texture) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		texture.glId = ids[0];
		GlState.bindTexture(gl, texture.glId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Clamping to the edge keeps sampling near a region's border from wrapping to the opposite
		// side of the texture.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// Allocates the (maybe padded) texture, then writes the bitmap into its top left corner.
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texture.width, texture.height, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
		GlState.uploadBitmap(gl, 0, 0, texture.bitmap);
		// The bitmap is recycled once it is in GL memory, so any later upload of the same texture
		// needs a decode first.
		texture.bitmap.recycle();
		texture.bitmap = null;
	}
}
