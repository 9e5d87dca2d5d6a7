/*
 * Shows a coin icon with a glyph label. showAmount sets the label text and moves the popup from
 * (x, y) to (x, y + 100) over 500 ms.
 */
package com.calvera.racing.menu.popup;

import com.calvera.engine.effects.EffectPool;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.scene.text.TextLabel;
import com.calvera.racing.config.GameManager;

public class CoinPopup extends SingleTextureSprite {

	private TextLabel coinLabel;

	public CoinPopup() {
		super(GameManager.resources.getLayout("coin"));

		// The glyph layouts are listed in the same order as the characters of "+0123456789".
		coinLabel = new TextLabel(GameManager.resources.getLayouts("plus", "num0", "num1",
				"num2", "num3", "num4", "num5", "num6", "num7", "num8", "num9"),
				"+0123456789");

		addChild(coinLabel);
		coinLabel.setPosition(20, 0);
		coinLabel.setText("0");

		coinLabel.setColor(0.9764705882352941f, 0.7019607843137254f,
				0.019607843137254902f, 1.0f);
	}

	public void showAmount(float x, float y, String numberStr) {
		coinLabel.setText(numberStr);
		EffectPool.getInstance().moveSequence(this, new int[] { 500 },
				new float[] { x, y, x, 100 + y });
	}
}
