/*
 * Callback with no arguments and no result.
 */
package com.fenvifen.util;

/**
 * Run by DialogHelper when the dialog button it is bound to is pressed.
 */
public interface DialogAction {
	void doAction();
}
