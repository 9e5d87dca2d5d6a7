// Stands in for the 3D model library (com.solbelor.glengine3d.opengl.model): a model's axis-aligned bounds.
package com.solbelor.glengine3d.opengl.model;

public class BoundingBox {
	public final float minX, minY, minZ, maxX, maxY, maxZ;

	public BoundingBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
	}

	public float getSizeX() {
		return maxX - minX;
	}

	public float getSizeY() {
		return maxY - minY;
	}

	public float getSizeZ() {
		return maxZ - minZ;
	}
}
