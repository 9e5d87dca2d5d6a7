/*
 * Draws a circular main menu: six outer buttons and six inner ring markers sit on a circle around
 * the menu sprite's position, and dragging on the ring band rotates the whole sprite about its
 * center. Tapping an outer button calls confirmButton. It highlights that button and its inner
 * marker, starts a 320 ms rotation that turns the button toward a fixed target point, and opens
 * the matching destination when that effect is recycled. The pressed and rotating flags are shared
 * by the touch filter, the selection code and a per-frame updatable. While pressed is set, that
 * updatable snaps buttons passing through a narrow angle band back to 48-degree spacing.
 * innerButtons and outerButtons are parallel lists: index i in both names the same slot.
 */
package com.calvera.racing.gamepad;

import app.billing.PaymentManager;

import com.calvera.engine.effects.EffectPool;
import com.calvera.engine.effects.PoolItem;
import com.calvera.engine.input.Updatable;
import com.calvera.engine.input.gesture.PointerListener;
import com.calvera.engine.input.gesture.TouchFilter;
import com.calvera.engine.touch.PointerInput;
import com.calvera.engine.node.Stage;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.texture.TextureRegion;
import com.calvera.engine.geometry.GeometryUtils;
import com.calvera.racing.RacingCarActivity;
import com.calvera.racing.config.ActionButton;
import com.calvera.racing.config.GameManager;

import java.util.ArrayList;

class MainMenu extends SingleTextureSprite {

	/**
	 * Receives the tapped outer button and its index in outerButtons.
	 */
	public static interface MenuButtonListener {
		void onSelect(MenuButton menuButton, final int index);
	}

	public static class MenuButton extends SingleTextureSprite {
		private TextureRegion normalTexture;
		private TextureRegion selectedTexture;
		/**
		 * Null for buttons built with the two-argument constructor, so select and deselect check
		 * it before use.
		 */
		private SingleTextureSprite ringSprite;

		public MenuButton(TextureRegion normal, TextureRegion selected) {
			super(normal);
			this.normalTexture = normal;
			this.selectedTexture = selected;
		}

		public MenuButton(TextureRegion normal, TextureRegion selected,
				TextureRegion ringTexture) {
			super(normal);
			this.normalTexture = normal;
			this.selectedTexture = selected;

			ringSprite = new SingleTextureSprite(ringTexture);
			this.addChild(ringSprite);

			// The ring starts hidden and is only shown while the button is selected.
			ringSprite.setVisible(false);
		}

		public void select() {
			this.setTexture(this.selectedTexture);
			if (ringSprite != null) {
				ringSprite.setVisible(true);
				// Spins the visible ring by -2 degrees on every update of the ring sprite.
				ringSprite.addUpdatable(new Updatable() {
					@Override
					public void update() {
						ringSprite.rotateBy(-2.f);
					}
				});
			}
		}

		public void deselect() {
			this.setTexture(this.normalTexture);
			if (ringSprite != null) {
				ringSprite.setVisible(false);
			}
		}
	}

	private ArrayList<MenuButton> innerButtons;
	public ArrayList<MenuButton> outerButtons;
	/**
	 * Set on a touch press inside the ring band and on any button tap; cleared on a press outside
	 * the band or when the selection effect is recycled. Gates the snapping updatable.
	 */
	private boolean pressed = false;
	private float rotationAngle;
	/**
	 * Index into both lists of the highlighted slot; confirmButton's callback switches on it.
	 */
	public int selectedIndex;
	/**
	 * Direction flag that picks the snapping branch. It is true when the last drag step lowered
	 * the touch angle, or when the selection angle was positive.
	 */
	private boolean rotating;
	private MenuButtonListener selectionListener;
	/**
	 * Fixed point the selected button is turned toward, computed once in the constructor after
	 * layout.
	 */
	private final float targetX;
	private final float targetY;

