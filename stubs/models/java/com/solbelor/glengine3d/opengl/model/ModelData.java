// Stands in for the 3D model library (com.solbelor.glengine3d.opengl.model.ModelData): parsed geometry,
// shareable between models. The placeholder geometry is one box: 12 triangles, the whole texture on each face.
package com.solbelor.glengine3d.opengl.model;

import java.nio.FloatBuffer;

import com.calvera.engine.render.buffer.BufferFactory;

public class ModelData {
	// corner bits (x 4, y 2, z 1) of the two outward, counter-clockwise triangles of each face
	private static final int[] FACES = { 0, 3, 2, 0, 1, 3, 4, 7, 5, 4, 6, 7, 0, 5, 1, 0, 4, 5, 2, 7, 6, 2, 3, 7,
			0, 6, 4, 0, 2, 6, 1, 7, 3, 1, 5, 7 };
	private static final float[] UV = { 0, 1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 0 };

	final FloatBuffer vertices = BufferFactory.allocateFloatBuffer(FACES.length * 3);
	final FloatBuffer texCoords = BufferFactory.allocateFloatBuffer(FACES.length * 2);
	final int vertexCount = FACES.length;
	final BoundingBox bounds;

	public ModelData(BoundingBox box) {
		bounds = box;
		for (int i = 0; i < FACES.length; i++) {
			int corner = FACES[i];
			vertices.put((corner & 4) == 0 ? box.minX : box.maxX);
			vertices.put((corner & 2) == 0 ? box.minY : box.maxY);
			vertices.put((corner & 1) == 0 ? box.minZ : box.maxZ);
			texCoords.put(UV[i % 6 * 2]).put(UV[i % 6 * 2 + 1]);
		}
	}
}
