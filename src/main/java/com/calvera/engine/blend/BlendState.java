/*
 * Compares and copies blend settings by value: sameAs needs both GL blend functions and the
 * scissor to match, and copyFrom keeps this state's own IntRect and sets it from the other's.
 */
package com.calvera.engine.blend;

import com.calvera.engine.math.IntRect;

import javax.microedition.khronos.opengles.GL10;

/**
 * Blend functions of a run of quads, and its scissor box in design units (empty means none).
 */
public class BlendState {
	public int srcFunc = GL10.GL_SRC_ALPHA;
	public int dstFunc = GL10.GL_ONE_MINUS_SRC_ALPHA;
	public IntRect scissor = new IntRect();

	public boolean sameAs(BlendState other) {
		return srcFunc == other.srcFunc && dstFunc == other.dstFunc && scissor.sameAs(other.scissor);
	}

	public void copyFrom(BlendState other) {
		srcFunc = other.srcFunc;
		dstFunc = other.dstFunc;
		scissor.set(other.scissor);
	}
}
