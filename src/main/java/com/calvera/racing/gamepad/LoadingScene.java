/*
 * Puts a single UI sprite at the screen center on its own overlay, created as the object is built,
 * and removes that overlay on dismiss.
 */
package com.calvera.racing.gamepad;

import com.calvera.engine.log.Logger;
import com.calvera.engine.scene.GameScene;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.racing.config.GameManager;

public class LoadingScene {

	/**
	 * This initializer runs before the constructor body, so the overlay exists when the sprite is
	 * attached.
	 */
	private GameScene loadingScene = SceneManager.getInstance().addOverlay("loading");
	
	public LoadingScene() {
		SingleTextureSprite loading = new SingleTextureSprite(GameManager.resources.uiSprite);
		loadingScene.addListener(loading);
		loading.setCenter(240, 427);
	}
	
	public void dismiss() {
		if ( SceneManager.getInstance().removeLayer(loadingScene) ) {
			Logger.debug("remove loading scene successful");
		}
	}
	
}
