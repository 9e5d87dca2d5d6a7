/*
 * Abstract payment channel whose subclasses fill productCodes and implement payment, exit, music
 * and more-games calls through their own SDK.
 */
package app.billing;

import android.content.Context;

public abstract class BillingChannel {
	protected String[] productCodes;

	public abstract void pay(Context context, ItemType item, PaymentManager.BillingListener listener, boolean jdMusicEnabled);

	public abstract boolean isMusicEnabled();

	/**
	 * An out-of-range code gives null, and productCodes must be assigned first or the length check
	 * throws NullPointerException.
	 */
	protected String getProductCode(ItemType item) {
		int index = item.getCode();
		if (index >= 0 && index < productCodes.length) {
			return productCodes[index];
		}
		return null;
	}
	
	public abstract void exit(Context context, PaymentManager.ExitListener listener);

	public abstract void showMoreGames(Context context);
	

}