	/**
	 * 游戏菜单
	 * 
	 * @param stage
	 */
	public MainMenu(Stage stage) {
		super(GameManager.resources.getLayout("main_circle"));

		innerButtons = new ArrayList<MenuButton>();
		outerButtons = new ArrayList<MenuButton>();

		// One inner marker per outer button; each carries the ring texture, so the selected marker
		// shows a spinning ring.
		addButton(new MenuButton(GameManager.resources.getLayout("smallcircle"),
				GameManager.resources.getLayout("smallcircle_selected"),
				GameManager.resources.getLayout("nei-huan")), innerButtons);
		addButton(new MenuButton(GameManager.resources.getLayout("smallcircle"),
				GameManager.resources.getLayout("smallcircle_selected"),
				GameManager.resources.getLayout("nei-huan")), innerButtons);
		addButton(new MenuButton(GameManager.resources.getLayout("smallcircle"),
				GameManager.resources.getLayout("smallcircle_selected"),
				GameManager.resources.getLayout("nei-huan")), innerButtons);
		addButton(new MenuButton(GameManager.resources.getLayout("smallcircle"),
				GameManager.resources.getLayout("smallcircle_selected"),
				GameManager.resources.getLayout("nei-huan")), innerButtons);
		addButton(new MenuButton(GameManager.resources.getLayout("smallcircle"),
				GameManager.resources.getLayout("smallcircle_selected"),
				GameManager.resources.getLayout("nei-huan")), innerButtons);
		addButton(new MenuButton(GameManager.resources.getLayout("smallcircle"),
				GameManager.resources.getLayout("smallcircle_selected"),
				GameManager.resources.getLayout("nei-huan")), innerButtons);

		// The order of these six buttons fixes their indices, and those indices are the cases in
		// confirmButton's switch.
		addButton(new MenuButton(GameManager.resources.getLayout("main_buttonachiv_blue"),
				GameManager.resources.getLayout("main_subtitle_achiv")), outerButtons);
		addButton(new MenuButton(GameManager.resources.getLayout("main_buttonhelp_blue"),
				GameManager.resources.getLayout("main_subtitle_help")), outerButtons);
		addButton(new MenuButton(
				GameManager.resources.getLayout("main_buttongamebox_blue"),
				GameManager.resources.getLayout("main_subtitle_gamebox")), outerButtons);
		// Shop: 商店
		addButton(new MenuButton(GameManager.resources.getLayout("main_buttoncar_blue"),
				GameManager.resources.getLayout("main_subtitle_shop")), outerButtons);
		// More Games: 更多游戏
		addButton(new MenuButton(
				GameManager.resources.getLayout("main_buttonmoregame_blue"),
				GameManager.resources.getLayout("main_subtitle_moregame")), outerButtons);
		// Setting: 设置
		addButton(new MenuButton(GameManager.resources.getLayout("main_buttonsetting_bule"),
				GameManager.resources.getLayout("main_subtitle_setting")), outerButtons);

		// With offset -30 and 48-degree steps, slots sit at -30, 18, 66, 114, 162 and 210 degrees,
		// and slot 3 at 114 starts selected. Laying out both rings with the same offset keeps slot
		// i of each at the same angle.
		rotationAngle = -30;
		selectedIndex = 3;

		// layout buttons
		layoutRing(rotationAngle, innerButtons, selectedIndex);
		layoutRing(rotationAngle, outerButtons, selectedIndex);

		// Read after layoutRing so the target is the initially selected button's center shifted by
		// (320, 90).
		targetX = outerButtons.get(selectedIndex).getX() + 320;
		targetY = outerButtons.get(selectedIndex).getY() + 90;

		// Turns on per-frame updates for this sprite, which the snapping updatable added below
		// depends on.
		setUpdateEnabled(true);

		for (int i = 0; i < outerButtons.size(); i++) {
			// A final copy of i, so each listener confirms its own index rather than the loop's
			// last value.
			final int buttonIndex = i;
			outerButtons.get(i).setPointerListener(new PointerListener() {

				@Override
				public void onPoint(float localX, float localY) {
					// Set before confirmButton so the snapping pass runs while the selection
					// rotation plays.
					pressed = true;
					confirmButton(buttonIndex);
					if (selectionListener != null) {
						selectionListener.onSelect(
								outerButtons.get(buttonIndex), buttonIndex);
					}
					GameManager.resources.clickSound.play();
				}
			});
		}

		addUpdatable(new Updatable() {

			// Polar angle of each outer button about the menu center, recomputed each frame. The
			// size 6 and the modulo-6 neighbour indices assume exactly six buttons.
			private float[] angles = new float[6];

			@Override
			public void update() {
				if (pressed) {
					if (rotating) {
						// turn clockwise

						for (int i = 0; i < outerButtons.size(); i++) {
							MenuButton mb = outerButtons.get(i);
							float centerX = getX();
							float centerY = getY();

							angles[i] = (float) (Math.atan2(mb.getY()
									- centerY, mb.getX() - centerX) * 180 / Math.PI);
						}
						for (int i = 0; i < angles.length; i++) {
							// adjust each buttons' angle
							// iterate over all buttons and clear deviation

							if (angles[i] > -120 && angles[i] < -60) {
								// Previous index with wraparound: i = 0 gives 5.
								int prev = (i + 5) % 6;
								float dangle = angles[i] - (angles[prev] + 48);
								outerButtons.get(i).rotateAround(-normalizeAngle(dangle),
										getX(), getY());
								innerButtons.get(i).rotateAround(-normalizeAngle(dangle),
										getX(), getY());

							}
						}
					} else {
						// turn anti-clockwise
						for (int i = 0; i < outerButtons.size(); i++) {
							MenuButton mb = outerButtons.get(i);
							float centerX = getX();
							float centerY = getY();

							angles[i] = (float) (Math.atan2(mb.getY()
									- centerY, mb.getX() - centerX) * 180 / Math.PI);
						}
						for (int i = 0; i < angles.length; i++) {
							// adjust each buttons' angle
							// iterate over all buttons and clear deviation

							if (angles[i] > -110 && angles[i] < -30) {
								int next = (i + 1) % 6;
								float dangle = angles[next] - 48 - angles[i];
								outerButtons.get(i).rotateAround(dangle, getX(), getY());

								innerButtons.get(i).rotateAround(dangle, getX(), getY());

							}
						}
					}
				}
			}
		});

		// The play button hides the menu and shows the shop directly, without the selection
		// rotation that confirmButton plays.
		SingleTextureSprite playButton = new ActionButton(
				GameManager.resources.getLayout("main_play"));
		addChild(playButton);

		playButton.setPointerListener(new PointerListener() {
			@Override
			public void onPoint(float localX, float localY) {
				GameManager.scenes.hideMenu();
				GameManager.scenes.shopScene.show("menu");
				GameManager.resources.clickSound.play();
			}
		});
		/**
		 * responds to touch events.
		 */
		addTouchFilter(new TouchFilter() {
			// True only while the current gesture began inside the ring band; moves are ignored
			// otherwise.
			private boolean armed = false;
			private float lastDegree = 0.f;

			@Override
			public boolean accept(PointerInput input) {
				float x = input.getX();
				float y = input.getY();

				float cx = getX();
				float cy = getY();

				float dist = GeometryUtils.distance(x, y, cx, cy);

				// radial angle
				float degree = (float) (Math.atan2(y - cy, x - cx) * 180 / Math.PI);

				// Action 0 arms or disarms based on distance, and action 2 rotates while armed.
				// Other actions only refresh lastDegree.
				switch (input.getAction()) {
				case 0: {
					// only touches on the ring rotate the menu
					if (dist > 70 && dist < 160) {
						armed = true;
						pressed = true;
					} else {
						pressed = false;
						armed = false;
					}
				}
					break;
				case 2: {
					if (armed) {
						// The menu turns by the per-event angle change. Example: from 30 to 25
						// degrees it rotates by -5 and sets rotating to true.
						float sign = degree - lastDegree;

						rotating = sign < 0 ? true : false;
						rotateAround(degree - lastDegree, getX(), getY());
					}
				}
					break;
				default:
					break;
				}

				// Refreshed after every event, including the press, so the first move measures
				// from the press angle.
				lastDegree = degree;

				// no interception at all.
				return false;
			}
		});
	}

