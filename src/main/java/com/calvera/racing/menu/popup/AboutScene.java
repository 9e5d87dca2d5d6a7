/*
 * Shows a modal popup that bindGamepad attaches to a stage and slides from x 720 to 240 at y 427
 * over 320 ms. It slides back out before removing itself. A tap on the 480 by 100 strip at (0,
 * -320), any check of its condition, or a press of any gamepad key other than code 99 dismisses
 * it. The dial button and key 99 open the phone dialer with a fixed number. getEffect guards in
 * bindGamepad and dismiss stop a second slide from starting while one is running.
 */
package com.calvera.racing.menu.popup;

import android.content.Intent;
import android.net.Uri;

import app.billing.PaymentManager;

import cn.cmgame.gamepad.api.Gamepad;
import cn.cmgame.gamepad.api.KeyState;

import com.calvera.engine.effects.EffectPool;
import com.calvera.engine.effects.PoolItem;
import com.calvera.engine.input.gesture.Condition;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.engine.node.Sprite;
import com.calvera.engine.node.Stage;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.racing.config.ActionButton;
import com.calvera.racing.config.GameManager;

public class AboutScene extends SingleTextureSprite {

	public AboutScene() {
		super(GameManager.resources.getLayout("adn_about_bg"));

		setModal(true);

		// Taps on the background run an empty listener; only the panel strip and the dial button
		// act.
		setPointerListener(new PointerListener() {
			@Override
			public void onPoint(float localX, float localY) {
			}
		});

		// An untextured stage used purely as the tap area that dismisses the popup.
		Stage panel = new Stage();
		panel.setSize(480, 100);
		addChild(panel);
		panel.setPosition(0, -320);
		
		panel.setPointerListener(new PointerListener() {
			@Override
			public void onPoint(float localX, float localY) {
				dismiss();
			}
		});
		// Every check starts the dismiss slide. The getEffect guard in dismiss makes repeated
		// checks during the slide do nothing.
		setCondition(new Condition() {
			
			@Override
			public boolean check() {
				dismiss();
				return true;
			}
		});

		ActionButton dial = new ActionButton(GameManager.resources
				.getLayout("adn_phone_btn1"));
		addChild(dial);
		dial.setPosition(0, -113);

		dial.setPointerListener(new PointerListener() {
			@Override
			public void onPoint(float localX, float localY) {
				dialPhone();
			}
		});
		
		// The gamepad icon sits beside the dial button only when the payment manager reports
		// gamepad support.
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite xIcon = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_x"));
			addChild(xIcon);
			xIcon.setPosition(100, -113);
		}
	}

	private void dialPhone() {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10000000000"));
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an application
		// context rather than an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GameManager.appContext.startActivity(intent);
	}

	/**
	 * The popup slides off to x 720, and the recycle callback removes it from its parent once the
	 * slide ends. The click sound plays only when a slide actually starts.
	 */
	private void dismiss() {
		if (getEffect() == null) {
			EffectPool.getInstance().moveSequence(this, new int[] { 320 },
					new float[] { 240, 427, 720, 427 });

			setEffectCallback(new PoolItem() {
				@Override
				public void recycle() {
					removeSelf();
				}
			});
			GameManager.resources.clickSound.play();
		}
	}
	
	public void bindGamepad(final Sprite gamepadTarget) {
		if (getEffect() == null) {
			// Added to the target before the slide starts, so it is in the tree while it moves in.
			gamepadTarget.addChild(this);
			// slide to center
			EffectPool.getInstance().moveSequence(this, new int[] { 320 },
					new float[] { 720, 427, 240, 427 });
			
			// Replaces the gamepad callback. A key state of 1 is treated as a press, and every key
			// other than 99 both dismisses the popup and resumes the scenes.
			Gamepad.setGamepadCallback(new Gamepad.GamepadCallback() {
				public void onReceiveData(KeyState keyState[]) {
					for (KeyState ks : keyState) {
						switch (ks.getKeyCode()) {
						case 99:
							if (ks.getKeyState() == 1) {
								dialPhone();
							}
							break;
						default:
							if (ks.getKeyState() == 1) {
								dismiss();
								GameManager.scenes.resume();
							}
							break;
						}
					}
				}
			});
		}
	}
}
