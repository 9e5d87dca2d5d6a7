/*
 * Builds and runs the end-of-race results screen: a score board of digit labels and a ring of
 * touch buttons around a central replay button, all on one stage. The constructor lays out the
 * sprites and installs the touch filter, a stage condition and a gamepad callback. showResult
 * fills the labels, pays coins, animates the board and ring in, and saves state on a new thread,
 * while show re-attaches the stage without refreshing anything. Both show methods attach the stage
 * to the gameScene2D layer and register the gamepad callback; hide detaches it and clears the
 * button updaters. Touch, gamepad and button clicks lead to the same exits: achievement, shop,
 * main menu, replay, score submit, and help or gift.
 */
package com.calvera.racing.gamepad;

import app.billing.PaymentManager;
import cn.cmgame.gamepad.api.Gamepad;
import cn.cmgame.gamepad.api.KeyState;

import com.calvera.engine.effects.EffectPool;
import com.calvera.engine.effects.PoolItem;
import com.calvera.engine.node.Stage;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.scene.text.TextLabel;
import com.calvera.engine.input.Updatable;
import com.calvera.engine.input.gesture.Condition;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.engine.input.gesture.TouchFilter;
import com.calvera.engine.scene.GameScene;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.timing.FrameClock;
import com.calvera.engine.touch.PointerInput;
import com.calvera.engine.geometry.GeometryUtils;
import com.calvera.racing.config.ActionButton;
import com.calvera.racing.config.GameManager;
import com.calvera.racing.menu.popup.AdScene;

/**
 * 游戏结束界面
 */
public class ResultScreen {

	/**
	 * Parent of the five digit labels and the task badge, so the scale effect in showResult grows
	 * them all together.
	 */
	private SingleTextureSprite scoreBoard;
	private TextLabel scoreText, timeText, coinText, countText,bestText;
	private SingleTextureSprite frameSprite;
	private SingleTextureSprite smallWheelTop, smallWheelRight, smallWheelLeft;

	/**
	 * Submit, help and gift start hidden and are shown only in the effect listener's recycle
	 * inside showResult; help and gift share one position, and recycle shows exactly one of them
	 * depending on subscription state.
	 */
	final ActionButton submitButton, helpButton,giftButton;

	private SingleTextureSprite taskFinishedBadge;
	/**
	 * Public stage that show and showResult attach to the gameScene2D layer and hide detaches;
	 * helpButton's click also passes it to aboutScene.bindGamepad.
	 */
	public final Stage scene = new Stage();
	/**
	 * Holds the ring buttons and wheels so showResult can rotate and fade them as one unit; the
	 * touch filter tells ring buttons apart by angle around replayButton, not by their sprite
	 * bounds.
	 */
	private final Stage rootGroup;
	private final SingleTextureSprite achievementBadge;
	private final SingleTextureSprite mainButton;
	private SingleTextureSprite replayButton;
	private AdScene bottomBanner;
	private SingleTextureSprite shopButton;
	/**
	 * Built once in the constructor and registered with Gamepad by both show and showResult.
	 */
	private Gamepad.GamepadCallback gamepadCallback;

	public ResultScreen() {
		scene.addSprite(GameManager.resources.getLayout("over_background"));
		this.initScoreLabels();

		// Must be assigned before initShopButton and initReplayButton run, because both attach
		// their buttons to rootGroup.
		rootGroup = scene.addLayer();

		achievementBadge = new SingleTextureSprite(GameManager.resources.getLayout("over_achivment"));
		rootGroup.attachChild(achievementBadge);
		achievementBadge.setPosition(-75, 38);

		// Hint icons are added only when the payment manager reports gamepad support; each is a
		// child of its button, placed by a fraction of the button's size, e.g. 0.26 of its width.
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite e = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_a"));
			achievementBadge.attachChild(e);
			e.setPosition(achievementBadge.getWidth() * 0.26f, achievementBadge.getHeight() * 0.27f);
		}

