/*
 * Shows a HUD indicator for a timed police tool. activate sets 15000 ms and crops the light to
 * zero height. Each update subtracts the frame time and crops to 1 - remaining / 15000, so with
 * 7500 ms left half the light shows. At zero the light switches to the tool texture and
 * flashEnabled is cleared. Once more than 1000 ms of frame time has passed, the normal light
 * returns.
 */
package com.calvera.racing.menu.popup;

import com.calvera.engine.input.Updatable;
import com.calvera.engine.timing.FrameClock;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.scene.text.TextLabel;
import com.calvera.engine.texture.TextureRegion;
import com.calvera.racing.config.GameManager;
import com.calvera.racing.prefs.NumberPadFactory;

public class PoliceLight extends SingleTextureSprite {
	
	/**
	 * Static, so shared by all instances. It is set true on every active frame and false when the
	 * timer runs out.
	 */
	public static boolean flashEnabled = true;
	
	private TextureRegion toolTexture;
	
	private SingleTextureSprite lightSprite;
	private TextLabel timeLabel;
	
	private int remainingTime;
	private int maxDuration = 15000;
	
	/**
	 * Counts frame time only while the tool texture is shown.
	 */
	private int flashElapsed = 0;
	
	public PoliceLight() {
		super(GameManager.resources.getLayout("police_light_bg"));
		setFixed(true);
		
		toolTexture = GameManager.resources.getLayout("tool_light");
		
		lightSprite = new SingleTextureSprite(GameManager.resources.getLayout("police_light"));
		addChild(lightSprite);
		timeLabel = NumberPadFactory.createNumberPad();
		addChild(timeLabel);
		timeLabel.setScale(0.7f);
		timeLabel.setColor(1.0f, 0.9529411764705882f, 0.0f, 1.0f);
		timeLabel.setPosition(25, -32);
		
		setUpdateEnabled(true);
		addUpdatable(new Updatable() {
			@Override
			public void update() {
				// Reference comparison with the region cached in toolTexture.
				if (lightSprite.getTexture() == toolTexture) {
					flashElapsed += FrameClock.getFrameTime();
					if (flashElapsed > 1000) {
						lightSprite.setTexture(GameManager.resources.getLayout("police_light"));
						flashElapsed = 0;
					}
				}
				
				if (isActive()) {
					remainingTime -= FrameClock.getFrameTime();

					flashEnabled = true;
					
					if (remainingTime <= 0) {
						// Clamping to exactly zero makes isActive false from the next frame on.
						remainingTime = 0;
						lightSprite.setTexture(GameManager.resources.getLayout("tool_light"));
						flashEnabled = false;
						flashElapsed = 0;
					}
					// Example: 3000 ms remaining gives a crop of 1 - 3000 / 15000 = 0.8.
					lightSprite.setCropRegion(0, 0, 1, 1.0f - remainingTime * 1.0f / maxDuration);
				}
			}
		});
		
		remainingTime = 0;
	}
	
	/**
	 * Shows the given count as plain digits on the number pad label.
	 */
	public void setCount(int amounts) {
		timeLabel.setText(amounts + "");
	}
	
	@Override
	public void reset() {
		// Clearing the time deactivates the light. A full crop shows the whole light, and the
		// label shows the current police tool count.
		remainingTime = 0;
		lightSprite.setCropRegion(0, 0, 1, 1);
		setCount(GameManager.saveData.getPoliceTools());
		flashElapsed = 0;
	}
	
	public boolean isActive() {
		// Inactive means the remaining time is zero; reset and expiry both set it to exactly zero.
		return remainingTime != 0;
	}
	
	public void activate() {
		remainingTime = maxDuration;
		lightSprite.setCropRegion(0, 0, 1, 0.0f);
	}
}
