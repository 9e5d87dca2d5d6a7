/*
 * Offers two race modes on a hidden overlay: the normal button sets difficulty 1 and the mist
 * button sets difficulty 2. Either button then hides the overlay and starts a race. Each button
 * grows to 1.1 scale on move and returns to 1 on release. The back button and the stage condition
 * both return to the shop, passing "menu" as its origin.
 */
package com.calvera.racing.gamepad;

import com.calvera.engine.input.gesture.Condition;
import com.calvera.engine.input.gesture.MoveListener;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.engine.input.gesture.ReleaseListener;
import com.calvera.engine.scene.GameScene;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.racing.config.ActionButton;
import com.calvera.racing.config.GameManager;

public class ModeScene {
	
	/**
	 * The overlay is added as the object is built and is hidden at the start of the constructor.
	 */
	private GameScene scene = SceneManager.getInstance().addOverlay("modeScene");
	private SingleTextureSprite normalButton;
	private SingleTextureSprite mistButton;

	public ModeScene() {
		scene.setVisible(false);
		normalButton = new SingleTextureSprite(GameManager.resources.getLayout("mode_normal"));
		mistButton = new SingleTextureSprite(GameManager.resources.getLayout("mode_mist"));
		scene.addListener(normalButton);
		scene.addListener(mistButton);
		
		normalButton.setLocalPosition(240, 627);
		mistButton.setLocalPosition(240, 227);

		// Each button gets three listeners: move scales it up, point acts on the choice, and
		// release restores the scale.
		normalButton.addTouchListener(new MoveListener() {

			@Override
			public void onPoint(float x, float y) {
				normalButton.setScale(1.1f);
			}
		});
		normalButton.addTouchListener(new PointerListener() {

			@Override
			public void onPoint(float x, float y) {
				hide();
				// Difficulty is written before startRace, so it is already set when the race
				// begins.
				GameManager.gameData.difficulty = 1;
				GameManager.scenes.startRace();
			}
		});
		normalButton.addTouchListener(new ReleaseListener() {

			@Override
			public void onPoint(float x, float y) {
				normalButton.setScale(1f);
			}
		});
		
		mistButton.addTouchListener(new MoveListener() {

			@Override
			public void onPoint(float x, float y) {
				mistButton.setScale(1.1f);
			}
		});
		mistButton.addTouchListener(new PointerListener() {

			@Override
			public void onPoint(float x, float y) {
				hide();
				GameManager.gameData.difficulty = 2;
				GameManager.scenes.startRace();
			}
		});
		mistButton.addTouchListener(new ReleaseListener() {

			@Override
			public void onPoint(float x, float y) {
				mistButton.setScale(1f);
			}
		});
		
		
		SingleTextureSprite pingshud = new SingleTextureSprite(GameManager.resources.getLayout("mode_normal_word"));
		
		scene.addListener(pingshud);
		// Each caption sits 150 above its button: 777 over 627, and 427 over 227.
		pingshud.setLocalPosition(240, 777);
		
		SingleTextureSprite mist = new SingleTextureSprite(GameManager.resources.getLayout("mode_mist_word"));
		
		scene.addListener(mist);
		mist.setLocalPosition(240, 427);
		
		ActionButton back = new ActionButton(
				GameManager.resources.getLayout("b"),
				GameManager.resources.getLayout("bdown"));
		back.addTouchListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				hide();
				GameManager.scenes.shopScene.show("menu");
			}
		});
		scene.addListener(back);
		back.setCenter(400, 50);
		back.setActive(true);
		
		scene.stage.setCondition(new Condition() {
			
			@Override
			public boolean check() {
				hide();
				GameManager.scenes.shopScene.show("menu");
				return true;
			}
		});
	}
	
	public void hide(){
		scene.setVisible(false);
		// Hiding also sets the scene manager's background color to (0, 0, 0, 0).
		SceneManager.getInstance().setBackgroundColor(0, 0, 0, 0);
	}

}