	/**
	 * Attaching the button as a child means it moves and rotates with the menu sprite.
	 */
	private void addButton(MenuButton button, ArrayList<MenuButton> ring) {

		ring.add(button);
		addChild(button);
	}

	/**
	 * Signed angle from the source point to the target point about the center. Both are taken with
	 * atan2 in degrees and the difference is passed through normalizeAngle. Example: source at 90
	 * and target at 0 gives -90.
	 */
	private float angleBetween(float sx, float sy, float tx, float ty,
			float centerX, float centerY) {
		float a1 = (float) (Math.atan2(sy - centerY, sx
				- centerX)
				* 180 / Math.PI);

		float a2 = (float) (Math.atan2(ty - centerY, tx
				- centerX)
				* 180 / Math.PI);

		return normalizeAngle(a2 - a1);
	}

	public void selectButton(int buttonIndex) {
		// Ignored while any effect is still running, so highlight and selectedIndex change at most
		// once per animation.
		if (getEffect() == null) {
			// Deselecting first means choosing the current index again just reselects it.
			outerButtons.get(selectedIndex).deselect();
			innerButtons.get(selectedIndex).deselect();

			MenuButton selectedButton = outerButtons.get(buttonIndex);
			MenuButton inner = innerButtons.get(buttonIndex);
			inner.select();
			selectedButton.select();

			float x = selectedButton.getX();
			float y = selectedButton.getY();

			// The rotation runs from 0 to -angle, which is the signed angle from the button to the
			// target, over 320 ms.
			float angle = -angleBetween(x, y, targetX, targetY, getX(), getY());

			// re-position buttons
			pressed = true;
			EffectPool.getInstance().rotateSequenceRelative(this, new int[] { 320 }, getX(),
					getY(), new float[] { 0, -angle });

			selectedIndex = buttonIndex;
			rotating = angle > 0 ? true : false;

			GameManager.resources.chainSound.play();
		}
	}

