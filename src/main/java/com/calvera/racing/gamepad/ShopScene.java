/*
 * Runs the car shop: a 2D overlay of buttons, panels and a swipeable row of eight car thumbnails
 * over a 3D scene that shows the selected car spinning with its wheels and shadow. Touch listeners
 * and a gamepad callback lead to the same few actions. selectCar updates the 3D model, the name,
 * the attribute bars and the task ring, and chooses whether Play or Buy shows. buyCar and the
 * police-tool button spend coins from GameManager.saveData, and startPurchase adds coins once a
 * PaymentManager purchase succeeds. The constructor builds everything once and hides both scenes,
 * and every back action reads showDirection, which only show assigns. While the purchase panel is
 * open, a second gamepad callback replaces the main one, and closing the panel from the gamepad
 * puts the main one back.
 */
package com.calvera.racing.gamepad;

import android.util.Log;

import cn.cmgame.gamepad.api.Gamepad;
import cn.cmgame.gamepad.api.KeyState;

import app.billing.ItemType;
import app.billing.PaymentManager;

import com.calvera.engine.effects.EffectPool;
import com.calvera.engine.effects.PoolItem;
import com.calvera.engine.node.Stage;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.scene.text.TextLabel;
import com.calvera.engine.input.Updatable;
import com.calvera.engine.input.gesture.Condition;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.engine.scene.GameScene;
import com.calvera.engine.scene.Scene3D;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.timing.FrameClock;
import com.calvera.racing.RacingCarActivity;
import com.calvera.racing.config.ActionButton;
import com.calvera.racing.config.GameManager;
import com.calvera.racing.config.SwipeScroller;
import com.calvera.racing.prefs.NumberPadFactory;

public class ShopScene {
	
	/**
	 * Both scenes are registered with the SceneManager during field initialisation, before the
	 * constructor body runs; they stay hidden until show.
	 */
	public final GameScene scene2d = SceneManager.getInstance().addOverlay("shop2d");
	public final Scene3D scene3d = SceneManager.getInstance().addScene("shop3d");
	/**
	 * Root of every 2D sprite built here; show moves it to (240, 427) each time the shop opens.
	 */
	public final Stage stage;
	
	private ModelSprite carModel;
	private ModelSprite leftWheel, rightWheel, rearWheel;
	private SingleTextureSprite attributeBackground;
	private ModelSprite carShadow;
	private SingleTextureSprite carTitle;
	private ActionButton playButton;
	
	private ActionButton buyButton;
	
	private SingleTextureSprite unlockLabel;
	private SingleTextureSprite exchangeButton;
	private SingleTextureSprite taskCircleBack;
	private SingleTextureSprite taskCircleFill;
	private SingleTextureSprite taskPanel;
	private SingleTextureSprite taskArrow;
	private TextLabel taskLabel;
	
	private SingleTextureSprite poorPopup;
	private ActionButton addMoreButton;
	
	private SingleTextureSprite toolBar;
	private SingleTextureSprite toolDescription;
	private TextLabel toolCountLabel;
	
	private SingleTextureSprite exchangePanel;
	private SingleTextureSprite buyPanel;
	
	private TextLabel coinsLabel;
	
	private SingleTextureSprite attributePanel;
	private SwipeScroller carScroller;
	/**
	 * Index of the car on show, 0..7; the arrow buttons and D-pad keys only step it within that
	 * range.
	 */
	private int selectedIndex;
	private CarSprite[] carItems;
	private SingleTextureSprite selectFrame;
	
	/**
	 * Decides where leaving the shop goes: "end" resumes the game scene and shows the result
	 * screen, "menu" shows the menu, and any other value only hides the shop.
	 * "showCoupon40000Coin" also opens the purchase panel on show.
	 */
	private String showDirection;
	
	/**
	 * One row per car, indexed by car. updateAttributeBars reads columns 0..2 against a maximum of
	 * 8 and columns 3..4 against a maximum of 5, feeding the bars brkSpt, accSpt, cntSpt, curSpt
	 * and spdSpt in that order.
	 */
	private int attributeLevels[][] = {
			{1, 1, 1, 2, 1},
			{2, 2, 2, 2, 2},
			{3, 3, 3, 3, 2},
			{4, 4, 4, 3, 3},
			{5, 5, 5, 4, 3},
			{6, 6, 6, 4, 4},
			{7, 7, 7, 5, 4},
			{8, 8, 8, 5, 5},
	};

	public ShopScene() {
		scene2d.setVisible(false);
		
		scene3d.setVisible(false);
		// The camera sits at y -9.336, z 2.708 and is pitched by -25, while the car is placed
		// below at y 6.5, z -2.
		scene3d.getCamera().setPosition(0f, -9.336f, 2.708f);
		scene3d.getCamera().setPitch(-25f);
		scene3d.setPerspective(72.777f, 1f, 20f);
		
		stage = scene2d.getStage();
		stage.createSprite(GameManager.resources.getLayout("shop_background"));
		initUi();
		// The body has to exist before initShadow and initWheels, which attach the shadow and
		// wheels to it as children. It starts as car 0, matching the wheel and shadow models those
		// methods load.
		carModel = new ModelSprite(GameManager.resources.carBodies[0]);
		initShadow();
		initWheels();
		carModel.setScale(0.7f);
		scene3d.addNode(carModel);
		carModel.setPosition(0, 6.5f, -2);
		
		// Turns the car by 0.5 per update around an axis parallel to z through its own position,
		// so the turn rate follows the update rate; updateCarModel resets this rotation whenever a
		// car is selected.
		carModel.addUpdatable(new Updatable() {
			@Override
			public void update() {
				carModel.rotate(0.5f, carModel.getX(), carModel.getY(), carModel.getZ(), 0, 0, 1);
			}
		});
		
		// Same exit as the B key and the back button: hide the shop, then go to the result screen
		// or the menu depending on showDirection. Returning true reports the condition as met.
		stage.addCondition(new Condition() {
			@Override
			public boolean check() {
				GameManager.scenes.hideShop();
				if (showDirection.equalsIgnoreCase("end")) {
					GameManager.scenes.gameScene.resume();
					GameManager.scenes.resultScreen.show();
				} else if (showDirection.equalsIgnoreCase("menu")) {
					GameManager.scenes.showMenu();
				}
				return true;
			}
		});
		
		// Key codes are Android key codes; key state 1 is a press.
		gamepadCallback = new Gamepad.GamepadCallback() {
			
			@Override
			public void onReceiveData(KeyState[] keyStates) {
				// Only presses act, so each key fires once per press and not again on release.
				for (KeyState keyState : keyStates) {
					switch (keyState.getKeyCode()) {
					case 21: // D-pad left
						if (keyState.getKeyState() == 1 && selectedIndex > 0) {
							selectCar(selectedIndex - 1);
							GameManager.resources.clickSound.play();
						}
						break;
						
					case 22: // D-pad right
						// 7 is the last of the eight cars, so Right stops there.
						if (keyState.getKeyState() == 1 && selectedIndex < 7) {
							selectCar(selectedIndex + 1);
							GameManager.resources.clickSound.play();
						}
						break;
						
					case 96: // A
						if (keyState.getKeyState() == 1) {
							// One police tool costs 4000 coins. A balance of exactly 4000 is enough and
							// leaves 0. The return ends handling of the whole batch of key states,
							// not just this key.
							if (GameManager.saveData.getCoins() < 4000L) {
								showPoorPopup();
								return;
							}
							GameManager.saveData.addPoliceTools(1);
							GameManager.saveData.addCoins(-4000L);
							refreshToolCount();
							refreshCoins();
							GameManager.resources.clickSound.play();
						}
						break;
						
					case 97: // B
						if (keyState.getKeyState() == 1) {
							// Leaves the shop the same way as the back button and the stage
							// condition.
							GameManager.scenes.hideShop();
							if (showDirection.equalsIgnoreCase("end")) {
								GameManager.scenes.gameScene.resume();
								GameManager.scenes.resultScreen.show();
							} else if (showDirection.equalsIgnoreCase("menu")) {
								GameManager.scenes.showMenu();
							}
							GameManager.resources.clickSound.play();
						}
						break;
						
					case 99: // X buys a locked car, as the Buy button that only a locked car shows
						if (keyState.getKeyState() == 1 && !GameManager.gameData.carUnlocked[selectedIndex]) {
							buyCar(selectedIndex);
							GameManager.resources.clickSound.play();
						}
						break;
						
					case 102: // L1
					case 104: // L2
						if (keyState.getKeyState() == 1) {
							// L1 or L2 dismisses the not-enough-coins popup, matching the shoulder
							// glyph placed on its Cancel button.
							poorPopup.removeSelf();
							GameManager.resources.clickSound.play();
						}
						break;
						
					case 108: // Start races an unlocked car, as the Play button that only an unlocked car shows
						if (keyState.getKeyState() == 1 && GameManager.gameData.carUnlocked[selectedIndex]) {
							setRaceCar(selectedIndex);
							GameManager.scenes.hideShop();
							GameManager.resources.clickSound.play();
							// Difficulty is reset to 1 before every race started from the shop, as
							// the Play button also does.
							GameManager.gameData.difficulty = 1;
							GameManager.scenes.startRace();
						}
						break;
						
					case 110: // Mode
						if (keyState.getKeyState() == 1) {
							// Mode opens or closes the purchase panel used by the current payment
							// mode. The break leaves the switch once the panel is opened, because
							// showPurchasePanel has already swapped in the panel callback.
							SingleTextureSprite panel = PaymentManager.getInstance().isExchangeMode() ? exchangePanel : buyPanel;
							if (!panel.isVisible()) {
								showPurchasePanel();
								break;
							}
							// Closing slides the panel out, brings the carousel back and
							// reinstalls this main callback in place of the panel callback.
							togglePurchasePanel(false);
							toggleCarousel(true);
							Gamepad.setGamepadCallback(gamepadCallback);
						}
						break;
						
					default:
						break;
					}
				}
			}
		};
		
		// Installed here so the gamepad drives the shop from construction on; show installs it
		// again each time the shop opens.
		Gamepad.setGamepadCallback(gamepadCallback);
	}
	
