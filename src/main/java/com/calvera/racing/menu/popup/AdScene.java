/*
 * Shows a popup with one ad image inside a frame sized to that image, shifted 100 left, plus a
 * badge at (130, -30). Tapping the popup calls GameManager.onShow.
 */
package com.calvera.racing.menu.popup;

import com.calvera.engine.node.Stage;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.racing.config.GameManager;

public class AdScene extends SingleTextureSprite {
	private SingleTextureSprite[] adSprites = new SingleTextureSprite[1];

	private Stage adFrame;
	
	public AdScene() {
		super(GameManager.resources.getLayout("pro_ad_bg"));

		adFrame = new Stage();
		adSprites[0] = new SingleTextureSprite(GameManager.resources.getLayout("pro_ad_0"));
		// The frame takes the ad sprite's size before the sprite is attached to it.
		adFrame.setSize(adSprites[0].getWidth(), adSprites[0].getHeight());
		addChild(adFrame);
		
		adFrame.setPosition(-100, 0);
		adFrame.addChild(adSprites[0]);
		
		SingleTextureSprite getNow = new SingleTextureSprite(GameManager.resources.getLayout("pro_ad_getnow"));
		addChild(getNow);
		getNow.setPosition(130, -30);
		
		setPointerListener(new PointerListener() {
			@Override
			public void onPoint(float localX, float localY) {
				GameManager.onShow();
			}
		});
	}
}
