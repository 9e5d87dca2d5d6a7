/*
 * 3D node that draws a Model. Opaque models, with alpha of one and no translucent flag, are drawn
 * at once inside render through push, transform, bind, draw, unbind and pop, while the rest are
 * added to the render queue. renderModel draws the same way but also applies the material colour.
 */
package com.calvera.engine.scene.sprite;

import com.solbelor.glengine3d.opengl.model.Model;
import com.calvera.engine.render.GlState;
import com.calvera.engine.scene.Scene3D.RenderQueue;
import com.calvera.engine.node.Node3D;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a Model. Opaque models are drawn at once during render, and translucent ones are handed
 * to the queue.
 */
public class ModelSprite extends Node3D {
	
	/**
	 * Static counter shared by all instances, raised for each render call that has a model,
	 * whether queued or drawn.
	 */
	public static int drawCount=0;
	
	private Model model;
	
	private float[] position={0,0,20};
	
	private boolean alphaTestEnabled;
	
	public ModelSprite(Model model){
		
		setModel(model);

		alphaTestEnabled = false;

	}
	
	public void setModel(Model model) {
		this.model = model;

		// The model must be non-null here, since its bounds are read at once.
		setBoundingBox(this.model.getBounds());
	}
		
	public void renderModel(GL10 gl)
	{
		gl.glPushMatrix();
		gl.glColor4f(material.red, material.green, material.blue, material.alpha);
		applyTransform(gl);
		
		model.bindVertices(gl);
		model.bindTexCoords(gl);
		model.bindTexture(gl);
		model.draw(gl);
		model.unbindBuffers(gl);
		// Colour is set back to opaque white so later draws are not tinted.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glPopMatrix();
	}

	public Model getModel() {
		return model;
	}

	public void setAlphaTest(boolean enabled) {
		alphaTestEnabled = enabled;
	}

	@Override
	public void render(RenderQueue queue) {
		super.render(queue);
		
		GL10 gl10 = queue.gl;
		if (model != null) {
			drawCount++;
			// translucent models are handed to the queue instead of drawn here
			if (material.alpha < 1.0f || material.translucent == true) {
				queue.add(this);
			} else {
				gl10.glPushMatrix();
				GlState.disableColorArray(gl10);
				applyTransform(gl10);
				// Alpha test passes only fragments with alpha above 0.1 and is switched off again
				// after the draw.
				if (alphaTestEnabled) {
					GlState.enableAlphaTest(gl10);
					GlState.setAlphaFunc(gl10, GL10.GL_GREATER, 0.1f);
				}
				
				model.bindVertices(gl10);
				model.bindTexCoords(gl10);
				model.bindTexture(gl10);
				model.draw(gl10);
				model.unbindBuffers(gl10);
				
				if (alphaTestEnabled) {
					GlState.disableAlphaTest(gl10);
				}
				gl10.glPopMatrix();
			}
		}
	}

}
