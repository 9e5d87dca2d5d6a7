// Stands in for the 3D model library (com.solbelor.glengine3d.opengl.model.ModelManager). Reads the
// placeholder model files in assets: one line "box minX minY minZ maxX maxY maxZ". Every load returns a new Model.
package com.solbelor.glengine3d.opengl.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import android.content.Context;

import com.calvera.engine.texture.Texture;
import com.calvera.engine.texture.TextureManager;

public class ModelManager {
	private static ModelManager instance;

	public static ModelManager getInstance() {
		if (instance == null) {
			instance = new ModelManager();
		}
		return instance;
	}

	public ModelData loadModelData(Context context, String file) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(file)))) {
			String[] v = in.readLine().trim().split("\\s+");
			return new ModelData(new BoundingBox(Float.parseFloat(v[1]), Float.parseFloat(v[2]), Float.parseFloat(v[3]),
					Float.parseFloat(v[4]), Float.parseFloat(v[5]), Float.parseFloat(v[6])));
		} catch (IOException e) {
			throw new RuntimeException(file, e);
		}
	}

	public Model loadModel(Context context, String file, int drawableId) {
		return createModel(context, loadModelData(context, file), drawableId);
	}

	public Model createModel(Context context, ModelData data, int drawableId) {
		return new Model(data, TextureManager.getInstance().loadTexture(context.getResources(), drawableId));
	}

	public Model loadTexturedModel(Context context, String file, Texture texture) {
		return new Model(loadModelData(context, file), texture);
	}

	public Model createTexturedModel(ModelData data, Texture texture) {
		return new Model(data, texture);
	}
}