		// frame sprite
		frameSprite = new SingleTextureSprite();
		achievementBadge.attachChild(frameSprite);
		frameSprite.setPosition(5, -5);
		frameSprite.setUpdater(new Updatable() {

			int frame = 1;
			int elapsed = 0;

			public void update() {
				// elapsed collects frame time, and one step runs per update once it passes 120;
				// subtracting 120 instead of zeroing keeps the leftover. Trace: frames 1 to 6 show
				// over_01 to over_06 at full alpha, frame 7 sets over_07 but the increment to 8
				// drops alpha to 0, and the steps through 10 stay hidden until frame wraps from 11
				// to 1, giving a ten-step cycle.
				if (elapsed > 120) {
					if (frame <= 7) {
						frameSprite.setTexture(GameManager.resources.getLayout("over_0" + frame));
					}

					frame++;

					if (frame > 7) {
						frameSprite.setColor(1, 1, 1, 0);
					} else {
						frameSprite.setColor(1, 1, 1, 1);
					}
					if (frame == 11) {
						frame = 1;
					}

					elapsed -= 120;
				}

				elapsed += FrameClock.getFrameTime();

			}
		});

		// Stays hidden until show or showResult finds a new record on the HUD.
		frameSprite.setVisible(false);

		this.initShopButton();

