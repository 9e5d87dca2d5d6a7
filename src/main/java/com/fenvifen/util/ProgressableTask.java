/*
 * Runs a ProgressableRunnable on a fresh thread behind a progress dialog built from the stored
 * context and resource ids. start() shows the dialog and makes a Handler on the calling thread,
 * then the worker thread posts the dismissal back through that Handler.
 */
package com.fenvifen.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * Shows a progress dialog while the task runs on its own thread; the dialog is dismissed on the UI
 * thread once run() returns. Cancelling only tells the task through onCancel, the thread is not
 * stopped. Title, message and cancel button are string resource ids.
 */
public class ProgressableTask {
	private Context context;
	private ProgressableRunnable task;
	private int title;
	private int message;
	private int cancel;

	public ProgressableTask(Context context, ProgressableRunnable task, int title, int message, int cancel) {
		this.context = context;
		this.task = task;
		this.title = title;
		this.message = message;
		this.cancel = cancel;
	}

	/**
	 * Must be called on the UI thread.
	 */
	public void start() {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(context.getString(message));
		// The Cancel button and a back-press cancel both reach onCancel; the button also closes
		// the dialog, and neither path stops the worker thread.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				task.onCancel();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				task.onCancel();
			}
		});
		dialog.show();

		// new Handler() binds to the calling thread's looper, so calling start() on a thread
		// without one throws here.
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				try {
					task.run();
				} finally {
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
						}
					});
				}
			}
		}.start();
	}
}
