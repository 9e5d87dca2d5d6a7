/*
 * Base for anything a BatchList holds and draws with a GL10 context.
 */
package com.calvera.engine.render.batch;

import javax.microedition.khronos.opengles.GL10;

public abstract class DrawUnit {
	
	public abstract void draw(GL10 gl);

}
