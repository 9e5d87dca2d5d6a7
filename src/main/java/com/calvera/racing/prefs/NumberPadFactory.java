/*
 * Builds a digit label whose layouts line up with the character string, so '+' uses "plus" and
 * each digit its numN layout.
 */
package com.calvera.racing.prefs;

import com.calvera.engine.scene.text.TextLabel;
import com.calvera.racing.config.GameManager;

public class NumberPadFactory {
	
	public static TextLabel createNumberPad() {
		TextLabel pad = new TextLabel(GameManager.resources.getLayouts("plus", "num0", "num1",
				"num2", "num3", "num4", "num5", "num6", "num7", "num8", "num9"),
				"+0123456789");
		pad.setText("0");
		return pad;
	}
}
