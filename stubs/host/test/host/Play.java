/*
 * Stands in for the phone and the person holding it: starts the app from its launcher activity
 * (FirstPage) on Robolectric, with the GL device (stubs/gldevice), the gamepad (stubs/cmgame) and
 * the score server (stubs/scoreserver) stand-ins, and plays it from commands read one per line
 * from standard input (stubs/host/play runs it):
 *   wait MS                      draw frames and run the main looper for MS ms
 *   tap X Y                      a touch on the 480x854 game surface, pixels from the top left
 *   drag X1 Y1 X2 Y2 [STEPS]     a touch moved from one point to the other in STEPS moves
 *   key back                     the Back key, to the dialog or screen in front
 *   key home | open              the Home key: the activity in front is paused and stopped and the
 *                                home screen is in front (wait then runs only the main looper);
 *                                open brings the app back as its icon does
 *   pad CODE STATE               a key state from the gamepad (0 down, 1 up) to the game
 *   pad connect STATE            a gamepad connection state (10000 connected, 10001 lost, 10003 failed)
 *   tilt X Y Z                   an accelerometer reading, held until the next one
 *   click TEXT | type TEXT       a button / the text field of the Android screen or dialog in front
 *   show                         what a person would see now: the screen in front; for the game
 *                                each visible layer with its visible sprites (atlas key or text,
 *                                world position with y up, and where to tap it) or its number of
 *                                visible 3D models; texts, buttons and fields of Android screens
 *                                and dialogs; the latest new toast; the music tracks playing or
 *                                paused (raw name, marked when muted) and the sound effects played
 *                                since the last show, as the game hands them to MediaPlayer and SoundPool
 *   quit                         (or end of input) ends the run; lines starting with # are skipped
 * Time stands still between commands. Started activities are brought up as Android would, and the
 * one below comes back when the one in front finishes; an activity of another app (the dialer) is
 * reported on one line and the game stays in front.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cmgame.gamepad.api.Gamepad;
import cn.cmgame.gamepad.api.KeyState;

import com.calvera.engine.framework.GLGameActivity;
import com.calvera.engine.list.CachedList;
import com.calvera.engine.node.Node3D;
import com.calvera.engine.node.Sprite;
import com.calvera.engine.scene.GameScene;
import com.calvera.engine.scene.Scene;
import com.calvera.engine.scene.Scene3D;
import com.calvera.engine.scene.SceneManager;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.engine.scene.sprite.SingleTextureSprite;
import com.calvera.engine.scene.text.TextLabel;
import com.calvera.engine.sound.MusicPlayer;
import com.calvera.engine.sound.SoundManager;
import com.calvera.engine.texture.TextureRegion;
import com.calvera.engine.transform.SpriteParams;
import com.calvera.racing.FirstPage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gldevice.GLDevice;
import scoreserver.ScoreServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLDevice.class)
public class Play {
	private static final int WIDTH = 480, HEIGHT = 854;

	/** The activity stack, front last. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private long lastStep;
	private int toastsSeen;
	/** True while the home screen is in front. */
	private boolean away;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Play.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		ScoreServer server = new ScoreServer();
		server.start(8080);
		GLDevice.install();
		bringUp(new Intent(RuntimeEnvironment.getApplication(), FirstPage.class));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		boolean echo = System.console() == null;
		String line;
		while (!stack.isEmpty() && (line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (echo) {
				System.out.println("> " + line);
			}
			if (line.equals("quit")) {
				break;
			}
			try {
				String[] w = line.split("\\s+");
				run(w, line.substring(w[0].length()).trim());
			} catch (Exception e) {
				System.out.println("error: " + e);
				e.printStackTrace();
			}
			System.out.flush();
		}
		if (stack.isEmpty()) {
			System.out.println("(the app has closed)");
		}
		server.stop();
	}

	private void run(String[] w, String rest) throws Exception {
		if (away && !w[0].matches("wait|show|open|pad|tilt")) {
			throw new IllegalStateException("the home screen is in front; open brings the app back");
		}
		switch (w[0]) {
		case "wait":
			frames(Long.parseLong(w[1]));
			return;
		case "tap":
			touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
			frames(50);
			touch(MotionEvent.ACTION_UP, f(w[1]), f(w[2]));
			break;
		case "drag":
			int steps = w.length > 5 ? Integer.parseInt(w[5]) : 10;
			touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
			for (int i = 1; i <= steps; i++) {
				frames(0);
				touch(MotionEvent.ACTION_MOVE, f(w[1]) + (f(w[3]) - f(w[1])) * i / steps, f(w[2]) + (f(w[4]) - f(w[2])) * i / steps);
			}
			touch(MotionEvent.ACTION_UP, f(w[3]), f(w[4]));
			break;
		case "key":
			if (w[1].equals("home")) {
				// Android also calls onSaveInstanceState on an activity left for the home screen;
				// this sequence never does, so nothing saved there is written here.
				stack.get(stack.size() - 1).userLeaving().pause().stop();
				away = true;
				break;
			}
			if (!w[1].equals("back")) {
				throw new IllegalArgumentException("only: key back, key home");
			}
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				// This constructor leaves the down and event times at 0, unlike a device's key
				// events, which carry the uptime at which they happened.
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (dialog() != null) {
					dialog().dispatchKeyEvent(key);
				} else {
					front().dispatchKeyEvent(key);
				}
			}
			break;
		case "open":
			if (!away) {
				throw new IllegalStateException("the app is in front already");
			}
			away = false;
			stack.get(stack.size() - 1).restart().resume();
			surface();
			break;
		case "pad":
			if (w[1].equals("connect")) {
				Gamepad.connect(Integer.parseInt(w[2]));
			} else {
				Gamepad.send(new KeyState(Integer.parseInt(w[1]), Integer.parseInt(w[2])));
			}
			break;
		case "tilt":
			GLDevice.tilt(f(w[1]), f(w[2]), f(w[3]));
			break;
		case "click":
			View button = find(window(), rest, false);
			if (button == null) {
				throw new IllegalArgumentException("no button \"" + rest + "\" in front");
			}
			// performClick runs the click listener without any touch, so touch listeners on the
			// button, which a finger on a device would reach first, see nothing.
			button.performClick();
			break;
		case "type":
			EditText field = (EditText) find(window(), null, true);
			if (field == null) {
				throw new IllegalArgumentException("no text field in front");
			}
			// The whole text goes in as one change, while typing on a device feeds the field
			// through the input method a character at a time, each a separate change.
			field.setText(rest);
			break;
		case "show":
			show();
			return;
		default:
			throw new IllegalArgumentException("unknown command: " + w[0]);
		}
		frames(0);
	}

	/** Draws frames (only while a GL game is in front, as its view does) and runs the main looper for ms. */
	private void frames(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		if (!away && front() instanceof GLGameActivity) {
			// Time stood still since the last command: the game's frame clock starts again from one frame.
			Field renderer = field(GLGameActivity.class, "renderer");
			Object gameRenderer = renderer.get(front());
			field(gameRenderer.getClass(), "lastFrameTime").setLong(gameRenderer, System.currentTimeMillis() - 17);
		}
		lastStep = System.currentTimeMillis() - 17;
		do {
			if (!away && front() instanceof GLGameActivity) {
				GLDevice.drawFrame();
			} else {
				Thread.sleep(16);
			}
			long now = System.currentTimeMillis();
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastStep));
			lastStep = now;
			follow();
		} while (!stack.isEmpty() && System.currentTimeMillis() < end);
	}

	private void touch(int action, float x, float y) {
		if (!(front() instanceof GLGameActivity) || dialog() != null) {
			throw new IllegalStateException("touches go to the game surface; use click/type on an Android screen or dialog");
		}
		GLDevice.touch(action, x, y);
	}

	/** Brings up started activities and takes down finished ones, as the system would. */
	private void follow() {
		Intent next;
		while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				// Every intent for this app gets a new activity on top: launch flags and launch
				// modes such as singleTop or FLAG_ACTIVITY_CLEAR_TOP, which Android honours, are
				// ignored.
				bringUp(next);
			} else {
				System.out.println("opened by the phone: " + next.getAction() + (next.getData() != null ? " " + next.getData() : ""));
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				if (i == stack.size()) {
					// Android pauses the finishing activity, resumes the one below and only then
					// stops and destroys the finishing one; here it is stopped and destroyed
					// first, and a result set with setResult never reaches onActivityResult of the
					// one below, which Android calls before its onResume.
					c.pause().stop().destroy();
					if (!stack.isEmpty()) {
						stack.get(stack.size() - 1).restart().resume();
						surface();
					}
				} else {
					c.destroy();
				}
			}
		}
	}

	private void bringUp(Intent intent) {
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The order matches Android (pause the one below, set up the new one, stop the one below),
		// but the one below never gets the onSaveInstanceState call Android makes before stopping
		// it.
		stack.add(Robolectric.buildActivity(type, intent).setup());
		if (below != null) {
			below.stop();
		}
		surface();
	}

	/** A game in front gets a (new) GL surface, as its view does each time it is shown. */
	private void surface() {
		if (front() instanceof GLGameActivity) {
			GLDevice.newSurface(WIDTH, HEIGHT);
		}
	}

	private Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private View window() {
		return dialog() != null ? dialog().getWindow().getDecorView() : front().getWindow().getDecorView();
	}

	/** The first visible button with the text, or (field) the first visible text field. */
	private static View find(View v, String text, boolean field) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (field ? v instanceof EditText : v instanceof Button && ((Button) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text, field);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void show() throws Exception {
		Activity front = front();
		if (away) {
			System.out.println("screen home (the app is in the background)");
			heard();
			return;
		}
		System.out.println("screen " + front.getClass().getSimpleName());
		if (front instanceof GLGameActivity) {
			for (Scene layer : layers()) {
				if (layer.isVisible() && layer instanceof GameScene) {
					System.out.println("  layer " + layer.getName());
					sprites(((GameScene) layer).stage, "    ");
				} else if (layer.isVisible() && layer instanceof Scene3D) {
					System.out.println("  layer " + layer.getName() + ": " + models(((Scene3D) layer).getRoot()) + " 3D models");
				}
			}
		}
		views(front.getWindow().getDecorView(), "  ");
		if (dialog() != null) {
			System.out.println("dialog");
			views(dialog().getWindow().getDecorView(), "  ");
		}
		int toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
		if (toasts > toastsSeen) {
			System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
			toastsSeen = toasts;
		}
		heard();
	}

	/**
	 * What a person hears, read from the engine's MediaPlayers and SoundPool: each track playing
	 * (or paused, not rewound), marked when muted, and the effects played since the last call.
	 */
	private static void heard() throws Exception {
		SoundManager sounds = SoundManager.getInstance();
		if (sounds == null) {
			return;
		}
		for (Object track : (List<?>) field(SoundManager.class, "musicTracks").get(sounds)) {
			ShadowMediaPlayer player = Shadow.extract(field(MusicPlayer.class, "player").get(track));
			boolean paused = player.getState() == ShadowMediaPlayer.State.PAUSED && player.getCurrentPositionRaw() > 0;
			if (player.isReallyPlaying() || paused) {
				System.out.println("  music " + raw(player.getSourceResId()) + (paused ? " (paused)" : "")
						+ (player.getLeftVolume() == 0 && player.getRightVolume() == 0 ? " (muted)" : ""));
			}
		}
		ShadowSoundPool pool = Shadow.extract(field(SoundManager.class, "soundPool").get(sounds));
		StringBuilder played = new StringBuilder();
		for (Field id : Class.forName(RuntimeEnvironment.getApplication().getPackageName() + ".R$raw").getFields()) {
			int times = pool.getResourcePlaybacks(id.getInt(null)).size();
			if (times > 0) {
				played.append(played.length() > 0 ? ", " : "").append(id.getName()).append(times > 1 ? " x" + times : "");
			}
		}
		pool.clearPlayed();
		System.out.println("  sounds " + (played.length() > 0 ? played : "none"));
	}

	private static String raw(int id) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}

	@SuppressWarnings("unchecked")
	private static List<Scene> layers() throws Exception {
		return (List<Scene>) field(SceneManager.class, "layers").get(SceneManager.getInstance());
	}

	/** Visible sprites on screen, each with the atlas key of its region and its world position (y up), and texts. */
	private static void sprites(Sprite sprite, String indent) throws Exception {
		if (!sprite.isVisible()) {
			return;
		}
		String what = null;
		if (sprite instanceof SingleTextureSprite && field(SingleTextureSprite.class, "sequence").get(sprite) != null) {
			what = name(((SingleTextureSprite) sprite).getTexture());
		} else if (sprite instanceof TextLabel && field(TextLabel.class, "text").get(sprite) != null) {
			what = "\"" + field(TextLabel.class, "text").get(sprite) + "\"";
		}
		float alpha = ((SpriteParams) field(Sprite.class, "params").get(sprite)).alpha;
		boolean onScreen = sprite.getMaxX() >= 0 && sprite.getMinX() <= WIDTH && sprite.getMaxY() >= 0 && sprite.getMinY() <= HEIGHT;
		if (what != null && onScreen) {
			System.out.printf("%s%s at %.0f,%.0f (tap %.0f %.0f)%s%n", indent, what, sprite.getWorldX(), sprite.getWorldY(),
					sprite.getWorldX(), HEIGHT - sprite.getWorldY(), alpha < 0.995f ? String.format(" alpha %.2f", alpha) : "");
		}
		for (int i = 0; i < sprite.getChildCount(); i++) {
			sprites(sprite.getChild(i), indent);
		}
	}

	/** The region's atlas key, else the drawable its texture is read from. */
	private static String name(TextureRegion region) throws Exception {
		Object texture = field(TextureRegion.class, "texture").get(region);
		return region.name != null ? region.name
				: RuntimeEnvironment.getApplication().getResources().getResourceEntryName(field(texture.getClass(), "resId").getInt(texture));
	}

	/** Visible models in a visible subtree. */
	private static int models(Node3D node) throws Exception {
		if (!node.isVisible()) {
			return 0;
		}
		int count = node instanceof ModelSprite && ((ModelSprite) node).getModel() != null ? 1 : 0;
		for (Object child : ((CachedList<?>) field(Node3D.class, "children").get(node)).getSnapshot()) {
			count += models((Node3D) child);
		}
		return count;
	}

	/** Visible texts, buttons, text fields, images and busy indicators of an Android window. */
	private static void views(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				views(adapter.getView(i, null, (ViewGroup) v), indent);
			}
			return;
		}
		if (v instanceof EditText) {
			System.out.println(indent + "field [" + ((EditText) v).getText() + "]");
		} else if (v instanceof Button) {
			System.out.println(indent + "button <" + ((Button) v).getText() + ">" + (v.isEnabled() ? "" : " (disabled)"));
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + "text \"" + ((TextView) v).getText() + "\"");
		} else if (v instanceof ProgressBar) {
			System.out.println(indent + "busy");
		} else if (v instanceof ImageView) {
			ImageView image = (ImageView) v;
			int id = image.getDrawable() != null ? Shadows.shadowOf(image.getDrawable()).getCreatedFromResId()
					: image.getBackground() != null ? Shadows.shadowOf(image.getBackground()).getCreatedFromResId() : 0;
			if (id > 0 && v.getResources().getResourcePackageName(id).equals(v.getContext().getPackageName())) {
				System.out.println(indent + "image " + v.getResources().getResourceEntryName(id));
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), indent);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}
}
