// Stands in for the China Mobile game billing SDK (cn.cmgame.billing.api): result codes of doBilling.
package cn.cmgame.billing.api;

public class BillingResult {
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	public static final int CANCELLED = 3;
}
