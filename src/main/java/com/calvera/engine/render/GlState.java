/*
 * Mirrors GL enable flags and the bound 2D texture in static fields, so each enable, disable or
 * bind reaches GL only when the cached value changes. On a new context, call reset first: it turns
 * every tracked state off in both GL and the cache and marks no texture as bound. The cache stays
 * accurate only while all changes to these states go through this class. The file also repacks
 * Android bitmap pixels as RGBA bytes and uploads them into the bound texture.
 */
package com.calvera.engine.render;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GlState {

	/**
	 * Cached GL states, false until an enable call and again after reset; being static, one cache
	 * serves every caller.
	 */
	private static boolean vertexArrayEnabled;
	private static boolean texCoordArrayEnabled;
	private static boolean texture2dEnabled;
	private static boolean colorArrayEnabled;
	private static boolean alphaTestEnabled;
	private static boolean scissorEnabled;
	/**
	 * Last id given to glBindTexture; reset sets -1 so the next bind is always issued.
	 */
	private static int  boundTexture;

	private final static boolean littleEndian = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
	
	public static void reset(GL10 gl){
		vertexArrayEnabled = false;
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		texCoordArrayEnabled = false;
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		texture2dEnabled = false;
		gl.glDisable(GL10.GL_TEXTURE_2D);
		colorArrayEnabled = false;
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		alphaTestEnabled = false;
		gl.glDisable(GL10.GL_ALPHA_TEST);
		scissorEnabled = false;
		gl.glDisable(GL10.GL_SCISSOR_TEST);
		boundTexture = -1;
	}

	public static void enableVertexArray(GL10 gl){
		if(!vertexArrayEnabled){
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			vertexArrayEnabled = true;
		}
	}

	public static void enableTexCoordArray(GL10 gl){
		if(!texCoordArrayEnabled){
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			texCoordArrayEnabled = true;
		}
	}

	public static void enableColorArray(GL10 gl){
		if(!colorArrayEnabled){
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			colorArrayEnabled = true;
		}
	}

	public static void disableColorArray(GL10 gl){
		if(colorArrayEnabled){
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			colorArrayEnabled = false;
		}
	}

	public static void enableTexture2d(GL10 gl){
		if(!texture2dEnabled){
			gl.glEnable(GL10.GL_TEXTURE_2D);
			texture2dEnabled = true;
		}
	}
	
	public static void enableAlphaTest(GL10 gl){
		if(!alphaTestEnabled){
			gl.glEnable(GL10.GL_ALPHA_TEST);
			alphaTestEnabled = true;
		}
	}

	public static void disableAlphaTest(GL10 gl){
		if(alphaTestEnabled){
			gl.glDisable(GL10.GL_ALPHA_TEST);
			alphaTestEnabled = false;
		}
	}

	public static void enableScissor(GL10 gl){
		if(!scissorEnabled){
			gl.glEnable(GL10.GL_SCISSOR_TEST);
			scissorEnabled = true;
		}
	}

	public static void disableScissor(GL10 gl){
		if(scissorEnabled){
			gl.glDisable(GL10.GL_SCISSOR_TEST);
			scissorEnabled = false;
		}
	}

	public static void setAlphaFunc(GL10 gl, int func, float ref){
		gl.glAlphaFunc(func, ref);
	}

	/**
	 * Takes edges and passes GL x, y, width, height: l=10, t=20, r=110, b=70 gives glScissor(10,
	 * 20, 100, 50); also enables the scissor test.
	 */
	public static void setScissor(GL10 gl,int l, int t, int r, int b){
		enableScissor(gl);
		gl.glScissor(l, t, r-l, b-t);
	}
	
	/**
	 * Defaults to 2 floats (x, y) per vertex, matching QuadBatch's layout.
	 */
	public static void setVertexPointer(GL10 gl, FloatBuffer buffer){
		setVertexPointer(gl, buffer, 2);
	}
	
	public static void setVertexPointer(GL10 gl, FloatBuffer buffer, int size){
		enableVertexArray(gl);
		// The pointer starts at the buffer's current position, which writes leave past the data,
		// so rewinding makes GL read from the first vertex.
		buffer.rewind();
		gl.glVertexPointer(size, GL10.GL_FLOAT, 0, buffer);
	}
	
	public static void setTexCoordPointer(GL10 gl, FloatBuffer buffer){
		enableTexCoordArray(gl);
		buffer.rewind();
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer);
	}
	
	public static void setColorPointer(GL10 gl, FloatBuffer buffer){
		enableColorArray(gl);
		buffer.rewind();
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, buffer);
	}

	/**
	 * Skips GL when texId is already bound; after reset the first bind always goes through and
	 * enables GL_TEXTURE_2D.
	 */
	public static void bindTexture(GL10 gl, int texId){
		if(boundTexture!=texId){
			enableTexture2d(gl);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
			boundTexture = texId;
		}
	}
	
    /**
     * Writes into mip level 0 of the currently bound texture at (x, y), which must be large enough
     * to hold the bitmap there.
     */
    public static void uploadBitmap(GL10 gl, int x, int y, Bitmap bmp) {
        Buffer texel = bitmapToBuffer(bmp);
        gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, x, y, bmp.getWidth(), bmp.getHeight(), GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, texel);
    }
    
    private static Buffer bitmapToBuffer(Bitmap bitmap) {
        final int width = bitmap.getWidth(), height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int buffer[] = toGlPixelOrder(pixels);
        return IntBuffer.wrap(buffer);
    }

    /**
     * Rewrites each ARGB int in place so its bytes sit in memory as R, G, B, A for GL_RGBA with
     * GL_UNSIGNED_BYTE: 0x80FF4020 becomes 0x802040FF on little-endian, stored as FF 40 20 80.
     */
    private static int[] toGlPixelOrder(final int[] pixels) {
        for (int i = pixels.length - 1; i >= 0; i--) {
            int pixel = pixels[i];
            int red, green, blue, alpha;               // Get RGBA values
            // Masking after each shift drops the sign bits that >> copies down when the top alpha
            // bit is set.
            red = pixel >> 16 & 0xFF;
            green = pixel >> 8 & 0xFF;
            blue = pixel & 0xFF;
            alpha = pixel >> 24 & 0xFF;
            if (littleEndian) {
                pixels[i] = alpha << 24 | blue << 16 | green << 8 | red;		// Re-Arrange Data
            } else {
                pixels[i] = red << 24 | green << 16 | blue << 8 | alpha;		// Re-Arrange Data
            }
        }
        return pixels;
    }
    
}