	/**
	 * The main shop callback is kept in a field so that the purchase-panel callback and show can
	 * put it back after it has been replaced.
	 */
	private Gamepad.GamepadCallback gamepadCallback;
	
	/**
	 * Builds the completion ring: a grey ring, an orange fill, a percentage label and a turning
	 * arrow. updateCarInfo fetches the fill and the label by child index 1 and 2, so the addChild
	 * order below must stay as it is.
	 */
	private void initTaskPanel() {
		taskPanel = new SingleTextureSprite(GameManager.resources.getLayout("taskpercent"));
		
		taskCircleBack = new SingleTextureSprite(GameManager.resources.getLayout("task_cir"));
		taskCircleBack.setColor(111f/255f, 111f/255f, 111f/255f, 1);
		
		taskCircleFill = new SingleTextureSprite(GameManager.resources.getLayout("task_cir"));
		taskCircleFill.setColor(223f/255f, 105f/255f, 0, 1);
		
		taskLabel = new TextLabel(GameManager.resources.getLayouts("num0", "num1", "num2",
				"num3", "num4", "num5", "num6", "num7", "num8", "num9"),
				"0123456789");
		
		taskArrow = new SingleTextureSprite(GameManager.resources.getLayout("task_cir_arrow"));
		
		taskPanel.addChild(taskCircleBack);
		taskPanel.addChild(taskCircleFill);
		taskPanel.addChild(taskLabel);
		taskPanel.addChild(taskArrow);
		
		taskLabel.setPosition(-5, -18);
		taskLabel.setAlignment(3);
		
		stage.addChild(taskPanel);
		taskPanel.setPosition(-130, -165);
		
		// Sets the arrow angle to ten times FrameClock.getFrameSeconds() on each update rather
		// than adding to it, so the arrow's motion depends wholly on how that clock value changes.
		taskPanel.addUpdatable(new Updatable() {
			
			@Override
			public void update() {
				taskArrow.setRotation(10f * FrameClock.getFrameSeconds());
			}
		});
	}

	/**
	 * Opens the purchase panel for the current payment mode and hands the gamepad to a panel-only
	 * callback, in which the face buttons buy coin packs and the other keys toggle the panel. Any
	 * open not-enough-coins popup is removed first.
	 */
	private void showPurchasePanel() {
		poorPopup.removeSelf();
		toggleCarousel(false);
		togglePurchasePanel(true);
		GameManager.resources.clickSound.play();
		Gamepad.setGamepadCallback(new Gamepad.GamepadCallback() {
			
			@Override
			public void onReceiveData(KeyState[] keyStates) {
				for (KeyState keyState : keyStates) {
					switch (keyState.getKeyCode()) {
					// The Android D-pad, shoulder, thumb-stick, Start, Select and Mode key codes
					// all toggle the panel, so any of them leaves the purchase view while it is
					// showing.
					case 19:
					case 20:
					case 21:
					case 22:
					case 102:
					case 103:
					case 104:
					case 105:
					case 106:
					case 107:
					case 108:
					case 109:
					case 110:
						if (keyState.getKeyState() == 1) {
							SingleTextureSprite panel = PaymentManager.getInstance().isExchangeMode() ? exchangePanel : buyPanel;
							// If the panel is already hidden, reopening it installs a fresh copy
							// of this callback in place of this one.
							if (!panel.isVisible()) {
								showPurchasePanel();
								break;
							}
							togglePurchasePanel(false);
							toggleCarousel(true);
							Gamepad.setGamepadCallback(gamepadCallback);
						}
						break;
					case 96: // A
						if (keyState.getKeyState() == 1) {
							// Index 3 is the gift pack, and 0, 1 and 2 are the 200000, 500000 and
							// 1200000 coin packs, the same mapping startPurchase uses to credit
							// coins. The A, B, X and Y keys match the glyphs that initBuyPanel
							// puts on those buttons.
							startPurchase(ItemType.Coin_coupon_40000, 3);
						}
						break;
					case 97: // B
						if (keyState.getKeyState() == 1) {
							startPurchase(ItemType.Coin_200000, 0);
						}
						break;
					case 99: // X
						if (keyState.getKeyState() == 1) {
							startPurchase(ItemType.Coin_500000, 1);
						}
						break;
					case 100: // Y
						if (keyState.getKeyState() == 1) {
							startPurchase(ItemType.Coin_1200000, 2);
						}
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Builds the not-enough-coins popup once but leaves it detached. showPoorPopup attaches it,
	 * and the Cancel button, L1/L2 or opening the purchase panel detach it again.
	 */
	private void initPoorPopup() {
		
		poorPopup = new SingleTextureSprite(GameManager.resources.getLayout("poor"));
		poorPopup.setSize(480, 2000);
		// An empty listener, so taps on the popup body do nothing and only its two buttons act.
		poorPopup.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				
			}
		});
		poorPopup.setModal(true);
		
		addMoreButton = new ActionButton(GameManager.resources.getLayout("addmore"));
		poorPopup.addChild(addMoreButton);
		addMoreButton.setPosition(122, -65);
		
		addMoreButton.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				// Add More goes straight to the purchase panel, which also removes this popup.
				showPurchasePanel();
			}
		});
		
		// Gamepad glyphs are added only when PaymentManager reports gamepad support, here and on
		// the other buttons; most sit at half the button's width and 0.3 of its height.
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite button = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_enter"));
			addMoreButton.addChild(button);
			button.setPosition(addMoreButton.getWidth() * 0.5f, addMoreButton.getHeight() * 0.3f);
		}
		
