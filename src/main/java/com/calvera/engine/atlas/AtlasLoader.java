/*
 * Reads a JSON atlas description from the app's assets and turns it into an Atlas. The image path
 * comes from meta.image. Each entry of the frames object becomes an AtlasFrame named after its
 * key, with the image extension removed. A missing or mistyped key makes org.json throw
 * JSONException, which is passed on to the caller.
 */
package com.calvera.engine.atlas;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AtlasLoader {
	public static Atlas load(Context context,String file)throws IOException, JSONException{
		InputStream is = context.getAssets().open(file);
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		String line = null;
		// Lines are joined without their line breaks, which JSON parsing treats as insignificant
		// whitespace.
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		String content = sb.toString();
		Atlas atlas = new Atlas();
		JSONObject result = new JSONObject(content);
		JSONObject meta = result.getJSONObject("meta");
		atlas.imagePath = meta.getString("image");
		JSONObject frames = result.getJSONObject("frames");
		Iterator<String> jiter = frames.keys();
		while (jiter.hasNext()) {
			String shortName = jiter.next();
			AtlasFrame frame = parseFrame(frames.getJSONObject(shortName));
			if (frame != null) {
				// The name is cut at the first occurrence of an extension, checked in the order
				// png, jpg, gif: "hero_run.png" becomes "hero_run", and a key containing none of
				// them is kept whole.
				if(shortName.contains(".png")) {
					frame.name = shortName.substring(0, shortName.indexOf(".png"));
				} else if (shortName.contains(".jpg")) {
					frame.name = shortName.substring(0, shortName.indexOf(".jpg"));
				} else if (shortName.contains(".gif")) {
					frame.name = shortName.substring(0, shortName.indexOf(".gif"));
				} else {
					frame.name = shortName;
				}
				atlas.frames.add(frame);
			}
		}

		if (is != null) {
			try {
				is.close();
			}catch (Exception e){}
		}

		if (in != null) {
			try {
				in.close();
			}catch (Exception e){}
		}
		return atlas;
	}

	/**
	 * Reads x, y, w and h from the entry's nested frame object and rotated from the entry itself;
	 * load fills in the name afterwards.
	 */
	private static AtlasFrame parseFrame(JSONObject frame) throws JSONException {
		JSONObject region = frame.getJSONObject("frame");
		AtlasFrame atlasFrame = new AtlasFrame();
		atlasFrame.x = region.getInt("x");
		atlasFrame.y = region.getInt("y");
		atlasFrame.width = region.getInt("w");
		atlasFrame.height = region.getInt("h");
		atlasFrame.rotated = frame.getBoolean("rotated");
		return atlasFrame;
	}
}
