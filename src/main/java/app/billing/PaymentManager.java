/*
 * Sends purchases, the exit prompt and the more-games screen through one static BillingChannel,
 * and turns the SDK's replies into the game's own callbacks. init must run first, because every
 * other call uses the channel it stores. purchase raises paying, and the SDK's result lowers it
 * again before the game's callback runs. The singleton holds only the two flags, so every instance
 * works through the same channel.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import cn.cmgame.billing.api.BillingResult;
import cn.cmgame.billing.api.GameInterface;

/**
 * The game's one door to billing: purchases, the exit confirmation and more games all go through
 * the channel made in init, and the SDK's answers are turned into the game's callbacks.
 */
public class PaymentManager {

	public enum Operator {
		kMOBILE_OPERATOR_CMCC_GC
	}

	public interface PaymentCallback {
		void onSuccess();

		void onFailure(String message);

		void onCancel();
	}

	public interface ExitCallback {
		void onSuccess();

		void onFailure();
	}

	public interface BillingListener extends GameInterface.IPayCallback {
	}

	public interface ExitListener extends GameInterface.GameExitCallback {
	}

	private static PaymentManager instance = null;
	/**
	 * Null until init, and replaced by each later init.
	 */
	private static BillingChannel channel;

	/** True while a purchase is open. */
	public boolean paying = false;
	/** Only decides whether gamepad hints are shown; set when a gamepad connects. */
	public boolean gamepadSupported = false;

	public static PaymentManager getInstance() {
		if (null == instance) {
			instance = new PaymentManager();
		}
		return instance;
	}

	public static void init(Activity activity) {
		channel = CmgameBilling.getInstance(activity, null);
	}

	public static Operator getOperator() {
		return Operator.kMOBILE_OPERATOR_CMCC_GC;
	}

	public static BillingChannel getConfig() {
		return channel;
	}

	/**
	 * musicEnabled is only handed on to the channel, and each result reaches exactly one of the
	 * callback's three methods.
	 */
	public void purchase(Activity activity, ItemType item, final PaymentCallback callback, boolean musicEnabled) {
		paying = true;
		channel.pay(activity, item, new BillingListener() {
			@Override
			public void onResult(int resultCode, String billingIndex, Object obj) {
				// Cleared before the callback runs, so a callback that starts another purchase
				// still leaves paying true.
				paying = false;
				if (resultCode == BillingResult.SUCCESS) {
					callback.onSuccess();
				} else if (resultCode == BillingResult.FAILED) {
					// String.valueOf turns a null obj into "null", so the message passed on is
					// never null.
					callback.onFailure(String.valueOf(obj));
				} else {
					// Any code other than SUCCESS and FAILED counts as a cancel.
					callback.onCancel();
				}
			}
		}, musicEnabled);
	}

	public void exit(Context context, final ExitCallback callback) {
		channel.exit(context, new ExitListener() {
			@Override
			public void onConfirmExit() {
				callback.onSuccess();
			}

			@Override
			public void onCancelExit() {
				callback.onFailure();
			}
		});
	}

	public void viewMoreGames(Context context) {
		channel.showMoreGames(context);
	}

	public boolean isExchangeMode() {
		return false;
	}

	public boolean isSubscribed() {
		return false;
	}
}
