/*
 * Stacks a given car sprite on a base texture and adds a lock sprite after it; the lock sprite's
 * visibility alone holds the car's locked state.
 */
package com.calvera.racing.gamepad;

import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.racing.config.GameManager;

class CarSprite extends SingleTextureSprite {

	private SingleTextureSprite lockSprite;

	public CarSprite(SingleTextureSprite carSprite) {
		super(GameManager.resources.getLayout("carbottom"));
		this.addChild(carSprite);
		lockSprite = new SingleTextureSprite(GameManager.resources.getLayout("lock"));
		this.addChild(lockSprite);
	}

	public boolean isLocked() {
		return lockSprite.isVisible();
	}

	public void setLocked(boolean b) {
		lockSprite.setVisible(b);
	}
	

}
