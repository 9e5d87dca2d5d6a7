/*
 * Popup settings stage with a handedness toggle and a background holding sound and music buttons,
 * each with a mute icon child. show() attaches the stage to a parent, plays a value sequence,
 * syncs the icons and toggle from SoundManager and GameManager.gameData, and installs a gamepad
 * callback. hide() plays the reverse sequence and detaches the stage once it finishes. Each mute
 * icon's visibility is the state that both touch and gamepad handlers read and flip.
 */
package com.calvera.racing.menu.popup;

import cn.cmgame.gamepad.api.Gamepad;
import cn.cmgame.gamepad.api.KeyState;

import app.billing.PaymentManager;

import com.calvera.engine.effects.EffectPool;
import com.calvera.engine.effects.PoolItem;
import com.calvera.engine.node.Stage;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.input.gesture.Condition;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.engine.sound.SoundManager;
import com.calvera.engine.log.Logger;
import com.calvera.racing.config.GameManager;

public class SettingPanel {

	public final Stage panel;

	private SingleTextureSprite background;
	private SingleTextureSprite handToggle;
	private SingleTextureSprite soundButton;
	private SingleTextureSprite musicButton;

	private SingleTextureSprite soundMuteIcon;
	private SingleTextureSprite musicMuteIcon;

	/**
	 * Set by show() and cleared by hide() as soon as the closing sequence starts, before the stage
	 * is detached.
	 */
	private boolean showing;

	public SettingPanel() {
		panel = new Stage();
		panel.setSize(480, 854);

		background = new SingleTextureSprite(GameManager.resources.getLayout("settingblank"));
		handToggle = new SingleTextureSprite(GameManager.resources.getLayout("righthand"));

		soundButton = new SingleTextureSprite(GameManager.resources.getLayout("sound"));
		musicButton = new SingleTextureSprite(GameManager.resources.getLayout("music"));

		soundMuteIcon = new SingleTextureSprite(GameManager.resources.getLayout("soundban"));
		musicMuteIcon = new SingleTextureSprite(GameManager.resources.getLayout("soundban"));

		soundButton.addChild(soundMuteIcon);
		musicButton.addChild(musicMuteIcon);

		// Only for this operator is the stored music setting applied here, and it sets mute-all
		// and sound-enabled together, so both are on or both are off.
		if (PaymentManager.getOperator() == PaymentManager.Operator.kMOBILE_OPERATOR_CMCC_GC) {
			if (PaymentManager.getConfig().isMusicEnabled()) {
				SoundManager.getInstance().unmuteAll();
				SoundManager.getInstance().enableSound();
			} else {
				SoundManager.getInstance().muteAll();
				SoundManager.getInstance().disableSound();
			}
		}

		background.addChild(soundButton);
		background.addChild(musicButton);

		soundButton.setPosition(-70, 0);
		musicButton.setPosition(70, 0);

		panel.addChild(background);
		panel.addChild(handToggle);

		background.setPosition(0, 180);
		handToggle.setPosition(0, 30);

		panel.setAnimSpeed(0.1f);

		bindListeners();
		showing = false;
		panel.setBackCondition(new Condition() {

			@Override
			public boolean check() {
				hide();
				return true;
			}
		});
	}

	private void bindListeners() {
		// Points landing on the stage itself close the panel, while the background's own listener
		// takes touches on the panel body.
		panel.setTouchable(true);
		panel.setPointerListener(new PointerListener() {

			@Override
			public void onPoint(float x, float y) {
				hide();
			}
		});

		handToggle.setTouchable(true);
		handToggle.setPointerListener(new PointerListener() {

			@Override
			public void onPoint(float x, float y) {

				// a touch on the right part of the toggle selects right-handed controls
				if (x > 260.0f) {
					// Texture and isRightHand change together, so show() can restore the same
					// texture from the flag later.
					handToggle.setTexture(GameManager.resources.getLayout("righthand"));
					GameManager.gameData.isRightHand = true;
				} else {
					handToggle.setTexture(GameManager.resources.getLayout("lefthand"));
					GameManager.gameData.isRightHand = false;
				}
				GameManager.resources.clickSound.play();
			}
		});

		background.setTouchable(true);
		background.setPointerListener(new PointerListener() {

			@Override
			public void onPoint(float x, float y) {
				// absorb point event
			}
		});

		soundButton.setPointerListener(new PointerListener() {

			@Override
			public void onPoint(float x, float y) {
				// Icon visible means muted, so a tap unmutes and the next one mutes again.
				if (soundMuteIcon.isVisible()) {
					soundMuteIcon.setVisible(false);
					SoundManager.getInstance().unmuteAll();
				} else {
					soundMuteIcon.setVisible(true);
					SoundManager.getInstance().muteAll();
				}
				GameManager.resources.clickSound.play();
			}
		});

		musicButton.setPointerListener(new PointerListener() {

			@Override
			public void onPoint(float x, float y) {
				if (musicMuteIcon.isVisible()) {
					musicMuteIcon.setVisible(false);
					SoundManager.getInstance().enableSound();
				} else {
					SoundManager.getInstance().disableSound();
					musicMuteIcon.setVisible(true);
				}
				GameManager.resources.clickSound.play();
			}
		});
	}

