// Stands in for the China Mobile game billing SDK (cn.cmgame.billing.api.GameInterface).
// No billing service here: every purchase answers FAILED unless a test calls setPaid(true); the exit
// confirmation and the more-games screen are plain dialogs.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class GameInterface {

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	private static boolean paid;

	/** Test hook: makes every later purchase answer SUCCESS (true) or FAILED (false). */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void initializeApp(Activity activity) {
	}

	public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex, String cpParam,
			IPayCallback callback) {
		callback.onResult(paid ? BillingResult.SUCCESS : BillingResult.FAILED, billingIndex, null);
	}

	/** Asks on the main thread whether to leave, with a confirm and a cancel button. */
	public static void exit(final Context context, final GameExitCallback callback) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setMessage("Exit?").setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.onConfirmExit();
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.onCancelExit();
							}
						}).show();
			}
		});
	}

	/** Stands for the SDK's more-games screen: a plain dialog on the main thread that one button closes. */
	public static void viewMoreGames(final Context context) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setMessage("More games: the billing SDK's more-games screen would show here.")
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	public static boolean isMusicEnabled() {
		return true;
	}
}
