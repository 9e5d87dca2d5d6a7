/*
 * Builds a hidden overlay that lists one card per achievement id in a vertical scroll view. Each
 * card shows an icon, a description, progress text, the reward amount and a claim button. enter()
 * records the screen to return to, shows the overlay, rewrites every card from current achievement
 * state and takes over the gamepad. Claiming a reward adds coins, marks the reward claimed and
 * plays a five-frame coin animation at the button. goBack() hides the overlay and hands control to
 * the screen name that enter() stored.
 */
package com.calvera.racing.gamepad;

import android.view.KeyEvent;

import cn.cmgame.gamepad.api.Gamepad;
import cn.cmgame.gamepad.api.KeyState;

import com.calvera.engine.input.Updatable;
import com.calvera.engine.input.gesture.Condition;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.engine.scene.GameScene;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.scene.text.TextLabel;
import com.calvera.engine.scroll.ScrollView;
import com.calvera.engine.timing.FrameClock;
import com.calvera.racing.achievement.Achievement;
import com.calvera.racing.config.GameManager;

public class AchievementScene {
	public final GameScene scene;

	private ScrollView layer;
	/**
	 * Cards are kept in the same order as achievementIds, which refreshAchievements relies on to
	 * pair each card with its achievement and target.
	 */
	private SingleTextureSprite[] achievementItems;
	public final SingleTextureSprite coinSprite;
	
	/**
	 * coinFrame is the suffix of the next coin texture to show, and elapsed is the time since the
	 * last step; onAchievementTap resets both to restart the animation.
	 */
	private int coinFrame = 1;
	private int elapsed = 0;
	/**
	 * Name of the screen to return to, set by enter() and read by goBack().
	 */
	private String returnTo = null;
	public AchievementScene() {
		scene = SceneManager.getInstance().addOverlay("achievement_scene");
		scene.setVisible(false);
		buildLayout();
		
		// Whenever the stage condition is checked, the overlay leaves through goBack() and reports
		// the condition as met.
		scene.stage.setCondition(new Condition() {
			
			@Override
			public boolean check() {
				goBack();
				return true;
			}
		});
		
		coinSprite = new SingleTextureSprite();
		coinSprite.setVisible(false);
		coinSprite.addUpdatable(new Updatable() {
			
			@Override
			public void update() {
				// step the coin animation every 96 ms until the last frame
				if(elapsed > 2*48){
					// Frames run from coin1 to coin5; once coin5 is set the counter reaches 6 and
					// the sprite is hidden.
					coinSprite.setTexture(GameManager.resources.getLayout("coin"+coinFrame));
					coinFrame++;
					if(coinFrame == 6){
						coinSprite.setVisible(false);
					}
					elapsed = 0;
				} 
				// Time is added after the check, so a step needs more than 96 ms to accumulate
				// since the last reset.
				elapsed += FrameClock.getFrameTime();
			}
		});
		scene.stage.addChild(coinSprite);
	}
	
	private void onAchievementTap(float x, float y) {
		elapsed = 0;
		coinFrame = 1;
		coinSprite.setCenter(x, y);
		coinSprite.setVisible(true);
		
	}

	private void buildLayout() {
		layer = new ScrollView();
		layer.setVertical(true);
		layer.setSize(480, 800);
		achievementItems = new SingleTextureSprite[GameManager.gameData.achievementIds.length];
		String keys[] = GameManager.gameData.achievementIds;
		for(int i = 0; i< achievementItems.length;i++){
			achievementItems[i] = createAchievementItem(keys[i]);
			layer.addContent(achievementItems[i]);
			// Cards are spaced 180 apart going down: card 0 at y 300, card 1 at 120, card 2 at
			// -60, and so on.
			achievementItems[i].setLocalPosition(3, 300 - (i*180));
		}
		
		scene.addListener(layer);
		layer.setCenter(240, 427);
	}
	
