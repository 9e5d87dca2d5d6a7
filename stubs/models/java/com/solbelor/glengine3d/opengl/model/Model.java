// Stands in for the 3D model library (com.solbelor.glengine3d.opengl.model.Model): shared geometry plus
// its own texture, drawn through GL10 client arrays.
package com.solbelor.glengine3d.opengl.model;

import javax.microedition.khronos.opengles.GL10;

import com.calvera.engine.render.GlState;
import com.calvera.engine.texture.Texture;

public class Model {
	private final ModelData data;
	private Texture texture;

	public Model(ModelData data, Texture texture) {
		this.data = data;
		this.texture = texture;
	}

	public BoundingBox getBounds() {
		return data.bounds;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public void bindVertices(GL10 gl) {
		GlState.setVertexPointer(gl, data.vertices, 3);
	}

	public void bindTexCoords(GL10 gl) {
		GlState.setTexCoordPointer(gl, data.texCoords);
	}

	public void bindTexture(GL10 gl) {
		GlState.bindTexture(gl, texture.getGlId());
	}

	public void draw(GL10 gl) {
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, data.vertexCount);
	}

	/** Client arrays only: no buffer object stays bound. */
	public void unbindBuffers(GL10 gl) {
	}
}
