/*
 * Purchasable items, each carrying the index used to look up its channel product code.
 */
package app.billing;

public enum ItemType {
	Coin_1200000(0), Coin_500000(1), Coin_200000(2), Resurgence(3), Coin_coupon_40000(
			4);

	private int code = 0;

	ItemType(int value) {
		code = value;
	}

	public int getCode() {
		return code;
	}
}