	private SingleTextureSprite createAchievementItem(final String key) {
		SingleTextureSprite back = new SingleTextureSprite(GameManager.resources.getLayout("achiv_back"));
		final SingleTextureSprite icon = new SingleTextureSprite(GameManager.resources.getLayout(key));
		
		SingleTextureSprite des = new SingleTextureSprite(GameManager.resources.getLayout(key.replaceFirst("ac_", "des_")));
		
		// Glyph textures map one to one onto the characters of the second argument, so "/" draws
		// the xiegan texture; "00/00" stays until the first refresh.
		TextLabel value = new TextLabel(GameManager.resources.getLayouts("num0","num1","num2","num3","num4","num5","num6","num7","num8","num9", "xiegan"), "0123456789/");
		value.setText("00/00");
		value.setAlignment(1);
		value.setScale(0.8F);
		
		back.addChild(icon);
		back.setTouchEnabled(true);
		
		// Here 'c' maps to the small coin texture, so text such as "c50" draws a coin icon
		// followed by 5 and 0.
		TextLabel coinlabel = new TextLabel(GameManager.resources.getLayouts("small_coin", "num0","num1","num2","num3","num4","num5","num6","num7","num8","num9"), "c0123456789");
		coinlabel.setAlignment(3);
		
		back.addChild(coinlabel);
		
		coinlabel.setColor(249F/255, 179F/255, 5F/255, 1f);
		SingleTextureSprite gou = new SingleTextureSprite(GameManager.resources.getLayout("achiv_comp"));
		back.addChild(gou);
		
		// The button starts dark and untouchable; refreshAchievements lights and enables it only
		// for an achievement that is reached but not yet claimed.
		final SingleTextureSprite rewardBtn = new SingleTextureSprite(GameManager.resources.getLayout("achiv_rewards_dark"));
		back.addChild(rewardBtn);
		
		back.addChild(des);
		
		rewardBtn.setLocalPosition(130, -52);
		rewardBtn.setTouchEnabled(false);
		gou.setLocalPosition(156 , 2);
		coinlabel.setLocalPosition(205, 50);
		icon.setLocalPosition(-icon.getLeft() + back.getLeft()+ 10, 47);
		des.setLeftTop(icon.getLeft(), icon.getBottom()-10);
		coinlabel.setText("c0");
		back.addChild(value);
		value.setLocalPosition(-205, -55);
		
		// The key is captured per card, so each button claims only its own achievement's reward.
		rewardBtn.addTouchListener(new PointerListener() {
			
			@Override
			public void onPoint(float x, float y) {
				Achievement ac = GameManager.achievements.get(key);
				GameManager.saveData.addCoins(ac.rewardAmount);
				rewardBtn.setVisible(false);
				ac.setRewardsClaimed(true);
				// The coin animation starts at the button's center.
				onAchievementTap(rewardBtn.getCenterX(), rewardBtn.getCenterY());
				GameManager.resources.getCoinsSound.play();
			}
		});
		
		return back;
	}

	private void refreshAchievements() {
		String keys[] = GameManager.gameData.achievementIds;
		int tatals[] = GameManager.gameData.achievementTargets;
		for(int i = 0; i< achievementItems.length;i++){
			Achievement ac = GameManager.achievements.get(keys[i]);
			
			// children: icon, coin label, completed mark, reward button, description, progress label
			SingleTextureSprite back = (SingleTextureSprite) achievementItems[i].getChild(2);
			SingleTextureSprite rewardBtn =  (SingleTextureSprite) achievementItems[i].getChild(3);
			TextLabel coinLabel = (TextLabel) achievementItems[i].getChild(1);
			TextLabel des = (TextLabel) achievementItems[i].getChild(achievementItems[i].getChildCount()-1);
			int rewards = ac.rewardAmount;
			// A reached achievement shows its completed mark and a full count, so a target of 10
			// gives "10/10" in green. The reward button stays lit and touchable until the reward
			// is claimed; after that both the button and the coin label are hidden.
			if(ac.isReached()){
				back.setVisible(true);
				if(ac.isRewardsClaimed()){
					rewardBtn.setVisible(false);
					coinLabel.setVisible(false);
				}else{
					rewardBtn.setVisible(true);
					rewardBtn.setTouchEnabled(true);
					rewardBtn.setTexture(GameManager.resources.getLayout("achiv_rewards_light"));
					coinLabel.setVisible(true);
					coinLabel.setText("c"+rewards);
				}
				
				des.setText(tatals[i] + "/" + tatals[i]);
				
				des.setColor(20F/255, 229F/255, 4F/255, 1f);
			}else{
				back.setVisible(false);
				rewardBtn.setVisible(true);
				rewardBtn.setTouchEnabled(false);
				rewardBtn.setTexture(GameManager.resources.getLayout("achiv_rewards_dark"));
				coinLabel.setVisible(true);
				coinLabel.setText("c"+rewards);
				des.setColor(1f, 1f, 1f, 1f);
				des.setText(ac.getProgress() +"/"+tatals[i]);
			}
		}
	}

	/**
	 * The cards are rewritten on every entry, so they reflect progress and claims made since the
	 * last visit.
	 */
	public void enter(String lastScene) {
		this.returnTo = lastScene;
		scene.setVisible(true);
		layer.setScrollEnabled(true);
		refreshAchievements();
		
		// Installs this screen's own gamepad callback; MenuScene.show sets the menu's callback
		// again when the menu returns.
		Gamepad.setGamepadCallback(new Gamepad.GamepadCallback() {
			
			@Override
			public void onReceiveData(KeyState[] state) {
				for (KeyState keyState : state) {
					switch (keyState.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_UP:
						// Scrolling happens on key state 0; up moves the view by 100 and down by
						// -100.
						if (keyState.getKeyState() == 0) {
							layer.scrollBy(0, keyState.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ? 100 : -100);
						}
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						if (keyState.getKeyState() == 0) {
							layer.scrollBy(0, keyState.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ? 100 : -100);
						}
						break;
						
					default:
						// Any other key in state 1 leaves the screen.
						if (keyState.getKeyState() == 1) {
							goBack();
						}
						break;
					}
				}
				
			}
		});
	}

	/**
	 * "end" resumes the game scene and shows resultScreen, and "menu" shows the menu. Any other value
	 * only hides this overlay.
	 */
	private void goBack() {
		scene.setVisible(false);
		if(returnTo.equalsIgnoreCase("end")){
			GameManager.scenes.gameScene.resume();
			GameManager.scenes.resultScreen.show();
		}else if(returnTo.equalsIgnoreCase("menu")){
			GameManager.scenes.menuScene.show();
		}
	}

}
