/*
 * Robolectric tests of PaymentManager's purchase and exit flows. Each callback writes its outcome
 * into result, so the assertion shows which one fired. GameInterface.setPaid switches a purchase
 * between failure and success, and tearDown resets it after every test because it is set through a
 * static call.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.cmgame.billing.api.GameInterface;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

	private Activity activity;
	/**
	 * Stays null when no callback fires, which also makes the assertEquals fail.
	 */
	private String result;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PaymentManager.init(activity);
	}

	@After
	public void tearDown() {
		GameInterface.setPaid(false);
	}

	private void purchase() {
		PaymentManager.getInstance().purchase(activity, ItemType.Resurgence, new PaymentManager.PaymentCallback() {
			public void onSuccess() {
				result = "success";
			}

			public void onFailure(String message) {
				result = "failure";
			}

			public void onCancel() {
				result = "cancel";
			}
		}, true);
	}

	@Test
	public void unpaidPurchaseFailsAndCloses() {
		purchase();
		assertEquals("failure", result);
		// paying is checked after both outcomes, so it must be cleared whether the purchase
		// succeeds or fails.
		assertFalse(PaymentManager.getInstance().paying);
	}

	@Test
	public void paidPurchaseSucceeds() {
		GameInterface.setPaid(true);
		purchase();
		assertEquals("success", result);
		assertFalse(PaymentManager.getInstance().paying);
	}

	private void exitAndPress(int button) {
		PaymentManager.getInstance().exit(activity, new PaymentManager.ExitCallback() {
			public void onSuccess() {
				result = "success";
			}

			public void onFailure() {
				result = "failure";
			}
		});
		// Idling before the click lets the exit dialog be shown; idling after it runs the work the
		// click posted, so the callback has fired before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exitConfirmRunsOnSuccess() {
		exitAndPress(DialogInterface.BUTTON_POSITIVE);
		assertEquals("success", result);
	}

	@Test
	public void exitCancelRunsOnFailure() {
		exitAndPress(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("failure", result);
	}
}
