// Stands in for the China Mobile gamepad SDK (cn.cmgame.gamepad.api.Gamepad).
// No gamepad here: it keeps the callback and the connection listener the game sets; send() hands the
// callback key states and connect() hands the listener a connection state (10000 connected, 10001 lost, 10003 failed).
package cn.cmgame.gamepad.api;

import android.app.Activity;

public class Gamepad {

	public interface GamepadCallback {
		void onReceiveData(KeyState[] states);
	}

	public interface GamepadConnectionListener {
		void onConnectionState(int state);
	}

	private static GamepadCallback callback;
	private static GamepadConnectionListener connectionListener;

	public static void initGamepad(Activity activity) {
	}

	public static void setJoyStickRadius(int x, int y) {
	}

	public static void setConnectionListener(GamepadConnectionListener listener) {
		connectionListener = listener;
	}

	public static void setGamepadCallback(GamepadCallback gamepadCallback) {
		callback = gamepadCallback;
	}

	/** Test and start hook: hands key states to the callback set last, if any. */
	public static void send(KeyState... states) {
		if (callback != null) {
			callback.onReceiveData(states);
		}
	}

	/** Test and start hook: reports a connection state to the listener set last, if any. */
	public static void connect(int state) {
		if (connectionListener != null) {
			connectionListener.onConnectionState(state);
		}
	}
}
