/*
 * Builds and runs the in-race pause overlay: a ring of settings, replay and main-menu buttons
 * around a central resume disc centred at (240,427), plus voice and music toggles and three
 * decorative wheels. The constructor creates every sprite once, hooks a touch filter that maps
 * each pointer to a button by its distance and angle from that centre, and leaves the scene
 * hidden. show() raises the layer, animates the buttons in, chains the resume fade-in and the
 * wheels on the main button's completion, and installs a gamepad callback whose keys repeat the
 * touch actions. hide() hides the scene and calls GameManager.onShow.
 */
package com.calvera.racing.gamepad;

import android.view.KeyEvent;
import android.view.MotionEvent;
import app.billing.PaymentManager;
import cn.cmgame.gamepad.api.Gamepad;
import cn.cmgame.gamepad.api.KeyState;
import com.calvera.engine.effects.EffectPool;
import com.calvera.engine.effects.PoolItem;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.input.gesture.Condition;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.engine.input.gesture.TouchFilter;
import com.calvera.engine.scene.GameScene;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.sound.SoundManager;
import com.calvera.engine.touch.PointerInput;
import com.calvera.engine.geometry.GeometryUtils;
import com.calvera.racing.config.GameManager;

/**
 * 游戏中暂停界面
 */
class PauseMenu {

	/**
	 * Set by showSoundButtons and cleared by show() and by hideSoundButtons, which clears it only
	 * when the voice button has no running effect.
	 */
	private boolean soundButtonsShown = false;//声音和音乐按钮是否展开
	public final GameScene pauseScene;    //暂停界面的2D场景对象	
	private final SingleTextureSprite 
	settingButton, replayButton, mainButton, resumeButton, //设置，重开，回主页，继续
	smallWheelOne, smallWheelTwo, smallWheelThree,		   //缓动效果中使用的3个小轮胎
	voiceButton, musicButton, voiceBanIcon, musicbanIcon;
	
	/**
	 * Sprites are added to the scene in construction order: background first, then the ring
	 * buttons, the wheels and the sound buttons.
	 */
	public PauseMenu() {
		// addOverlay registers the scene under "pause_scene", the same key show() later passes to
		// raiseLayer, so the two strings must stay equal.
		pauseScene = SceneManager.getInstance().addOverlay("pause_scene");
		pauseScene.addListener(new SingleTextureSprite(GameManager.resources.getLayout("pause_background")));
		
		settingButton = new SingleTextureSprite(GameManager.resources.getLayout("pause_setting"));
		pauseScene.addListener(settingButton);
		// Gamepad hint letters are attached as children of their buttons, so they follow the
		// button's move effects; each offset is a fraction of the parent's size, e.g. a quarter of
		// its width and height for settings.
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite gamepadX = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_x"));
			settingButton.addChild(gamepadX);
			gamepadX.setOffset(settingButton.getWidth() * 0.25f, settingButton.getHeight() * 0.25f);
		}
		
