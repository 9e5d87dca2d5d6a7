/*
 * Allocates direct NIO buffers in native byte order, as GL pointer calls read them; count is in
 * elements, so allocateFloatBuffer(8) takes 32 bytes.
 */
package com.calvera.engine.render.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BufferFactory{
	public static FloatBuffer allocateFloatBuffer(int count){
		ByteBuffer bb = ByteBuffer.allocateDirect(count*4);
		bb.order(ByteOrder.nativeOrder());
		return bb.asFloatBuffer();
	}
	
	public static ShortBuffer allocateShortBuffer(int count){
		ByteBuffer bb = ByteBuffer.allocateDirect(count*2);
		bb.order(ByteOrder.nativeOrder());
		return bb.asShortBuffer();
	}
	
}
