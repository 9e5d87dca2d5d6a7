/*
 * Sets up the main menu as three layers, all created hidden. A background overlay holds the
 * backdrop, and its stage is also handed to the menu list. A 3D scene has a fixed camera, and a UI
 * overlay takes the exit button and menu list input. show() reveals all three, starts the menu
 * music and reinstalls the gamepad callback; hide() reverses the visibility and music. On the
 * gamepad, A or Start opens the shop and B quits. The direction and shoulder keys cycle the
 * selection with wraparound, and Select confirms it.
 */
package com.calvera.racing.gamepad;

import android.view.KeyEvent;

import app.billing.PaymentManager;
import cn.cmgame.gamepad.api.Gamepad;
import cn.cmgame.gamepad.api.KeyState;

import com.calvera.engine.input.gesture.Condition;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.engine.scene.GameScene;
import com.calvera.engine.scene.Scene3D;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.racing.config.ActionButton;
import com.calvera.racing.config.GameManager;

public class MenuScene {
	public final String sceneName3d = "menu3d";
	public final String sceneName2d = "menu2d";
	public final String backgroundName = "menu3d_bg";
	
	public final GameScene backgroundScene;
	public final Scene3D modelScene;
	public final GameScene uiScene;
	private MainMenu menuList;
	private Gamepad.GamepadCallback gamepadCallback;
	
	public MenuScene() {
		backgroundScene = SceneManager.getInstance().addOverlay(backgroundName);
		// Only the 3D layer is added as a scene; the background and UI layers are overlays.
		modelScene = SceneManager.getInstance().addScene(sceneName3d);
		modelScene.setPerspective(74.121F, 2.0F, 1000.0F);
		modelScene.getCamera().setPosition(-3.575F, -21.102F, 1.095F);
		modelScene.getCamera().setPitch(2.24F);
		modelScene.getCamera().setYaw(11.83F);
		modelScene.getCamera().rollUp(11.18F);
		
		uiScene = SceneManager.getInstance().addOverlay(sceneName2d);
		
		backgroundScene.setVisible(false);
		modelScene.setVisible(false);
		uiScene.setVisible(false);
		
		SingleTextureSprite mainBack = new SingleTextureSprite(
				GameManager.resources.getLayout("mainback"));
		SingleTextureSprite gamepadHelp = new SingleTextureSprite(
				GameManager.resources.getLayout("gc_gamepad_menu_help"));
		// The help image is attached only when gamepad hints are on.
		if(PaymentManager.getInstance().gamepadSupported){
			mainBack.addChild(gamepadHelp);
		}
		
		SingleTextureSprite btnExit = new ActionButton(
				GameManager.resources.getLayout("jd_exit"),
				GameManager.resources.getLayout("jd_exit_press"));

		backgroundScene.stage.addChild(mainBack);
		mainBack.setLeftBottom(0, 0);

		uiScene.addListener(btnExit);
		btnExit.setLeftBottom(30, 30);
		btnExit.addTouchListener(new PointerListener() {

			@Override
			public void onPoint(float x, float y) {
				GameManager.exitGame();
			}
		});

		// Checking the UI stage condition exits the game, the same as the exit button.
		uiScene.stage.setCondition(new Condition() {

			@Override
			public boolean check() {
				GameManager.exitGame();
				return true;
			}
		});
		
		buildMenuList();
		
		gamepadCallback = new Gamepad.GamepadCallback() {
			
			@Override
			public void onReceiveData(KeyState[] states) {
				for (KeyState state : states) {
					switch (state.getKeyCode()) {
					case KeyEvent.KEYCODE_BUTTON_A:
					case KeyEvent.KEYCODE_BUTTON_START:
						// Actions fire only on key state 1; other states are ignored.
						if (state.getKeyState() == 1) {
							GameManager.scenes.hideMenu();
							GameManager.scenes.shopScene.show("menu");
							GameManager.resources.clickSound.play();
						}
						break;
					case KeyEvent.KEYCODE_BUTTON_B:
						if (state.getKeyState() == 1) {
							GameManager.exitGame();
						}
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_DPAD_LEFT:
					case KeyEvent.KEYCODE_BUTTON_L1:
					case KeyEvent.KEYCODE_BUTTON_L2:
						if (state.getKeyState() == 1) {
							// Up-type keys step forward with wraparound, so with 4 buttons, index
							// 3 goes to 0.
							int index = ( menuList.selectedIndex + 1 ) % menuList.outerButtons.size();
							menuList.selectButton(index);
						}
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_DPAD_RIGHT:
					case KeyEvent.KEYCODE_BUTTON_R1:
					case KeyEvent.KEYCODE_BUTTON_R2:
						if (state.getKeyState() == 1) {
							// Adding the size before subtracting keeps the result non-negative:
							// with 4 buttons, index 0 gives (0 + 4 - 1) % 4 = 3.
							int index = ( menuList.selectedIndex + menuList.outerButtons.size() - 1) % menuList.outerButtons.size();
							menuList.selectButton(index);
						}
						break;
					case KeyEvent.KEYCODE_BUTTON_SELECT:
						if (state.getKeyState() == 1) {
							menuList.confirmButton(menuList.selectedIndex);
						}
						break;
					case KeyEvent.KEYCODE_BUTTON_MODE:
						state.getKeyState();
						break;
					}
				}
			}
		};
		
		// The callback is installed at construction as well as in show(), so the menu takes
		// gamepad input from the start.
		Gamepad.setGamepadCallback(gamepadCallback);
	}
	
	private void buildMenuList() {
		// MainMenu receives the background stage but is registered for input on the UI overlay.
		menuList = new MainMenu(backgroundScene.stage);
		uiScene.addListener(menuList);
		menuList.setCenter(320, 90);
	}
	
	public void show() {
		backgroundScene.setVisible(true);
		modelScene.setVisible(true);
		uiScene.setVisible(true);
		GameManager.resources.menuBgMusic.play();
		// Takes the gamepad back from any screen that set its own callback, such as the
		// achievement screen.
		Gamepad.setGamepadCallback(gamepadCallback);
	}
	
	public void hide() {
		backgroundScene.setVisible(false);
		modelScene.setVisible(false);
		uiScene.setVisible(false);
		// The gamepad callback is not removed here, so it stays active until another callback is
		// set.
		GameManager.resources.menuBgMusic.stop();
	}

}
