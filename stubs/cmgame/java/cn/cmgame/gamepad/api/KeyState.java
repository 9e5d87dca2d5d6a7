// Stands in for the China Mobile gamepad SDK (cn.cmgame.gamepad.api.KeyState):
// an Android KeyEvent key code and its state, 0 = down, 1 = up.
package cn.cmgame.gamepad.api;

public class KeyState {
	private final int keyCode;
	private final int keyState;

	public KeyState(int keyCode, int keyState) {
		this.keyCode = keyCode;
		this.keyState = keyState;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int getKeyState() {
		return keyState;
	}
}
