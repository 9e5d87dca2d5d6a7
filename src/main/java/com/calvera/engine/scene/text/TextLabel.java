/*
 * Draws a string as a row of glyph regions, each looked up by character in a map built from
 * parallel glyph and character arrays. onDraw moves params.x across the row, queueing each glyph
 * at its centre with the batch manager, and puts params.x back at the end.
 */
package com.calvera.engine.scene.text;

import com.calvera.engine.log.Logger;
import com.calvera.engine.render.batch.BatchManager;
import com.calvera.engine.texture.TextureRegion;
import com.calvera.engine.node.Sprite;

import java.util.HashMap;

public class TextLabel extends Sprite {
	private int alignment;
	
	private String text;
	
	private HashMap<Character, TextureRegion> glyphs;
	
	public static boolean proportionalSpacing = false;
	
	public TextLabel(TextureRegion[] glyphs, String texts) {
		// Each character of texts labels the glyph at the same index; a repeated character keeps
		// the last glyph given.
		if (glyphs.length != texts.length()) {
			throw new IllegalArgumentException("argument error!");
		}
		
		this.glyphs = new HashMap<Character, TextureRegion>();
		for (int i = 0; i < texts.length(); ++i) {
			this.glyphs.put(texts.charAt(i), glyphs[i]);
		}
		
		// Alignment 1 is left, 2 centred and 3 right; any other value draws nothing.
		setAlignment(1);
	}
	
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected void onDraw() {
		if (text == null) {
			return;
		}
		
		int length = text.length();
		float originX = params.x;
		switch (alignment) {
		case 1:
			// left aligned
			for (int i = 0; i < length; ++i) {
				Character ch = text.charAt(i);
				TextureRegion glyph = glyphs.get(ch);
				if (glyph == null) {
					Logger.error(text + ":" + ch);
					continue;
				}

				// Half the scaled width is added before and after queueing, so the glyph sits
				// centred in its slot; for example, width 20 at scale 2 moves x by 20, then by 20
				// again.
				float h_width = (glyph.isRotated() ? glyph.getHeight() : glyph.getWidth()) * getScale() / 2;
				params.x += h_width;
				
				BatchManager.getInstance().addDrawElement(glyph, params);
				params.x += h_width;
			}
			break;
		case 2:
			// centered
			float totalWidth = 0.0f;
			for (int i = 0; i < length; ++i) {
				Character ch = text.charAt(i);
				TextureRegion glyph = glyphs.get(ch);
				if (glyph == null) {
					Logger.error(text + ":" + ch);
					continue;
				}
				totalWidth += (glyph.isRotated() ? glyph.getHeight() : glyph.getWidth());
			}
			// The total is scaled only when proportionalSpacing is set, and the row starts half of
			// it left of the origin.
			params.x -= totalWidth * (proportionalSpacing ? getScale() : 1.0f) / 2;
			
			for (int i = 0; i < length; ++i) {
				Character ch = text.charAt(i);
				TextureRegion glyph = glyphs.get(ch);
				if (glyph == null) {
					continue;
				}
				
				float h_width = (glyph.isRotated() ? glyph.getHeight() : glyph.getWidth()) * getScale() / 2;
				params.x += h_width;
				
				BatchManager.getInstance().addDrawElement(glyph, params);
				params.x += h_width;
			}
			break;
		case 3:
			// right aligned, drawn from the last character backwards
			for (int i = length - 1; i >= 0; --i) {
				Character ch = text.charAt(i);
				TextureRegion glyph = glyphs.get(ch);
				if (glyph == null) {
					continue;
				}

				float h_width = (glyph.isRotated() ? glyph.getHeight() : glyph.getWidth()) * getScale() / 2;
				params.x -= h_width;
				
				BatchManager.getInstance().addDrawElement(glyph, params);
				params.x -= h_width;
			}
			break;
		}
		params.x = originX;
	}
}