		replayButton = new SingleTextureSprite(GameManager.resources.getLayout("pause_replay"));
		pauseScene.addListener(replayButton);
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite gamepadY = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_y"));
			replayButton.addChild(gamepadY);
			gamepadY.setOffset(-replayButton.getWidth() * 0.25f, replayButton.getHeight() * 0.25f);
		}
		
		mainButton = new SingleTextureSprite(GameManager.resources.getLayout("pause_main"));
		pauseScene.addListener(mainButton);
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite gamepadB = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_b"));
			mainButton.addChild(gamepadB);
			gamepadB.setOffset(mainButton.getWidth() * 0.25f, mainButton.getHeight() * 0.2f);
		}
		
		resumeButton = new SingleTextureSprite(GameManager.resources.getLayout("pause_resume"));
		pauseScene.addListener(resumeButton);
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite gamepadA = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_a"));
			resumeButton.addChild(gamepadA);
			gamepadA.setOffset(resumeButton.getWidth() * 0.2f, resumeButton.getHeight() * 0.2f);
		}
		
		smallWheelOne = new SingleTextureSprite(GameManager.resources.getLayout("pause_smallweel"));
		pauseScene.addListener(smallWheelOne);
		smallWheelTwo = new SingleTextureSprite(GameManager.resources.getLayout("pause_smallweel"));
		pauseScene.addListener(smallWheelTwo);
		smallWheelThree = new SingleTextureSprite(GameManager.resources.getLayout("pause_smallweel"));
		pauseScene.addListener(smallWheelThree);
		
		voiceButton = new SingleTextureSprite(GameManager.resources.getLayout("pause_voice"));
		pauseScene.addListener(voiceButton);
		musicButton = new SingleTextureSprite(GameManager.resources.getLayout("pause_music"));
		pauseScene.addListener(musicButton);
		// Each button gets its own ban icon sprite built from the "soundban" layout; both start
		// hidden and are synced to SoundManager again in showSoundButtons.
		voiceBanIcon = new SingleTextureSprite(GameManager.resources.getLayout("soundban"));
		musicbanIcon = new SingleTextureSprite(GameManager.resources.getLayout("soundban"));
		voiceButton.addChild(voiceBanIcon);
		musicButton.addChild(musicbanIcon);
		voiceBanIcon.setVisible(false);
		musicbanIcon.setVisible(false);
		
		// The ban icon follows SoundManager's muted state, so each tap reads the current state
		// instead of keeping its own flag.
		voiceButton.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				if (SoundManager.getInstance().isMuted()) {
					voiceBanIcon.setVisible(false);
					SoundManager.getInstance().unmuteAll();
				} else {
					voiceBanIcon.setVisible(true);
					SoundManager.getInstance().muteAll();
				}
				GameManager.resources.clickSound.play();
				
			}
		});
		
		// Music reads the sound-enabled flag rather than the muted flag the voice button reads, so
		// the two icons track separate SoundManager states.
		musicButton.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				if (!SoundManager.getInstance().isSoundEnabled()) {
					musicbanIcon.setVisible(false);
					SoundManager.getInstance().enableSound();
				} else {
					musicbanIcon.setVisible(true);
					SoundManager.getInstance().disableSound();
				}
				GameManager.resources.clickSound.play();
				
			}
		});
		
		// The filter keeps pressed flags across calls: DOWN records which button the touch began
		// on, MOVE restores full opacity once the pointer leaves that button, and UP acts on the
		// button recorded at DOWN wherever the pointer lifts. It returns false for every action.
		TouchFilter touchFilter = new TouchFilter() {
			boolean settingsPressed = false;
			boolean replayPressed = false;
			boolean mainPressed = false;
			boolean resumePressed = false;
			@Override
			public boolean accept(PointerInput input) {
				float px = input.getX();
				float py = input.getY();
				boolean onResume = false;
				boolean onMain = false;
				boolean onReplay = false;
				boolean onSettings = false;
				// 检查触点为何处
				float r = GeometryUtils.distance(px, py, 240.0f, 427.0f);
				// For replay's resting spot (313,466.8): dx is 73 and dy 39.8, so r is about 83.1
				// and a about 28.6 degrees, which falls in the replay range.
				float a = (float) (Math.atan2(py - 427.0f, px - 240.0f) * 180 / Math.PI);
				// Inside the ring 72 < r < 155, settings takes an angle above 90 or below -150,
				// replay one between -30 and 90, except 0, and main the rest. r < 72 is the
				// central resume disc. Screen y grows downward, so settings at (164,465) is near
				// 153 degrees and main at (240,331.3) is at -90. A distance of exactly 72, or 155
				// and beyond, hits nothing.
				if (r > 72 && r < 155) {
					if ((a > 90 && r < 180) || (a < -150 && a > -180)) {
						onSettings = true;
					} else if ((a > 0 && a < 90) || (a < 0 && a > -30)) {
						onReplay = true;
					} else {
						onMain = true;
					}
				} else if (r < 72) {
					onResume = true;
				}
				switch (input.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Every flag is overwritten here, so a flag left set from an earlier
						// gesture is cleared by the next touch.
						settingsPressed = onSettings;
						replayPressed = onReplay;
						mainPressed = onMain;
						resumePressed = onResume;
						if (onSettings) {
							settingButton.setColor(1.0f, 1.0f, 1.0f, 0.5f);
						}
						if (onReplay) {
							replayButton.setColor(1.0f, 1.0f, 1.0f, 0.5f);
						}
						if (onMain) {
							mainButton.setColor(1.0f, 1.0f, 1.0f, 0.5f);
						}
						if (onResume) {
							resumeButton.setColor(1.0f, 1.0f, 1.0f, 0.5f);
						}					
						break;
					case MotionEvent.ACTION_UP:
						// settingsPressed is not cleared here, and the settings button keeps its
						// 0.5 alpha while the sound buttons are open; it returns to full opacity
						// only on the hiding branch.
						if (settingsPressed) {
							// This toggles the sound buttons.
							if (soundButtonsShown) {
								hideSoundButtons();
								settingButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
							} else {
								showSoundButtons();
							}
							GameManager.resources.clickSound.play();
						}
						if (replayPressed) {
							replayButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
							replayPressed = false;
							// Replay marks the current run over, resets run data, then resumes and
							// restarts the race; the gamepad Y key runs the same steps in the same
							// order.
							GameManager.gameData.isRunOver = true;
							GameManager.resetRun();
							GameManager.scenes.resumeRace();
							GameManager.scenes.startRace();
							GameManager.resources.clickSound.play();
							GameManager.resources.menuBgMusic.stop();
						}
						if (mainPressed) {
							mainButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
							mainPressed = false;
							GameManager.gameData.isRunOver = true;
							// Main menu pauses the race, shows the menu scene, then hides this
							// overlay through the shared pauseMenu reference; the gamepad B key
							// repeats it.
							GameManager.scenes.pauseRace();
							GameManager.scenes.menuScene.show();
							GameManager.scenes.pauseMenu.hide();
							GameManager.resources.clickSound.play();
						}
						if (resumePressed) {
							resumeButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
							resumePressed = false;
							// Stopping menuBgMusic undoes the play() started in show().
							GameManager.scenes.resumeRace();
							GameManager.resources.clickSound.play();
							GameManager.resources.menuBgMusic.stop();
						}				
						break;
					case MotionEvent.ACTION_MOVE: 
						if (settingsPressed) {
							if (!onSettings) {
								settingButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
							}
						}
						if (replayPressed) {
							if (!onReplay) {
								replayButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
							}
						}
						if (mainPressed) {
							if (!onMain) {
								mainButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
							}
						}
						if (resumePressed) {
							if (!onResume) {
								resumeButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
							}
						}				
						break;
					default:
						break;
				}
				return false;
			}
			
		};
		pauseScene.stage.addTouchFilter(touchFilter);
		
		Condition condition = new Condition() {
			
			@Override
			public boolean check() {
				// When the first wheel has no running effect, this pauses the race, shows the menu
				// scene and hides this overlay; the condition returns true either way.
				if (smallWheelOne.getActiveEffect() == null) {
					GameManager.scenes.pauseRace();
					GameManager.scenes.menuScene.show();
					GameManager.scenes.pauseMenu.hide();
					GameManager.resources.clickSound.play();
				}
				
				return true;
			}
		};
		
		pauseScene.stage.addCondition(condition);
		
		// The overlay starts hidden; show() makes it visible and hide() hides it again.
		pauseScene.setVisible(false);
	}
	
	private void showSoundButtons() {
		voiceButton.cancelEffects();
		musicButton.cancelEffects();
		soundButtonsShown = true;
		voiceButton.setVisible(true);
		musicButton.setVisible(true);
		voiceButton.setAlpha(1f);
		musicButton.setAlpha(1f);
		// The ban icons are read again from SoundManager here so they match its state whenever the
		// buttons reappear.
		voiceBanIcon.setVisible(SoundManager.getInstance().isMuted());
		musicbanIcon.setVisible(!SoundManager.getInstance().isSoundEnabled());
		// Both buttons start at (170,467), next to the settings button's rest spot, and spread out
		// over 320 to (240,597) and (100,337), the same spots where show() places the second and
		// first wheels.
		EffectPool.getInstance().moveSequence(voiceButton, new int[]{320}, new float[]{170,467,240,597});
		EffectPool.getInstance().valueSequenceRelative(voiceButton, new int[]{320}, new float[]{0.1f,1f});
		EffectPool.getInstance().moveSequence(musicButton, new int[]{320}, new float[]{170,467,100,337});
		EffectPool.getInstance().valueSequenceRelative(musicButton, new int[]{320}, new float[]{0.1f,1f});
	}
	
	private void hideSoundButtons() {
		// A toggle is ignored while the voice button still runs an effect, such as the show
		// animation. soundButtonsShown then stays true until a later press.
		if (voiceButton.getActiveEffect() == null) {
			soundButtonsShown = false;
			EffectPool.getInstance().valueSequenceRelative(voiceButton, new int[]{320}, new float[]{1f,0.1f});
			EffectPool.getInstance().valueSequenceRelative(musicButton, new int[]{320}, new float[]{1f,0.1f});
			// The completion callback hides both buttons once the voice fade ends; the music fade
			// uses the same 320 duration and starts at the same moment.
			voiceButton.setOnComplete(new PoolItem() {
				
				@Override
				public void recycle() {
					voiceButton.setVisible(false);
					musicButton.setVisible(false);
				}
			});
		}
	}
	

	/**
	 * 隐藏暂停界面并恢复游戏
	 */
	public void hide() {
		// Pairs with show(): show() calls GameManager.onHide and this calls GameManager.onShow.
		pauseScene.setVisible(false);
		GameManager.onShow();
	}
	
	/**
	 * 显示暂停界面，播放按钮与小轮胎的入场效果，并注册手柄按键回调
	 */
	public void show() {
		// bgMusic stops and menuBgMusic plays below; resume and replay stop menuBgMusic again.
		GameManager.resources.bgMusic.stop();
		pauseScene.setVisible(true);
		// The pivot is set to (240,427), the ring centre that the touch filter and the wheel
		// rotations also use.
		pauseScene.stage.setPivot(240, 427);
		SceneManager.getInstance().raiseLayer("pause_scene");
		EffectPool.getInstance().moveSequence(mainButton, new int[]{250}, new float[]{240,-100, 240,331.3f});
		// Settings and replay slide in from below the ring, starting at y 565 and about 173.2 (100
		// times root 3) left or right of their final x, e.g. settings from roughly (-8.2,565) to
		// (164,465).
		EffectPool.getInstance().moveSequence(settingButton, new int[]{250}, new float[]{165-(float)(100*Math.sqrt(3)),565, 164,465});
		EffectPool.getInstance().moveSequence(replayButton, new int[]{250}, new float[]{315+(float)(100*Math.sqrt(3)),565, 313,466.8f});
		smallWheelOne.setVisible(false);
		smallWheelTwo.setVisible(false);
		smallWheelThree.setVisible(false);
		// Resume starts fully transparent and fades in only inside the main button's completion
		// callback below.
		resumeButton.setColor(1, 1, 1, 0);
		voiceButton.setVisible(false);
		musicButton.setVisible(false);
		// This callback is registered on the main button's 250 move and chains the second stage:
		// the resume fade-in, then the three wheels turning about (240,427).
		mainButton.setOnComplete(new PoolItem() {
			
			@Override
			public void recycle() {
				EffectPool.getInstance().quadSequence(resumeButton, new int[]{10}, new float[][]{{1,1,1,0},{1,1,1,1}});
				smallWheelOne.setVisible(true);
				smallWheelTwo.setVisible(true);
				smallWheelThree.setVisible(true);
				smallWheelOne.setPosition(100, 337);		
                // The wheel angles run 180, 380, 350, 360 over durations 320, 80 and 48, passing
                // 360 and coming back before settling; each wheel also fades from 0.1 to 1 over
                // 320.
                EffectPool.getInstance().rotateSequence(smallWheelOne, new int[]{320,80,48}, 240, 427, 
                		new float[]{180,380,350,360});
                EffectPool.getInstance().valueSequenceRelative(smallWheelOne, new int[]{320}, new float[]{0.1f,1f});
                
                smallWheelTwo.setPosition(240, 597);
                EffectPool.getInstance().rotateSequence(smallWheelTwo, new int[]{320,80,48}, 240, 427, 
                		new float[]{180,380,350,360});
                EffectPool.getInstance().valueSequenceRelative(smallWheelTwo, new int[]{320}, new float[]{0.1f,1f});
                
                smallWheelThree.setPosition(380, 337);
                EffectPool.getInstance().rotateSequence(smallWheelThree, new int[]{320,80,48}, 240, 427, 
                		new float[]{180,380,350,360});
                EffectPool.getInstance().valueSequenceRelative(smallWheelThree, new int[]{320}, new float[]{0.1f,1f});
			}
		});
		// The sound buttons are hidden above without animation, so the flag and the settings
		// colour are reset to match.
		soundButtonsShown = false;
		settingButton.setColor(1, 1, 1, 1);
		GameManager.onHide();
		GameManager.resources.menuBgMusic.play();
		GameManager.resources.combineSound.play();
		Gamepad.setGamepadCallback(new Gamepad.GamepadCallback() {					
			@Override
			public void onReceiveData(KeyState[] keyState) {
				for (KeyState state : keyState) {
					switch(state.getKeyCode()) {
						// X and Select both toggle the sound buttons like a settings tap,
						// including the restore of the settings colour on hide.
						case KeyEvent.KEYCODE_BUTTON_X:
						case KeyEvent.KEYCODE_BUTTON_SELECT:
							// Only a key state of exactly 1 triggers an action; 0 and any other
							// value are ignored.
							if (state.getKeyState() != 0) {
								if (state.getKeyState() == 1) {
									if (soundButtonsShown) {
										hideSoundButtons();
										settingButton.setColor(1, 1, 1, 1);
									} else {
										showSoundButtons();
									}
									GameManager.resources.clickSound.play();
								}
							}
							break;
						case KeyEvent.KEYCODE_BUTTON_Y:
							if (state.getKeyState() != 0) {
								if (state.getKeyState() == 1) {
									replayButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
									GameManager.gameData.isRunOver = true;
									GameManager.resetRun();
									GameManager.scenes.resumeRace();
									GameManager.scenes.startRace();
									GameManager.resources.clickSound.play();
									GameManager.resources.menuBgMusic.stop();
								}
							}
							break;
						case KeyEvent.KEYCODE_BUTTON_B:
							if (state.getKeyState() != 0) {
								if (state.getKeyState() == 1) {
									mainButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
									GameManager.gameData.isRunOver = true;
									GameManager.scenes.pauseRace();
									GameManager.scenes.menuScene.show();
									GameManager.scenes.pauseMenu.hide();
									GameManager.resources.clickSound.play();
								}
							}
							break;
						case KeyEvent.KEYCODE_BUTTON_A:
						// A and Start both resume, matching a tap on the centre disc.
						case KeyEvent.KEYCODE_BUTTON_START:
							if (state.getKeyState() != 0) {
								if (state.getKeyState() == 1) {
									resumeButton.setColor(1.0f, 1.0f, 1.0f, 1.0f);
									GameManager.scenes.resumeRace();
									GameManager.resources.clickSound.play();
									GameManager.resources.menuBgMusic.stop();
								}
							}
							break;
					}
				}
				
				
			}
		});
	}
}
