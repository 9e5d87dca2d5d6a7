/*
 * Runnable with an extra hook for cancellation.
 */
package com.fenvifen.util;

/**
 * Work run by ProgressableTask off the UI thread; onCancel is called on the UI thread when the
 * user cancels the progress dialog.
 */
public interface ProgressableRunnable extends Runnable {
	void onCancel();
}