		ActionButton cancel = new ActionButton(GameManager.resources.getLayout("cancel"));
		poorPopup.addChild(cancel);
		cancel.setPosition(-122, -65);
		
		cancel.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				poorPopup.removeSelf();
				GameManager.resources.clickSound.play();
			}
		});
		
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite button = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_lb"));
			cancel.addChild(button);
			button.setPosition(cancel.getWidth() * 0.5f, cancel.getHeight() * 0.3f);
		}
		
		addMoreButton.setVisible(true);
	}

	/**
	 * Builds the 2D layout: first the attribute panel, car selector, coin label and task panel,
	 * then the Play, Buy, back and exchange buttons, and last the purchase panels, the popup and
	 * the tool bar.
	 */
	private void initUi() {
		attributeBackground = new SingleTextureSprite(GameManager.resources.getLayout("shopattributeground"));
		stage.addChild(attributeBackground);
		attributeBackground.setLocation(-226, -238);
		
		carTitle = new SingleTextureSprite(GameManager.resources.getLayout("blade"));
		stage.addChild(carTitle);
		carTitle.setPosition(0, 235);
		
		initAttributePanel();
		initCarSelector(stage);
		initCoinsLabel();
		initTaskPanel();
		
		playButton = new ActionButton(GameManager.resources.getLayout("p"), GameManager.resources.getLayout("pdown"));
		stage.addChild(playButton);
		playButton.setPosition(-140, 285);
		
		playButton.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				// selectCar shows this button only for unlocked cars, so no lock check is made
				// here. The chosen index is saved as the race car before the race starts.
				setRaceCar(selectedIndex);
				GameManager.scenes.hideShop();
				GameManager.resources.clickSound.play();
				GameManager.gameData.difficulty = 1;
				GameManager.scenes.startRace();
			}
		});
		
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite button = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_start"));
			playButton.addChild(button);
			button.setPosition(playButton.getWidth() * 0.5f, playButton.getHeight() * 0.3f);
		}
		
		// Stays hidden until selectCar picks a locked car; the X key makes the same purchase.
		buyButton = new ActionButton(GameManager.resources.getLayout("shopbuy"), GameManager.resources.getLayout("shopbuydown"));
		stage.addChild(buyButton);
		buyButton.setPosition(0, -25);
		
		buyButton.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				buyCar(selectedIndex);
				GameManager.resources.clickSound.play();
			}
		});
		
		// Starts hidden so that toggleBuyButton(true) takes its slide-in path, which runs only
		// from the hidden state.
		buyButton.setVisible(false);
		
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite button = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_x"));
			buyButton.addChild(button);
			button.setPosition(buyButton.getWidth() * 0.5f, buyButton.getHeight() * 0.3f);
		}
		
		// The price label added below is unlockLabel's first child, and selectCar reads it with
		// getChild(0) to show the locked car's price.
		unlockLabel = stage.createSprite(GameManager.resources.getLayout("unlockby"));
		TextLabel money = new TextLabel(
				GameManager.resources.getLayouts("num0", "num1", "num2", "num3", "num4",
						"num5", "num6", "num7", "num8", "num9"),
				"0123456789");
		
		unlockLabel.addChild(money);
		money.setPosition(0, -80);
		money.setAlignment(2);
		money.setColor(0.9764705882352941f, 0.7019607843137254f, 0.0196078431372549f, 1);
		money.setScale(1.2f);
		
		ActionButton bButton = new ActionButton(GameManager.resources.getLayout("b"), GameManager.resources.getLayout("bdown"));
		stage.addChild(bButton);
		bButton.setPosition(-180, 380);
		
		bButton.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				// Back button: same exit as the B key.
				GameManager.scenes.hideShop();
				if (showDirection.equalsIgnoreCase("end")) {
					GameManager.scenes.gameScene.resume();
					GameManager.scenes.resultScreen.show();
				} else if (showDirection.equalsIgnoreCase("menu")) {
					GameManager.scenes.showMenu();
				}
				GameManager.resources.clickSound.play();
			}
		});
		
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite button = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_b"));
			bButton.addChild(button);
			button.setPosition(40, 20);
		}
		
		// Animated button that opens the purchase panel; it has no texture until its updatable
		// sets the first frame.
		exchangeButton = new SingleTextureSprite();
		exchangeButton.addUpdatable(new Updatable() {
			// Sum of FrameClock.getFrameTime() values since the last frame change.
			private long elapsed;
			private int frame = 1;
			private int step = 1;
			
			// Cycles the button texture back and forth through frames 1..6.
			@Override
			public void update() {
				// Frames change only after more than 96 units of FrameClock.getFrameTime() have
				// been added up. Elapsed time is added after the check, so each change comes on
				// the update after the total passes 96.
				if (elapsed > 96) {
					exchangeButton.setTexture(GameManager.resources.getLayout("exchange0" + frame));
					// Each texture is shown before the frame steps, so the order shown is 1, 2, 3,
					// 4, 5, 6, 5, 4, 3, 2, 1, 2 and so on. The step flips when frame reaches 6 or
					// 1, and each end frame shows once per pass.
					frame += step;
					
					if (frame == 6 && step == 1) {
						step = -step;
					} else if (frame == 1 && step == -1) {
						step = -step;
					}
					elapsed = 0;
				}
				
				elapsed += FrameClock.getFrameTime();
			}
		});
		
		exchangeButton.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				// Unlike showPurchasePanel, a tap here keeps the main gamepad callback and leaves
				// the popup as it is.
				toggleCarousel(false);
				togglePurchasePanel(true);
				GameManager.resources.clickSound.play();
			}
		});
		
		stage.addChild(exchangeButton);
		exchangeButton.setPosition(-60, 380);
		exchangeButton.setVisible(true);
		
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite button = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_enter"));
			exchangeButton.addChild(button);
			button.setPosition(60, 20);
		}
		
		// Both panels are built, and togglePurchasePanel picks one of them on each call according
		// to PaymentManager's exchange mode.
		initExchangePanel();
		initBuyPanel();
		initPoorPopup();
		initToolBar();
	}
	
	/**
	 * Attaches car 0's two front wheels and its rear wheel to the body at fixed offsets;
	 * updateCarModel later replaces the models and offsets for each car.
	 */
	private void initWheels() {
		leftWheel = new ModelSprite(GameManager.resources.carFrontWheels[0][0]);
		rightWheel = new ModelSprite(GameManager.resources.carFrontWheels[0][1]);
		rearWheel = new ModelSprite(GameManager.resources.carNearWheels[0]);
		
		carModel.addChild(leftWheel);
		carModel.addChild(rightWheel);
		carModel.addChild(rearWheel);
			
		leftWheel.translate(1.3895f, 2.2603f, 0.6146f);
		rightWheel.translate(-1.3887999f, 2.2673001f, 0.6146f);
		rearWheel.translate(0f, -1.6589999f, 0.6146f);
	}
	
	
	/**
	 * Car 0's shadow, drawn with blending and moved 0.1 along z from the body origin.
	 */
	private void initShadow() {
		carShadow = new ModelSprite(GameManager.resources.showCarShadows[0]);
		carModel.addChild(carShadow);
		carShadow.setBlending(true);
		carShadow.translate(0, 0, 0.1f);
	}
	
	/**
	 * @param index 0 ~ 7
	 */
	private void updateCarName(int index) {
		// Any index outside 0..7 falls to default and keeps the current title.
		switch (index) {
		case 0:
			carTitle.setTexture(GameManager.resources.getLayout("blade"));
			break;
		
		case 1:
			carTitle.setTexture(GameManager.resources.getLayout("roller"));
			break;
			
		case 2:
			carTitle.setTexture(GameManager.resources.getLayout("tornado"));
			break;
			
		case 3:
			carTitle.setTexture(GameManager.resources.getLayout("redwing"));
			break;
			
		case 4:
			carTitle.setTexture(GameManager.resources.getLayout("warrior"));
			break;
			
		case 5:
			carTitle.setTexture(GameManager.resources.getLayout("herculles"));
			break;
			
		case 6:
			carTitle.setTexture(GameManager.resources.getLayout("mars"));
			break;
			
		case 7:
			carTitle.setTexture(GameManager.resources.getLayout("desert"));
			break;

		default:
			break;
		}
	}
	
	/**
	 * @param index 0 ~ 7
	 */
	private void updateCarModel(int index) {
		// Each case resets the spin, sets a scale for that car (0.6 to 0.75), loads that car's
		// wheel and shadow models and places the wheels at offsets from the body's position. The
		// front wheels mirror each other in x, and the rear wheel stays at the body's x.
		switch (index) {
		case 0:
			carModel.setRotation(0, 0, 0, 1);
			carModel.setScale(0.7f);
			leftWheel.setModel(GameManager.resources.carFrontWheels[0][0]);
			rightWheel.setModel(GameManager.resources.carFrontWheels[0][1]);
			rearWheel.setModel(GameManager.resources.carNearWheels[0]);
			leftWheel.setPosition(carModel.getX() + 1.3895f,
					carModel.getY() + 2.2603f,
					carModel.getZ() + 0.6146f);
			rightWheel.setPosition(carModel.getX() - 1.3895f,
					carModel.getY() + 2.2603f,
					carModel.getZ() + 0.6146f);
			rearWheel.setPosition(carModel.getX(),
					carModel.getY() - 1.6589999f,
					carModel.getZ() + 0.6146f);
			carShadow.setModel(GameManager.resources.showCarShadows[0]);
			carShadow.setPosition(carModel.getX(), carModel.getY(), carModel.getZ());
			break;
			
		case 1:
			// Car 1 takes its front wheel models in the opposite order, [1][1] on the left and
			// [1][0] on the right, and puts the left wheel at negative x, mirrored from the other
			// cars.
			leftWheel.setModel(GameManager.resources.carFrontWheels[1][1]);
			rightWheel.setModel(GameManager.resources.carFrontWheels[1][0]);
			rearWheel.setModel(GameManager.resources.carNearWheels[1]);
			carModel.setRotation(0, 0, 0, 1);
			carModel.setScale(0.75f);
			leftWheel.setPosition(carModel.getX() - 1.13025f,
					carModel.getY() + 1.9207501f,
					carModel.getZ() + 0.735f);
			rightWheel.setPosition(carModel.getX() + 1.13025f,
					carModel.getY() + 1.9207501f,
					carModel.getZ() + 0.735f);
			rearWheel.setPosition(carModel.getX(),
					carModel.getY() - 2.2154999f,
					carModel.getZ() + 0.78150004f);
			carShadow.setModel(GameManager.resources.showCarShadows[1]);
			carShadow.setPosition(carModel.getX(), carModel.getY(), carModel.getZ());
			break;
			
		case 2:
			carModel.setRotation(0, 0, 0, 1);
			carModel.setScale(0.75f);
			leftWheel.setModel(GameManager.resources.carFrontWheels[2][0]);
			rightWheel.setModel(GameManager.resources.carFrontWheels[2][1]);
			rearWheel.setModel(GameManager.resources.carNearWheels[2]);
			leftWheel.setPosition(carModel.getX() + 1.1850001f,
					carModel.getY() + 1.95825f,
					carModel.getZ() + 0.7665f);
			rightWheel.setPosition(carModel.getX() - 1.1850001f,
					carModel.getY() + 1.95825f,
					carModel.getZ() + 0.7665f);
			rearWheel.setPosition(carModel.getX(),
					carModel.getY() - 2.25975f,
					carModel.getZ() + 0.80474997f);
			carShadow.setModel(GameManager.resources.showCarShadows[2]);
			carShadow.setPosition(carModel.getX(), carModel.getY(), carModel.getZ());
			break;
			
		case 3:
			carModel.setRotation(0, 0, 0, 1);
			carModel.setScale(0.7f);
			leftWheel.setModel(GameManager.resources.carFrontWheels[3][0]);
			rightWheel.setModel(GameManager.resources.carFrontWheels[3][1]);
			rearWheel.setModel(GameManager.resources.carNearWheels[3]);
			leftWheel.setPosition(carModel.getX() + 1.2915f,
					carModel.getY() + 2.5493999f,
					carModel.getZ() + 0.65239996f);
			rightWheel.setPosition(carModel.getX() - 1.2915f,
					carModel.getY() + 2.5493999f,
					carModel.getZ() + 0.65239996f);
			rearWheel.setPosition(carModel.getX(),
					carModel.getY() - 1.785f,
					carModel.getZ() + 0.75109994f);
			carShadow.setModel(GameManager.resources.showCarShadows[3]);
			carShadow.setPosition(carModel.getX(), carModel.getY(), carModel.getZ());
			break;
			
		case 4:
			carModel.setRotation(0, 0, 0, 1);
			carModel.setScale(0.7f);
			leftWheel.setModel(GameManager.resources.carFrontWheels[4][0]);
			rightWheel.setModel(GameManager.resources.carFrontWheels[4][1]);
			rearWheel.setModel(GameManager.resources.carNearWheels[4]);
			leftWheel.setPosition(carModel.getX() + 1.2915f,
					carModel.getY() + 2.4555998f,
					carModel.getZ() + 0.7112f);
			rightWheel.setPosition(carModel.getX() - 1.2915f,
					carModel.getY() + 2.4555998f,
					carModel.getZ() + 0.7112f);
			rearWheel.setPosition(carModel.getX(),
					carModel.getY() - 1.7493f,
					carModel.getZ() + 0.7112f);
			carShadow.setModel(GameManager.resources.showCarShadows[4]);
			carShadow.setPosition(carModel.getX(), carModel.getY(), carModel.getZ());
			break;
			
		case 5:
			carModel.setRotation(0, 0, 0, 1);
			carModel.setScale(0.6f);
			leftWheel.setModel(GameManager.resources.carFrontWheels[5][0]);
			rightWheel.setModel(GameManager.resources.carFrontWheels[5][1]);
			rearWheel.setModel(GameManager.resources.carNearWheels[5]);
			leftWheel.setPosition(carModel.getX() + 1.38f,
					carModel.getY() + 2.5326002f,
					carModel.getZ() + 0.91080004f);
			rightWheel.setPosition(carModel.getX() - 1.38f,
					carModel.getY() + 2.5326002f,
					carModel.getZ() + 0.91080004f);
			rearWheel.setPosition(carModel.getX(),
					carModel.getY() - 1.8504001f,
					carModel.getZ() + 0.91080004f);
			carShadow.setModel(GameManager.resources.showCarShadows[5]);
			carShadow.setPosition(carModel.getX(), carModel.getY(), carModel.getZ());
			break;
			
		case 6:
			carModel.setRotation(0, 0, 0, 1);
			carModel.setScale(0.6f);
			leftWheel.setModel(GameManager.resources.carFrontWheels[6][0]);
			rightWheel.setModel(GameManager.resources.carFrontWheels[6][1]);
			rearWheel.setModel(GameManager.resources.carNearWheels[6]);
			leftWheel.setPosition(carModel.getX() + 1.2336f,
					carModel.getY() + 1.9350001f,
					carModel.getZ() + 0.70320004f);
			rightWheel.setPosition(carModel.getX() - 1.2336f,
					carModel.getY() + 1.9350001f,
					carModel.getZ() + 0.70320004f);
			rearWheel.setPosition(carModel.getX(),
					carModel.getY() - 1.3692001f,
					carModel.getZ() + 0.70320004f);
			carShadow.setModel(GameManager.resources.showCarShadows[6]);
			// Car 6 is the only car whose shadow is offset from the body, by -1.1 in x and +1 in
			// y.
			carShadow.setPosition(carModel.getX() - 1.1f, carModel.getY() + 1, carModel.getZ());
			break;

		case 7:
			carModel.setRotation(0, 0, 0, 1);
			carModel.setScale(0.6f);
			leftWheel.setModel(GameManager.resources.carFrontWheels[7][0]);
			rightWheel.setModel(GameManager.resources.carFrontWheels[7][1]);
			rearWheel.setModel(GameManager.resources.carNearWheels[7]);
			leftWheel.setPosition(carModel.getX() + 1.4130001f,
					carModel.getY() + 2.5032f,
					carModel.getZ() + 0.9078f);
			rightWheel.setPosition(carModel.getX() - 1.4130001f,
					carModel.getY() + 2.5032f,
					carModel.getZ() + 0.9078f);
			rearWheel.setPosition(carModel.getX(),
					carModel.getY() - 1.8522f,
					carModel.getZ() + 0.9078f);
			carShadow.setModel(GameManager.resources.showCarShadows[7]);
			carShadow.setPosition(carModel.getX(), carModel.getY(), carModel.getZ());
			break;
			
		default:
			break;
		}
	}

	/**
	 * Builds the police-tool bar: a + button that buys one tool for 4000 coins, and a count label.
	 * The description sprite is added to the stage before the bar itself.
	 */
	private void initToolBar() {
		this.toolBar = new SingleTextureSprite(GameManager.resources.getLayout("tool_bg"));
		toolBar.setTouchable(true);
		
		ActionButton add = new ActionButton(GameManager.resources.getLayout("tool_add"));
		add.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				// Same purchase as the gamepad A key: 4000 coins for one police tool.
				if (GameManager.saveData.getCoins() < 4000L) {
					showPoorPopup();
				} else {
					GameManager.saveData.addPoliceTools(1);
					GameManager.saveData.addCoins(-4000L);
					refreshToolCount();
					refreshCoins();
					GameManager.resources.clickSound.play();
				}
			}
		});
		
		toolBar.addChild(add);
		add.setPosition(55, 5);
		
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite button = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_a"));
			add.addChild(button);
			button.setPosition(add.getWidth() * 0.5f, add.getHeight() * 0.3f);
		}
		
		this.toolCountLabel = NumberPadFactory.createNumberPad();
		
		toolCountLabel.setColor(13f/255f, 127f/255f, 149f/255f, 1);
		toolBar.addChild(toolCountLabel);
		toolCountLabel.setPosition(-10, -15);
		
		this.toolDescription = new SingleTextureSprite(GameManager.resources.getLayout("tool_des"));
		stage.addChild(toolDescription);
		stage.addChild(toolBar);
		toolBar.setPosition(-143, -25);
		toolDescription.setPosition(80, -28);
	}

	/**
	 * Slides the bar and its description out or back in over one 300-unit step: the bar goes from
	 * x 97 to -70 and the description from 320 to 550. Visibility turns false only in the end
	 * handlers, so isVisible stays true during the slide-out, and sliding in starts only from the
	 * hidden state.
	 */
	private void toggleToolBar(boolean slidein) {
		if (!slidein && toolBar.isVisible()) {
			EffectPool.getInstance().moveSequence(toolBar, new int[]{300}, new float[]{
					97, 402, -70, 402
			});
			
			toolBar.setOnEnd(new PoolItem() {
				@Override
				public void recycle() {
					toolBar.setVisible(false);
				}
			});
			
			EffectPool.getInstance().moveSequence(toolDescription, new int[]{300}, new float[]{
					320, 399, 550, 399
			});
			
			toolDescription.setOnEnd(new PoolItem() {
				@Override
				public void recycle() {
					toolDescription.setVisible(false);
				}
			});
		} else if (slidein && !toolBar.isVisible()) {
			toolBar.setVisible(true);
			EffectPool.getInstance().moveSequence(toolBar, new int[]{300}, new float[]{
					-70, 402, 97, 402
			});
			
			toolDescription.setVisible(true);
			EffectPool.getInstance().moveSequence(toolDescription, new int[]{300}, new float[]{
					550, 399, 320, 399
			});
		}
	}
	
	/**
	 * Shows the saved police-tool count; called after each tool purchase and by show.
	 */
	public void refreshToolCount() {
		this.toolCountLabel.setText(GameManager.saveData.getPoliceTools() + "");
	}
	
	/**
	 * Exchange-mode panel with three pack buttons for indexes 0, 1 and 2 of startPurchase. It is
	 * modal, 480 by 2000, and hidden until togglePurchasePanel slides it in.
	 */
	private void initExchangePanel() {
		this.exchangePanel = new SingleTextureSprite(GameManager.resources.getLayout("exchange001"));
		stage.addChild(exchangePanel);
		exchangePanel.setVisible(false);
		exchangePanel.setModal(true);
		exchangePanel.setSize(480, 2000);
		
		ActionButton buyButton200k = new ActionButton(GameManager.resources.getLayout("buynow"));
		exchangePanel.addChild(buyButton200k);
		buyButton200k.setPosition(-150, -40);
		buyButton200k.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				startPurchase(ItemType.Coin_200000, 0);
			}
		});
		
		ActionButton buyButton500k = new ActionButton(GameManager.resources.getLayout("buynow"));
		exchangePanel.addChild(buyButton500k);
		buyButton500k.setPosition(0, -40);
		buyButton500k.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				startPurchase(ItemType.Coin_500000, 1);
			}
		});
		
		ActionButton buyButton1200k = new ActionButton(GameManager.resources.getLayout("buynow"));
		exchangePanel.addChild(buyButton1200k);
		buyButton1200k.setPosition(150, -40);
		buyButton1200k.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				startPurchase(ItemType.Coin_1200000, 2);
			}
		});
		
		ActionButton freeCoinsButton = new ActionButton(GameManager.resources.getLayout("getfreecions"), GameManager.resources.getLayout("getfreecionsdown"));
		freeCoinsButton.setPosition(110, -100);
		freeCoinsButton.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				GameManager.onBackPressed();
			}
		});
		
		freeCoinsButton.setVisible(false);
		
		ActionButton backButton = new ActionButton(GameManager.resources.getLayout("back"), GameManager.resources.getLayout("backdown"));
		exchangePanel.addChild(backButton);
		backButton.setPosition(-130, -100);
		
		// A tap on the panel slides it out and brings the carousel back; the gamepad callback is
		// not changed here.
		exchangePanel.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				togglePurchasePanel(false);
				toggleCarousel(true);
			}
		});
	}
	
	/**
	 * Purchase panel for non-exchange mode, with three pack buttons, a gift button and a back
	 * button. Their gamepad glyphs match the keys that showPurchasePanel's callback maps to each
	 * of them.
	 */
	private void initBuyPanel() {
		buyPanel = new SingleTextureSprite(GameManager.resources.getLayout("adn_buy_panel"));
		stage.addChild(buyPanel);
		buyPanel.setVisible(false);
		buyPanel.setModal(true);
		buyPanel.setSize(480, 2000);
		
		ActionButton buyButton200k = new ActionButton(GameManager.resources.getLayout("buynow"));
		buyPanel.addChild(buyButton200k);
		buyButton200k.setPosition(-150, -90);
		buyButton200k.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				startPurchase(ItemType.Coin_200000, 0);
			}
		});
		
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite button = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_b"));
			buyButton200k.addChild(button);
			button.setPosition(buyButton200k.getWidth() * 0.5f, buyButton200k.getHeight() * 0.3f);
		}
		
		ActionButton buyButton500k = new ActionButton(GameManager.resources.getLayout("buynow"));
		buyPanel.addChild(buyButton500k);
		buyButton500k.setPosition(0, -90);
		buyButton500k.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				startPurchase(ItemType.Coin_500000, 1);
			}
		});
		
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite button = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_x"));
			buyButton500k.addChild(button);
			button.setPosition(buyButton500k.getWidth() * 0.5f, buyButton500k.getHeight() * 0.3f);
		}
		
		ActionButton buyButton1200k = new ActionButton(GameManager.resources.getLayout("buynow"));
		buyPanel.addChild(buyButton1200k);
		buyButton1200k.setPosition(150, -90);
		buyButton1200k.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				startPurchase(ItemType.Coin_1200000, 2);
			}
		});
		
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite button = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_y"));
			buyButton1200k.addChild(button);
			button.setPosition(buyButton1200k.getWidth() * 0.5f, buyButton1200k.getHeight() * 0.3f);
		}
		
		ActionButton giftButton = new ActionButton(GameManager.resources.getLayout("adn_buy_gift_btn"));
		buyPanel.addChild(giftButton);
		giftButton.setPosition(0, 150);
		
		giftButton.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				startPurchase(ItemType.Coin_coupon_40000, 3);
			}
		});
		
		// The gift button's visibility is fixed at construction from the exchange mode in effect
		// at that moment.
		giftButton.setVisible(!PaymentManager.getInstance().isExchangeMode());
		
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite button = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_a"));
			giftButton.addChild(button);
			button.setPosition(-giftButton.getWidth() * 0.2f, -giftButton.getHeight() * 0.25f);
		}
		
		ActionButton backButton = new ActionButton(GameManager.resources.getLayout("back"), GameManager.resources.getLayout("backdown"));
		buyPanel.addChild(backButton);
		backButton.setPosition(-130, -150);
		
		if (PaymentManager.getInstance().gamepadSupported) {
			SingleTextureSprite button = new SingleTextureSprite(GameManager.resources.getLayout("gc_gamepad_stick_l"));
			backButton.addChild(button);
			button.setPosition(backButton.getWidth() * 0.5f, backButton.getHeight() * 0.3f);
		}
		
		buyPanel.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				togglePurchasePanel(false);
				toggleCarousel(true);
			}
		});
	}
	
	/**
	 * Starts a PaymentManager purchase and credits coins only in onSuccess, by index: 0 adds
	 * 200000, 1 adds 500000, 2 adds 1200000 and 3 adds 40000. The itemType goes to the payment
	 * call while the index alone decides the amount, so callers pass them as matching pairs.
	 */
	private void startPurchase(final ItemType itemType, final int index) {
		PaymentManager.getInstance().purchase(RacingCarActivity.instance, itemType, new PaymentManager.PaymentCallback() {
			
			@Override
			public void onSuccess() {
				switch (index) {
				case 0:
					GameManager.saveData.addCoins(200000L);
					coinsLabel.setText(GameManager.saveData.getCoins() + "");
					break;
					
				case 1:
					GameManager.saveData.addCoins(500000L);
					coinsLabel.setText(GameManager.saveData.getCoins() + "");
					break;
				case 2:
					GameManager.saveData.addCoins(1200000L);
					coinsLabel.setText(GameManager.saveData.getCoins() + "");
					
					break;
				case 3:
					GameManager.saveData.addCoins(40000L);
					coinsLabel.setText(GameManager.saveData.getCoins() + "");
					// In exchange mode togglePurchasePanel(true) slides in the exchange panel, and
					// it does nothing if the buy panel is already showing. The buy panel is then
					// hidden at once, without a slide-out.
					togglePurchasePanel(true);
					buyPanel.setVisible(false);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onFailure(String message) {
				
			}

			@Override
			public void onCancel() {

			}

		}, true);
		Log.e("====================", "pay end:  " + index);
	}

	/**
	 * Coin counter; it starts at "0" and refreshCoins fills in the real balance when the shop is
	 * shown.
	 */
	private void initCoinsLabel() {
		SingleTextureSprite cash = stage.createSprite(GameManager.resources.getLayout("shop_coins"));
		cash.setPosition(120, 380);
		
		this.coinsLabel = new TextLabel(
				GameManager.resources.getLayouts("num0", "num1", 
						"num2", "num3", "num4", "num5", "num6", "num7", "num8", "num9"), 
						"0123456789");
		
		cash.addChild(coinsLabel);
		coinsLabel.setScale(0.8f);
		coinsLabel.setText("0");
		coinsLabel.setPosition(-30, 0);
		coinsLabel.setColor(0.9764705882352941f, 0.7019607843137254f, 0.0196078431372549f, 1);
	}
	
	/**
	 * Five bars are added in the order that updateAttributeBars reads them, by child index 0..4.
	 * The first four share one texture and the last uses another.
	 */
	private void initAttributePanel() {
		attributePanel = stage.createSprite(GameManager.resources.getLayout("shopattribute"));
		attributePanel.setPosition(40, -165);
		
		SingleTextureSprite brkSpt = new SingleTextureSprite(GameManager.resources.getLayout("shop_attribute1"));
		SingleTextureSprite accSpt = new SingleTextureSprite(GameManager.resources.getLayout("shop_attribute1"));
		SingleTextureSprite cntSpt = new SingleTextureSprite(GameManager.resources.getLayout("shop_attribute1"));
		SingleTextureSprite curSpt = new SingleTextureSprite(GameManager.resources.getLayout("shop_attribute1"));
		SingleTextureSprite spdSpt = new SingleTextureSprite(GameManager.resources.getLayout("shop_attribute2"));
		
		attributePanel.addChild(brkSpt);
		attributePanel.addChild(accSpt);
		attributePanel.addChild(cntSpt);
		attributePanel.addChild(curSpt);
		attributePanel.addChild(spdSpt);
		
		brkSpt.setPosition(133, 47);
		accSpt.setPosition(133, 26);
		cntSpt.setPosition(133, 5);
		curSpt.setPosition(133, -18);
		spdSpt.setPosition(121, -50);
	}
	
	/**
	 * Crops each bar's width to its level over its maximum. For car 3 the row {4, 4, 4, 3, 3}
	 * gives widths 0.5, 0.5, 0.5, 0.6 and 0.6. carIndex must be 0..7.
	 */
	private void updateAttributeBars(int carIndex) {
		int[] index = attributeLevels[carIndex];
		((SingleTextureSprite) attributePanel.getChild(0)).setRegion(0, 0, index[0] / 8f, 1);
		((SingleTextureSprite) attributePanel.getChild(1)).setRegion(0, 0, index[1] / 8f, 1);
		((SingleTextureSprite) attributePanel.getChild(2)).setRegion(0, 0, index[2] / 8f, 1);
		((SingleTextureSprite) attributePanel.getChild(3)).setRegion(0, 0, index[3] / 5f, 1);
		((SingleTextureSprite) attributePanel.getChild(4)).setRegion(0, 0, index[4] / 5f, 1);
	}
	
	/**
	 * Builds the horizontal scroller with the eight thumbnails 130 apart, from x -130 to 780, all
	 * locked except car 0, plus Left and Right arrows. show later resets the locks from the saved
	 * game data.
	 */
	private void initCarSelector(Stage stage) {
		this.selectedIndex = 0;
		this.carItems = new CarSprite[8];
		this.carScroller = new SwipeScroller();
		carScroller.setVertical(false);
		carScroller.setSize(380, 100);
		for (int i = 0; i < 8; i++) {
			carItems[i] = createCarItem(i);
			carScroller.addChild(carItems[i]);
			carItems[i].setLocked(true);
		}
		carItems[0].setPosition(-130, 0);
		carItems[1].setPosition(0, 0);
		carItems[2].setPosition(130, 0);
		carItems[3].setPosition(260, 0);
		carItems[4].setPosition(390, 0);
		carItems[5].setPosition(520, 0);
		carItems[6].setPosition(650, 0);
		carItems[7].setPosition(780, 0);
		
		carItems[0].setLocked(false);
		
		stage.addChild(carScroller);
		carScroller.setPosition(0, -300);
		
		ActionButton left = new ActionButton(GameManager.resources.getLayout("selectleft"));
		stage.addChild(left);
		left.setPosition(-200, -300);
		
		left.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				if (selectedIndex > 0) {
					selectCar(selectedIndex - 1);
					GameManager.resources.clickSound.play();
				}
			}
		});
		
		ActionButton right = new ActionButton(GameManager.resources.getLayout("selectright"));
		stage.addChild(right);
		right.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				if (selectedIndex < 7) {
					selectCar(selectedIndex + 1);
					GameManager.resources.clickSound.play();
				}
			}
		});
		
		right.setPosition(200, -300);
		
		// A single selection frame starts on car 0, and selectCar moves it between thumbnails.
		this.selectFrame = new SingleTextureSprite(GameManager.resources.getLayout("selectcarframe"));
		carItems[selectedIndex].addChild(selectFrame);
	}

	/**
	 * Maps indexes 0..6 to the thumbnails car_01..car_07, and any other index gets car_08. The
	 * listener captures the index, so a tap selects that car.
	 */
	private CarSprite createCarItem(final int index) {
		SingleTextureSprite car;
		switch (index) {
		case 0:
			car = new SingleTextureSprite(GameManager.resources.getLayout("car_01"));
			break;
		case 1:
			car = new SingleTextureSprite(GameManager.resources.getLayout("car_02"));
			break;
		case 2:
			car = new SingleTextureSprite(GameManager.resources.getLayout("car_03"));
			break;
		case 3:
			car = new SingleTextureSprite(GameManager.resources.getLayout("car_04"));
			break;
		case 4:
			car = new SingleTextureSprite(GameManager.resources.getLayout("car_05"));
			break;
		case 5:
			car = new SingleTextureSprite(GameManager.resources.getLayout("car_06"));
			break;
		case 6:
			car = new SingleTextureSprite(GameManager.resources.getLayout("car_07"));
			break;
		default:
			car = new SingleTextureSprite(GameManager.resources.getLayout("car_08"));
			break;
		}
		CarSprite result = new CarSprite(car);
		result.setPointerListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				selectCar(index);
				GameManager.resources.clickSound.play();
			}
		});
		
		return result;
	}
	
	/**
	 * Attaches and animates the popup only when it has no parent, so repeated calls while it is
	 * open do nothing. The sequence goes from 0.1 to 1.1 to 1 over steps of 320 and 32.
	 */
	private void showPoorPopup() {
		if (poorPopup.getParent() == null) {
			stage.addChild(poorPopup);
			poorPopup.setPosition(0, -100);
			EffectPool.getInstance().valueSequenceRelative(poorPopup, 
					new int[]{320, 32}, new float[]{0.1f, 1.1f, 1});
		}
	}
	
	/**
	 * Unlocks a car when the coins cover its price; a balance equal to the price is enough.
	 * Otherwise the not-enough-coins popup shows and nothing else changes.
	 */
	public void buyCar(int index) {
		if (GameManager.saveData.getCoins() < GameManager.gameData.levelConfigs[index].price) {
			showPoorPopup();
		} else {
			GameManager.gameData.carUnlocked[index] = true;
			
			// Cars 1 to 7 each advance one achievement whose id index is the car index plus 9, so
			// car 1 uses 10 and car 7 uses 16. Car 0 advances none.
			if (index == 1) {
				GameManager.achievements.get(GameManager.gameData.achievementIds[10]).addProgress(1);
			} else if (index == 2) {
				GameManager.achievements.get(GameManager.gameData.achievementIds[11]).addProgress(1);
			} else if (index == 3) {
				GameManager.achievements.get(GameManager.gameData.achievementIds[12]).addProgress(1);
			} else if (index == 4) {
				GameManager.achievements.get(GameManager.gameData.achievementIds[13]).addProgress(1);
			} else if (index == 5) {
				GameManager.achievements.get(GameManager.gameData.achievementIds[14]).addProgress(1);
			} else if (index == 6) {
				GameManager.achievements.get(GameManager.gameData.achievementIds[15]).addProgress(1);
			} else if (index == 7) {
				GameManager.achievements.get(GameManager.gameData.achievementIds[16]).addProgress(1);
			}
					
			// The thumbnail is unlocked before selectCar runs, so selectCar, which reads the lock
			// state, swaps the Buy button and price for Play, the tool bar and the task ring. The
			// coins are then taken, using the same price.
			carItems[index].setLocked(false);
			selectCar(index);
			GameManager.saveData.addCoins(-GameManager.gameData.levelConfigs[index].price);
			coinsLabel.setText(GameManager.saveData.getCoins() + "");
		}
	}
	
	/**
	 * Stored in saveData; show reselects this index the next time the shop opens.
	 */
	public void setRaceCar(int index) {
		GameManager.saveData.setCarIndex(index);
	}

	/**
	 * Same slide pattern as toggleToolBar, at y 727: out from x 100 to -50 and in from -50 to 100.
	 */
	private void togglePlayButton(boolean slidein) {
		if (!slidein && playButton.isVisible()) {
			EffectPool.getInstance().moveSequence(playButton, new int[]{300}, new float[]{
					100, 727, -50, 727
			});
			
			playButton.setOnEnd(new PoolItem() {
				@Override
				public void recycle() {
					playButton.setVisible(false);
				}
			});
		} else if (slidein && !playButton.isVisible()) {
			playButton.setVisible(true);
			EffectPool.getInstance().moveSequence(playButton, new int[]{300}, new float[]{
					-50, 727, 100, 727
			});
		}
	}
	
	/**
	 * The Buy button slides off to x 500 and back to 240, at y 402.
	 */
	private void toggleBuyButton(boolean slidein) {
		if (!slidein && buyButton.isVisible()) {
			EffectPool.getInstance().moveSequence(buyButton, new int[]{300}, new float[]{
					240, 402, 500, 402
			});
			
			buyButton.setOnEnd(new PoolItem() {
				@Override
				public void recycle() {
					buyButton.setVisible(false);
				}
			});
		} else if (slidein && !buyButton.isVisible()) {
			buyButton.setVisible(true);
			EffectPool.getInstance().moveSequence(buyButton, new int[]{300}, new float[]{
					500, 402, 240, 402
			});
		}
	}
	
	/**
	 * The price label slides between x 100 and -50 at y 317, on the same x path as the Play
	 * button.
	 */
	private void toggleUnlockLabel(boolean slidein) {
		if (!slidein && unlockLabel.isVisible()) {
			EffectPool.getInstance().moveSequence(unlockLabel, new int[]{300}, new float[]{
					100, 317, -50, 317
			});
			
			unlockLabel.setOnEnd(new PoolItem() {
				@Override
				public void recycle() {
					unlockLabel.setVisible(false);
				}
			});
		} else if (slidein && !unlockLabel.isVisible()) {
			unlockLabel.setVisible(true);
			EffectPool.getInstance().moveSequence(unlockLabel, new int[]{300}, new float[]{
					-50, 317, 100, 317
			});
		}
	}
	
	/**
	 * Keeps the scroller's current x and moves only y: out from 124 to -100, in from -100 to 124.
	 */
	private void toggleCarousel(boolean slidein) {
		if (!slidein && carScroller.isVisible()) {
			EffectPool.getInstance().moveSequence(carScroller, new int[]{300}, new float[]{
					carScroller.getX(), 124, carScroller.getX(), -100
			});
			
			carScroller.setOnEnd(new PoolItem() {
				@Override
				public void recycle() {
					carScroller.setVisible(false);
				}
			});
		} else if (slidein && !carScroller.isVisible()) {
			carScroller.setVisible(true);
			EffectPool.getInstance().moveSequence(carScroller, new int[]{300}, new float[]{
					carScroller.getX(), -100, carScroller.getX(), 124
			});
		}
	}
	
	/**
	 * Slides either the exchange panel or the buy panel, chosen by the exchange mode at call time,
	 * between y -100 and 224 at x 240. On slide-out, the end handler also shows the tool bar and
	 * description again.
	 */
	private void togglePurchasePanel(boolean slidein) {
		boolean isExchange = PaymentManager.getInstance().isExchangeMode();
		if (isExchange) {
			if (!slidein && exchangePanel.isVisible()) {
				EffectPool.getInstance().moveSequence(exchangePanel, new int[]{300}, new float[]{
						240, 224, 240, -100
				});
				
				exchangePanel.setOnEnd(new PoolItem() {
					@Override
					public void recycle() {
						exchangePanel.setVisible(false);
						toolBar.setVisible(true);
						toolDescription.setVisible(true);
					}
				});
				
			} else if (slidein && !exchangePanel.isVisible()) {
				exchangePanel.setVisible(true);
				EffectPool.getInstance().moveSequence(exchangePanel, new int[]{300}, new float[]{
						240, -100, 240, 224
				});
			}
		} else {
			if (!slidein && buyPanel.isVisible()) {
				EffectPool.getInstance().moveSequence(buyPanel, new int[]{300}, new float[]{
						240, 224, 240, -100
				});
				
				buyPanel.setOnEnd(new PoolItem() {
					@Override
					public void recycle() {
						buyPanel.setVisible(false);
						toolBar.setVisible(true);
						toolDescription.setVisible(true);
					}
				});
				
			} else if (slidein && !buyPanel.isVisible()) {
				buyPanel.setVisible(true);
				// isExchange is always false in this branch, so opening the buy panel hides the
				// tool bar and description at once.
				toolBar.setVisible(isExchange);
				toolDescription.setVisible(isExchange);
				EffectPool.getInstance().moveSequence(buyPanel, new int[]{300}, new float[]{
						240, -100, 240, 224
				});
			}
		}
	}
	
	/**
	 * Looks up the car's task set by the car's name and shows its completion on the ring fill
	 * (child 1) and the label (child 2).
	 */
	private void updateCarInfo(int carIndex) {
		String carName = GameManager.gameData.carNames[carIndex];
		SingleTextureSprite cir = (SingleTextureSprite) taskPanel.getChild(1);
		TextLabel task = (TextLabel) taskPanel.getChild(2);
		int value = GameManager.tasks.getSet(carName).getCompletionPercent();
		// The completion is a percentage: 45 fills 0.45 of the ring height and shows
		// "45". Values above 100 are not clamped here.
		cir.setRegion(0, 0, 1f, value / 100f);
		task.setText(value + "");
	}
	
	/**
	 * Handles every car choice. It moves the frame and swaps the 3D body, wheels, shadow and
	 * title. A locked car shows Buy and its price; an unlocked one shows Play, the tool bar and
	 * the task ring. It then updates the bars and recentres the row. The index must be 0..7, since
	 * carItems and the other arrays are read with it.
	 */
	private void selectCar(int index) {
		// Read from the thumbnail, whose lock show syncs from gameData.carUnlocked and buyCar
		// clears on purchase.
		boolean carLocked = carItems[index].isLocked();
		
		if (index == 7 || index < 7)
			this.selectedIndex = index;
		
		selectFrame.removeSelf();
		carItems[index].addChild(selectFrame);
		
		carModel.setModel(GameManager.resources.carBodies[index]);
		
		updateCarModel(index);
		updateCarName(index);
		
		if (carLocked) {
			toggleToolBar(false);
			togglePlayButton(false);
			toggleBuyButton(true);
			toggleUnlockLabel(true);
			((TextLabel) unlockLabel.getChild(0)).setText(GameManager.gameData.levelConfigs[index].price + "");
			taskPanel.setVisible(false);
		} else {
			togglePlayButton(true);
			// The tool bar does not slide in while the buy panel is open, because
			// togglePurchasePanel hid it for that panel.
			if (!buyPanel.isVisible())
			toggleToolBar(true);
			toggleBuyButton(false);
			toggleUnlockLabel(false);
			taskPanel.setVisible(true);
			updateCarInfo(index);
		}
		
		updateAttributeBars(index);
		
		// Scroll the carousel so the selected car sits at the center.
		if (index != 0 && index != 7) {
			// delta is how far the chosen thumbnail sits from x 240, and every thumbnail moves by
			// -delta in one 10-unit step. For a thumbnail at x 370, delta is 130 and each item
			// shifts 130 to the left. Cars 0 and 7 skip this, so choosing an end car leaves the
			// row where it is.
			float delta = carItems[index].getX() - 240;
			for (int i = 0; i < carItems.length; i++) {
				EffectPool.getInstance().moveSequenceRelative(carItems[i], new int[]{10}, 
						new float[]{carItems[i].getX(), carItems[i].getY(), carItems[i].getX() - delta, carItems[i].getY()});
			}
		}
	}

	/**
	 * Opens the shop: resets the stage and scroller positions, refreshes the coins and the tool
	 * count, syncs the thumbnail locks from gameData.carUnlocked and selects the saved race car.
	 * carUnlocked must have at most eight entries, since its length bounds the carItems loop.
	 */
	public void show(String showDirection) {
		stage.moveTo(240, 427);
		scene2d.setVisible(true);
		scene3d.setVisible(true);
		carScroller.moveTo(240, 127);
		carScroller.setTouchEnabled(true);
		
		refreshCoins();
		
		// Every back action reads this value, so it has to be set before any of them run.
		this.showDirection = showDirection;
		
		for (int i = 0; i < GameManager.gameData.carUnlocked.length; i++) {
			carItems[i].setLocked(!GameManager.gameData.carUnlocked[i]);
		}
		selectCar(GameManager.saveData.getCarIndex());
		GameManager.onSuspend();
		GameManager.resources.bgMusic.play();
		refreshToolCount();
		Log.e("========!!!!!", this.showDirection);
		
		// The coupon direction opens the purchase panel straight away.
		if (this.showDirection.equalsIgnoreCase("showCoupon40000Coin")) {
			showPurchasePanel();
		} 
		
		// Installed last, so the main callback is active even after showPurchasePanel above
		// swapped in the panel one. Mode then closes the panel, because it is showing.
		Gamepad.setGamepadCallback(gamepadCallback);
	}
	
	/**
	 * Sets the same text that startPurchase and buyCar set directly after changing the coins.
	 */
	public void refreshCoins() {
		this.coinsLabel.setText(String.valueOf(GameManager.saveData.getCoins()));
	}
	
	/**
	 * Hides both scenes, reports onTitleShown to GameManager and stops the music that show
	 * started.
	 */
	public void hide() {
		scene2d.setVisible(false);
		scene3d.setVisible(false);
		GameManager.onTitleShown();
		GameManager.resources.bgMusic.stop();
	}
}