	public void show(Stage parent) {
		// Checking the parent as well as the flag blocks a second show while the closing sequence
		// is still running, since hide() clears the flag before the stage is removed.
		if (showing || panel.getParent() != null) {
			return;
		}
		Logger.error("show setting");
		parent.addChild(panel);
		panel.setAnimSpeed(10);
		// 240 is half the 480 stage width and 427 half the 854 height, offset by 100.
		panel.moveTo(240, 427 - 100);

		// Three values with two intervals between them: 0.1 rises to 1.1, then settles at 1.0.
		EffectPool.getInstance().valueSequenceRelative(panel,
				new int[] { 200, 100 }, new float[] { 0.1f, 1.1f, 1.0f });

		showing = true;

		// Icons are re-read from SoundManager on each show, so they reflect changes made
		// elsewhere, such as the operator setting applied in the constructor.
		soundMuteIcon.setVisible(SoundManager.getInstance().isMuted());
		musicMuteIcon
				.setVisible(!SoundManager.getInstance().isSoundEnabled());

		if (GameManager.gameData.isRightHand) {
			handToggle.setTexture(GameManager.resources.getLayout("righthand"));
		} else {
			handToggle.setTexture(GameManager.resources.getLayout("lefthand"));
		}
		
		// Replaces any earlier gamepad callback each time the panel opens; each key state in a
		// batch is handled in order, and only state 1 acts.
		Gamepad.setGamepadCallback( new Gamepad.GamepadCallback(){

			@Override
			public void onReceiveData(KeyState[] states)
			{
				for (KeyState key : states) {
					switch(key.getKeyCode()){
					// Code 97 and, through the default branch, any unlisted code close the panel
					// and show the menu scene.
					case 97:
						if (key.getKeyState() == 1) {
							hide();
							GameManager.scenes.menuScene.show();
						}
						break;
					// These two codes drive the same music toggle as the touch listener, and the
					// next two drive the sound toggle.
					case 103:
					case 105:
						//music
						if (key.getKeyState() == 1) {
							if (musicMuteIcon.isVisible()) {
								musicMuteIcon.setVisible(false);
								SoundManager.getInstance().enableSound();
							} else {
								SoundManager.getInstance().disableSound();
								musicMuteIcon.setVisible(true);
							}
							GameManager.resources.clickSound.play();
						}
						break;
					case 102:
					case 104:
						//sound
						if (key.getKeyState() == 1) {
							if (soundMuteIcon.isVisible()) {
								soundMuteIcon.setVisible(false);
								SoundManager.getInstance().unmuteAll();
							} else {
								soundMuteIcon.setVisible(true);
								SoundManager.getInstance().muteAll();
							}
							GameManager.resources.clickSound.play();
						}
						break;
					default:
						if(key.getKeyState()==1)
						{
							hide();
							GameManager.scenes.menuScene.show();
						}
						break;
					}
				}

			}
		});

	}

	public void hide() {
		if (panel.getParent() != null) {
			Logger.error("close setting");
			EffectPool.getInstance().valueSequenceRelative(panel,
					new int[] { 100 }, new float[] { 1.0f, 0.1f });
			// The stage is detached only when the sequence recycles, so getParent() stays non-null
			// until then and another hide() call restarts the sequence.
			panel.setOnHidden(new PoolItem() {

				@Override
				public void recycle() {
					panel.remove();
				}
			});

			showing = false;
		}
	}
}