	/**
	 * The switch reads selectedIndex, not buttonIndex. If selectButton was ignored because an
	 * effect was running, the earlier selection's destination opens.
	 */
	public void confirmButton(int buttonIndex) {

		selectButton(buttonIndex);

		setEffectCallback(new PoolItem() {
			@Override
			public void recycle() {
				// Clearing pressed stops the snapping pass once the rotation has ended.
				pressed = false;

				switch (selectedIndex) {
				case 0: {
					GameManager.scenes.hideMenu();
					GameManager.scenes.achievementScene.enter("menu");
				}
					break;
				case 1: {
					GameManager.scenes.aboutScene
							.bindGamepad(GameManager.scenes.menuScene.uiScene.stage);
				}
					break;
				case 2: {
					GameManager.openHighScore();
				}
					break;
				case 3: {
					GameManager.scenes.hideMenu();
					GameManager.scenes.shopScene
							.show("menu");
					GameManager.resources.clickSound.play();
				}
					break;
				case 4: {
					PaymentManager.getInstance().viewMoreGames(
							RacingCarActivity.instance);
				}
					break;
				case 5: {
					GameManager.setOverlay(GameManager.scenes.menuScene.uiScene.stage);
				}
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Places items on a circle of radius 130 around the menu position, 48 degrees apart, so six
	 * items span 240 degrees plus one step. Example: i = 0 at -30 degrees lands at about (+112.6,
	 * -65) from the center. The given index is then selected.
	 */
	public void layoutRing(float angleOffset, ArrayList<MenuButton> ring,
			int selectedIndex) {
		float cx = getX();
		float cy = getY();
		float angle = angleOffset;
		for (int i = 0; i < ring.size(); i++) {
			float dx = (float) (Math.cos(toRadians(angle)) * 130);
			float dy = (float) (Math.sin(toRadians(angle)) * 130);
			ring.get(i).setCenter(dx + cx, dy + cy);
			angle += 48;
		}
		ring.get(selectedIndex).select();
	}

	/**
	 * For inputs of -360 or more the result lies in [-180, 180]. Examples: 270 gives -90, -200
	 * gives 160, and 400 gives 40.
	 */
	private float normalizeAngle(float degree) {
		if (degree < -360) {
			degree += (int) (Math.abs(degree) / 360);
		}
		if (degree < -180) {
			degree += 360;
		}
		if (degree > 360) {
			degree %= 360;
		}

		if (degree > 180)
			degree -= 360;

		return degree;
	}

	private float toRadians(float degree) {
		return (float) (Math.PI * degree / 180);
	}
}