		mainButton = new SingleTextureSprite(GameManager.resources.getLayout("pause_main"));
		rootGroup.attachChild(mainButton);
		mainButton.setPosition(0, -96);

		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite e = new SingleTextureSprite(
					GameManager.resources.getLayout("gc_gamepad_b"));
			mainButton.attachChild(e);
			e.setPosition(mainButton.getWidth() * 0.25f, mainButton.getHeight() * 0.15f);
		}

		// initReplayButton also moves rootGroup to (120, -200); the wheel world positions read
		// below for submit, help and gift depend on that offset, so this call must stay ahead of
		// them.
		this.initReplayButton();

		// wheel
		smallWheelTop = new SingleTextureSprite(
				GameManager.resources.getLayout("pause_smallweel"));
		rootGroup.attachChild(smallWheelTop);
		smallWheelTop.setPosition(0, 170);

		smallWheelRight = new SingleTextureSprite(
				GameManager.resources.getLayout("pause_smallweel"));
		rootGroup.attachChild(smallWheelRight);
		smallWheelRight.setPosition(140, -90);

		smallWheelLeft = new SingleTextureSprite(
				GameManager.resources.getLayout("pause_smallweel"));
		rootGroup.attachChild(smallWheelLeft);
		smallWheelLeft.setPosition(-140, -90);

		// add submit button
		submitButton = new ActionButton(GameManager.resources.getLayout("over_submit_button"));
		submitButton.setOnClickListener(new PointerListener() {

			@Override
			public void onPoint(float x, float y) {
				GameManager.showScore();
			}
		});
		rootGroup.attachChild(submitButton);
		// Placed relative to the top wheel's world position, offset by -180 in x and +20 in y.
		submitButton.setWorldPosition(smallWheelTop.getWorldX() - 180, smallWheelTop.getWorldY() + 20);
		submitButton.setVisible(false);

		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite e = new SingleTextureSprite(
					GameManager.resources.getLayout("gc_gamepad_select"));
			submitButton.attachChild(e);
			e.setPosition(submitButton.getWidth() * 0.25f, submitButton.getHeight() * 0.3f);
		}

		// add help button
		helpButton = new ActionButton(GameManager.resources.getLayout("over_help_button"));
		rootGroup.attachChild(helpButton);
		helpButton.setWorldPosition(smallWheelLeft.getWorldX() - 115, smallWheelLeft.getWorldY() + 40);
		helpButton.setVisible(false);

		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite e = new SingleTextureSprite(
					GameManager.resources.getLayout("gc_gamepad_x"));
			helpButton.attachChild(e);
			e.setPosition(helpButton.getWidth() * 0.25f, helpButton.getHeight() * 0.3f);
		}

		// add gift button
		giftButton = new ActionButton(GameManager.resources.getLayout("adn_gift_btn"));
		rootGroup.attachChild(giftButton);
		// Same spot as helpButton; recycle in showResult makes only one of the two visible.
		giftButton.setWorldPosition(smallWheelLeft.getWorldX() - 115, smallWheelLeft.getWorldY() + 40);
		giftButton.setVisible(false);

		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite b = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_enter"));
			giftButton.attachChild(b);
			b.setPosition(giftButton.getWidth() * 0.25f, giftButton.getHeight() * 0.3f);
		}

		// When the stage checks this condition, it leaves to the main menu with the same steps as
		// the main button's up action and returns true.
		scene.setCondition(new Condition() {

			@Override
			public boolean check() {
				GameManager.scenes.resultScreen.hide();
				GameManager.scenes.gameScene.pause();

				GameManager.scenes.showMenu();

				GameManager.resources.clickSound.play();

				return true;
			}
		});

		// handle touch event, make sure all button works
		scene.setTouchFilter(new TouchFilter() {

			// These flags remember which button the last down event hit, so the up event can act
			// on it.
			boolean achievementPressed = false;
			boolean shopPressed = false;
			boolean pausePressed = false;
			boolean replayPressed = false;

			@Override
			public boolean accept(PointerInput event) {
				float wX = event.getX();
				float wY = event.getY();

				boolean pressedShop = false;
				boolean pressedPause = false;
				boolean pressedMax = false;
				boolean pressedReplay = false;

				float x = replayButton.getWorldX();
				float y = replayButton.getWorldY();

				// GeometryUtils.distance gives the touch's distance from the
				// replay button's world position. Under 72 selects replay, between 72 and 155
				// selects one of the three ring buttons by angle, and exactly 72, or 155 and
				// beyond, selects nothing.
				float radius = GeometryUtils.distance(wX, wY, x, y);

				double ax = wX - x;
				double by = wY - y;

				// atan2 gives the touch's angle around the replay button in degrees, from -180 to
				// 180.
				float angle = (float) (Math.atan2(by, ax) * 180 / Math.PI);

				// the replay button sits in the centre, the other buttons are told apart by angle on the ring around it
				if (radius > 72 && radius < 155) {
					// Angles above 90 or between -180 and -150 pick the achievement badge, and 0
					// to 90 or -30 to 0 pick the shop. Anything else, including exactly 0 or 90,
					// picks the main button. Example: a touch 100 units from replay at 45 degrees
					// is inside the ring and picks the shop.
					if (angle > 90 && radius < 180 || angle < -150 && angle > -180) {
						pressedMax = true;
						pressedShop = pressedPause = pressedReplay = false;
					} else if (angle > 0 && angle < 90 || angle < 0
							&& angle > -30) {
						pressedShop = true;
						pressedMax = pressedPause = pressedReplay = false;
					} else {
						pressedPause = true;
						pressedShop = pressedMax = pressedReplay = false;
					}
				} else if (radius < 72) {
					pressedReplay = true;
					pressedShop = pressedMax = pressedPause = false;
				} else {
					pressedShop = pressedMax = pressedPause = pressedReplay = false;
				}

				// Down stores the hit and dims that button to half alpha. Up acts on the stored
				// flags, not on the current hit. Move only restores alpha once the finger has left
				// the stored button, and does not clear its flag.
				switch (event.getAction()) {
				case 0: { // down
					achievementPressed = pressedMax;
					shopPressed = pressedShop;
					pausePressed = pressedPause;
					replayPressed = pressedReplay;

					if (pressedMax) {
						achievementBadge.setColor(1, 1, 1, 0.5f);
					}

					if (pressedShop) {
						shopButton.setColor(1, 1, 1, 0.5f);
					}

					if (pressedPause) {
						mainButton.setColor(1, 1, 1, 0.5f);
					}

					if (pressedReplay) {
						replayButton.setColor(1, 1, 1, 0.5f);
					}
				}
					break;
				case 1: { // up
					// Each up branch restores alpha and clears its flag before leaving, so a later
					// up with no fresh down does nothing.
					if (achievementPressed) {
						achievementBadge.setColor(1, 1, 1, 1);
						achievementPressed = false;

						GameManager.scenes.achievementScene.enter("end");
						GameManager.scenes.resultScreen.hide();
						GameManager.resources.clickSound.play();
					}

					if (shopPressed) {
						shopButton.setColor(1, 1, 1, 1);
						shopPressed = false;

						GameManager.scenes.resultScreen.hide();
						GameManager.scenes.gameScene.pause();
						GameManager.scenes.shopScene.show("end");
						GameManager.resources.clickSound.play();
					}

					if (pausePressed) {
						mainButton.setColor(1, 1, 1, 1);
						pausePressed = false;

						GameManager.scenes.resultScreen.hide();
						GameManager.scenes.gameScene.pause();
						GameManager.scenes.showMenu();
						GameManager.resources.clickSound.play();
					}

					// Replay calls this instance's hide, then resets the run, restarts the race
					// and plays the music again.
					if (replayPressed) {
						replayButton.setColor(1, 1, 1, 1);
						replayPressed = false;
						//start game
						hide();
						GameManager.resetRun();
						GameManager.scenes.startRace();
						GameManager.resources.clickSound.play();
						GameManager.resources.bgMusic.play();
					}
				}
					break;
				case 2: { // move
					if (achievementPressed && !pressedMax) {
						achievementBadge.setColor(1, 1, 1, 1);
					}

					if (shopPressed && !pressedShop) {
						shopButton.setColor(1, 1, 1, 1);
					}

					if (pausePressed && !pressedPause) {
						mainButton.setColor(1, 1, 1, 1);
					}

					if (replayPressed && !pressedReplay) {
						replayButton.setColor(1, 1, 1, 1);
					}
				}
				}

				// Returns false for every event, whether or not a button was hit.
				return false;
			}
		});

		this.initBanner();

		//handle gamepad event
		gamepadCallback = new Gamepad.GamepadCallback() {

			@Override
			public void onReceiveData(KeyState[] states) {
				// Each key code runs one button's exit, and only when the key state is 1: 96
				// achievement, 97 main menu, 108 replay, 99 score submit, 100 shop, and 109 or 110
				// the help or gift action. Any other code is ignored.
				for (KeyState ks : states) {
					switch (ks.getKeyCode()) {
					case 96:

						if (ks.getKeyState() == 1) {
							// Resetting alpha clears any dimming left by an earlier touch down on
							// the badge.
							achievementBadge.setColor(1, 1, 1, 1);

							GameManager.scenes.achievementScene.enter("end");
							GameManager.scenes.resultScreen.hide();
							GameManager.resources.clickSound.play();
						}

						break;
					case 97:

						if (ks.getKeyState() == 1) {
							mainButton.setColor(1, 1, 1, 1);

							GameManager.scenes.resultScreen.hide();
							GameManager.scenes.gameScene.pause();
							GameManager.scenes.showMenu();
							GameManager.resources.clickSound.play();
						}

						break;
					case 108:

						if (ks.getKeyState() == 1) {
							replayButton.setColor(1, 1, 1, 1);

							// rePlay only
							hide();
							GameManager.resetRun();
							GameManager.scenes.startRace();
							GameManager.resources.clickSound.play();
							GameManager.resources.bgMusic.play();
						}

						break;
					case 99:

						if (ks.getKeyState() == 1) {
							GameManager.showScore();
						}

						break;
					case 100:
						if (ks.getKeyState() == 1) {
							shopButton.setColor(1, 1, 1, 1);

							GameManager.scenes.resultScreen.hide();
							GameManager.scenes.gameScene.pause();
							GameManager.scenes.shopScene.show("end");
							GameManager.resources.clickSound.play();
						}
						break;
					case 109:
					case 110:
						if (ks.getKeyState() == 1) {
							// Subscribers get the help button's action and everyone else gets the
							// gift button's shop page, matching which of the two buttons recycle
							// shows.
							if (PaymentManager.getInstance().isSubscribed()) {
								GameManager.scenes.aboutScene.bindGamepad(scene);
								GameManager.resources.clickSound.play();
							} else {
								GameManager.scenes.resultScreen.hide();
								GameManager.scenes.gameScene.pause();
								GameManager.scenes.shopScene.show("showCoupon40000Coin");
								GameManager.resources.clickSound.play();
							}
						}
						break;
					default:
						break;
					}
				}

			}
		};
	}

	private void initBanner() {
		bottomBanner = new AdScene();
		scene.attachChild(bottomBanner);
		// y is 427 less half the banner's height; e.g. a banner 100 high sits at 377. The banner
		// is made visible here, but showResult hides it.
		bottomBanner.setPosition(0, 427 - bottomBanner.getHeight()/2);
		bottomBanner.setVisible(true);

	}

	/**
	 * 初始化得分面板、文本
	 */
	private void initScoreLabels() {
		scoreBoard = this.scene.addSprite(GameManager.resources.getLayout("over_score"));
		scoreBoard.setPosition(0, 200);

		// Each label gets its digit layouts in the same order as the characters of the string
		// after them; timeText adds an apostrophe paired with the maohao layout.
		scoreText = new TextLabel(GameManager.resources.getLayouts("num0", "num1", "num2",
				"num3", "num4", "num5", "num6", "num7", "num8", "num9"),
				"0123456789");
		scoreText.setScale(0.9f);

		timeText = new TextLabel(GameManager.resources.getLayouts("num0", "num1", "num2",
				"num3", "num4", "num5", "num6", "num7", "num8", "num9",
				"maohao"), "0123456789'");
		timeText.setScale(0.9f);

		coinText = new TextLabel(GameManager.resources.getLayouts("num0", "num1", "num2",
				"num3", "num4", "num5", "num6", "num7", "num8", "num9"),
				"0123456789");
		coinText.setScale(0.9f);

		countText = new TextLabel(GameManager.resources.getLayouts("num0", "num1", "num2",
				"num3", "num4", "num5", "num6", "num7", "num8", "num9"),
				"0123456789");
		countText.setScale(0.9f);
		
		bestText = new TextLabel(GameManager.resources.getLayouts("num0", "num1", "num2",
				"num3", "num4", "num5", "num6", "num7", "num8", "num9"),
		"0123456789");
		bestText.setScale(0.9f);

		scoreBoard.attachChild(scoreText);
		scoreBoard.attachChild(timeText);
		scoreBoard.attachChild(coinText);
		scoreBoard.attachChild(countText);
		scoreBoard.attachChild(bestText);
		//得分字体位置
		scoreText.setPosition(-80, 87);
		//完成时间字体位置
		timeText.setPosition(-110, -29);
		//金币数字体位置
		coinText.setPosition(115, -29);
		//完成赛道的个数字体位置
		countText.setPosition(-30, -85);
		bestText.setPosition(-10, 27);

		scoreText.setColor(0.9764706f, 0.7019608f, 0.019607844f, 1f);
		timeText.setColor(0.9764706f, 0.7019608f, 0.019607844f, 1f);
		coinText.setColor(0.9764706f, 0.7019608f, 0.019607844f, 1f);
		countText.setColor(0.9764706f, 0.7019608f, 0.019607844f, 1f);
		bestText.setColor(0.9764706f, 0.7019608f, 0.019607844f, 1f);

		taskFinishedBadge = new SingleTextureSprite(
				GameManager.resources.getLayout("over_taskfinished"));
		scoreBoard.attachChild(taskFinishedBadge);
		taskFinishedBadge.setPosition(0, 110);
		taskFinishedBadge.setVisible(false);
		// Pulses the badge: alpha moves by frame seconds, so each fade in or out takes about one
		// second. It flips direction at 1 or 0 and clamps there; the clamped value is drawn on the
		// next update.
		taskFinishedBadge.setUpdater(new Updatable() {

			private float alpha = 0;
			private int direction = 1;

			@Override
			public void update() {

				taskFinishedBadge.setColor(1, 1, 1, alpha);
				alpha += direction * FrameClock.getFrameSeconds();

				if (direction > 0) {
					if (alpha > 1) {
						direction = -direction;
						alpha = 1;
					}
				} else if (direction < 0) {
					if (alpha < 0) {
						direction = -direction;
						alpha = 0;
					}
				}

			}
		});
	}

	private void initReplayButton() {
		replayButton = new SingleTextureSprite(GameManager.resources.getLayout("over_replay"));
		rootGroup.attachChild(replayButton);
		// Moves the whole ring group, not just the replay button; the touch filter uses the replay
		// button's world position as the ring centre.
		rootGroup.setPosition(120, -200);

		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite e = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_start"));
			replayButton.attachChild(e);
			e.setPosition(replayButton.getWidth() * 0.2f, replayButton.getHeight() * 0.2f);
		}

	}

	private void initShopButton() {
		shopButton = new SingleTextureSprite(GameManager.resources.getLayout("over_shop"));
		rootGroup.attachChild(shopButton);
		shopButton.setPosition(73, 39.7f);

		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite b = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_y"));
			shopButton.attachChild(b);
			b.setPosition(-shopButton.getWidth() * 0.26f, shopButton.getHeight() * 0.27f);
		}

	}

	public void show() {
		// set scene
		((GameScene) SceneManager.getInstance().findLayer("gameScene2D")).stage
				.attachChild(this.scene);
		// Same attach and position as showResult, but labels, coins and effects are left as they
		// were.
		scene.setWorldPosition(240, 427);

		if(GameManager.scenes.gameScene.hud.isNewRecord()) {
			frameSprite.setVisible(true);
		} else {
			frameSprite.setVisible(false);
		}

		// register listener
		Gamepad.setGamepadCallback(gamepadCallback);

	}

	public void showResult(int score, long timeCount, long coinCount) {
		//比赛完成
		// show or hide task completed
		long reward  = 0;
		// isTaskDone decides both the badge and the reward; otherwise reward stays 0, which also
		// skips the coin count-up below.
		if (GameManager.gameData.isTaskDone) {
			// The reward must be read before nextTask, which moves tasks on to the next task.
			reward = GameManager.tasks.getCurrent().getReward();
			taskFinishedBadge.setVisible(true);
			//加上完成赛道奖励
			GameManager.saveData.addCoins(reward);
			//获得奖励后开始下一个赛道
			GameManager.tasks.completeCurrent();
		} else {
			taskFinishedBadge.setVisible(false);
		}
		//最高得分
		if (score > GameManager.gameData.recorder) {
			// recorder only ever rises; bestText below is set after this update, so a new best
			// shows this run's score.
			GameManager.gameData.recorder = score;
		}

		// Run coins are paid on top of any task reward added above.
		GameManager.saveData.addCoins(coinCount);
		// 复原视图及状态
		((GameScene) SceneManager.getInstance().findLayer("gameScene2D")).stage
				.attachChild(this.scene);
		scene.setWorldPosition(240, 427);

		submitButton.setVisible(false);
		helpButton.setVisible(false);
		giftButton.setVisible(false);

		scoreText.setText(String.valueOf(score));


		{
			// timeCount is split as milliseconds, with no zero padding; e.g. 83456 gives m=1,
			// s=23, d=456, shown as 1'23'45.
			int d = (int) (timeCount % 1000);
			int s = (int) (timeCount / 1000);
			int m = s / 60;
			s %= 60;

			timeText.setText(m + "'" + s + "'" + (d / 10));
		}

		coinText.setText(String.valueOf(coinCount));
		// countText shows runCoins and bestText shows the record, both cast to int.
		countText.setText(String.valueOf((int)GameManager.gameData.runCoins));
		bestText.setText(String.valueOf((int)GameManager.gameData.recorder));

		// With a reward, coinText counts up from the run coins to run coins plus the reward; p
		// grows by frame time divided by 10 per update, and the updater removes itself once p
		// passes 100.
		if (reward != 0) {
			final int bonus = (int) reward;
			final long coins = coinCount;
			coinText.setUpdater(new Updatable() {

				int p = 0;

				@Override
				public void update() {
					// Example: coins 50, bonus 200, p 50 gives 50 + 100 = 150. The sum is numeric,
					// because the long is added before the empty string.
					coinText.setText(coins + p * bonus / 100 + "");
					p += FrameClock.getFrameTime() / 10;
					if (p > 100) {
						coinText.setText(coins + bonus + "");
						coinText.setUpdater(null);
					}
				}
			});
		}

		// The board scales from 0.1 to 1, while the ring spins from 180 to 360 about its own world
		// position and fades from 0.1 to 1.
		EffectPool.getInstance().scale(scoreBoard, new int[] { 160 },
				new float[] { 0.1f, 1 });
		EffectPool.getInstance().rotate(rootGroup, new int[] { 320 },
				rootGroup.getWorldX(), rootGroup.getWorldY(), new float[] { 180, 360f });
		EffectPool.getInstance().fade(rootGroup, new int[] { 320 },
				new float[] { 0.1f, 1 });

		// release resource & reload
		new Thread (new Runnable() {

			@Override
			public void run() {
				// Runs on a new thread, so showResult does not wait for the save.
				GameManager.saveState();
			}
		}) .start();

		// The submit, help and gift buttons stay hidden until this listener's recycle runs.
		rootGroup.setEffectListener(new PoolItem() {

			private float shopFade = 1;
			private float maxFade = 1;

			@Override
			public void recycle() {
				submitButton.setVisible(true);
				if (PaymentManager.getInstance().isSubscribed()) {
					helpButton.setVisible(true);
					giftButton.setVisible(false);
				} else {
					helpButton.setVisible(false);
					giftButton.setVisible(true);
				}


				// Both fade values restart at 1 each time recycle runs.
				shopFade = 1;
				maxFade = 1;
				//提交成绩按钮
				submitButton.setUpdater(new Updatable() {

					@Override
					public void update() {
						// The first tint channel falls from 1 toward 0 by frame seconds, about one
						// second in all; it then snaps to (0, 0, 1, 1) and the updater removes
						// itself.
						submitButton.setTint(shopFade, 0, 1, 1);
						if (shopFade > 0) {
							shopFade -= FrameClock.getFrameSeconds();
							if (shopFade < 0) {
								submitButton.setTint(0, 0, 1, 1);
								submitButton.setUpdater(null);
							}
						}
					}
				});


		//帮助按钮
				helpButton.setUpdater(new Updatable() {

					@Override
					public void update() {
						helpButton.setTint(maxFade, 0, 1, 1);

						if (maxFade > 0) {
							maxFade -= FrameClock.getFrameSeconds();
							if (maxFade < 0) {
								helpButton.setTint(0, 0, 1, 1);
								helpButton.setUpdater(null);
							}
						}
					}
				});

		//帮助按钮
				helpButton.setOnClickListener(new PointerListener() {

					@Override
					public void onPoint(float x, float y) {
						GameManager.scenes.aboutScene.bindGamepad(scene);
						GameManager.resources.clickSound.play();
					}
				});

		//礼品按钮
				giftButton.setUpdater(new Updatable() {
					
					@Override
					public void update() {
						// This updater reads and lowers the same maxFade as helpButton's updater.
						giftButton.setTint(maxFade, 0, 1, 1);
						
						if (maxFade > 0) {
							maxFade -= FrameClock.getFrameSeconds();
							if (maxFade < 0) {
								giftButton.setTint(0, 0, 1, 1);
								giftButton.setUpdater(null);
							}
						}
					}
				});
		//礼品按钮
				giftButton.setOnClickListener(new PointerListener() {
					
					@Override
					public void onPoint(float x, float y) {
						GameManager.scenes.resultScreen.hide();
						GameManager.scenes.gameScene.pause();
						GameManager.scenes.shopScene.show("showCoupon40000Coin");
						GameManager.resources.clickSound.play();
					}
				});
			}
		});

		// Repeats the record check from show, since showResult does not go through show.
		if(GameManager.scenes.gameScene.hud.isNewRecord()) {
			frameSprite.setVisible(true);
		} else {
			frameSprite.setVisible(false);
		}
		// In this class, only the replay paths play bgMusic again.
		GameManager.resources.bgMusic.stop();
		bottomBanner.setVisible(false);
		// onRestart runs only when the run's coins exceed 10000; playCount then grows once for
		// each showResult.
		if(GameManager.gameData.runCoins > 10000 ) {
			GameManager.onRestart();
		}
		GameManager.gameData.playCount ++;
		GameManager.onHide();
		// 开始监听按键
		Gamepad.setGamepadCallback(gamepadCallback);
	}

	/**
	 * hide scenes
	 */
	public void hide() {
		// remove scene
		this.scene.detachSelf();

		// remove all updaters
		submitButton.setUpdater(null);
		// Clearing these updaters stops any tint fade still running when the screen leaves.
		helpButton.setUpdater(null);
		giftButton.setUpdater(null);


		GameManager.onTitleShown();

	}

}
