/*
 * Binds BillingChannel to the cmgame GameInterface and Gamepad APIs as a lazily created singleton.
 * The private constructor initializes the SDK and gamepad once. It also registers a listener that
 * reports connection changes by toast and log, and sets PaymentManager's gamepadSupported flag on
 * connect. After that, pay, exit, showMoreGames and isMusicEnabled forward straight to
 * GameInterface.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.cmgame.gamepad.api.Gamepad;

public class CmgameBilling extends BillingChannel {

    private static CmgameBilling instance = null;

    private CmgameBilling() {
    }

    /**
     * Only the first call's activity and listener are used; later calls return the existing
     * instance and ignore their arguments.
     */
    public static CmgameBilling getInstance(Activity activity, PaymentManager.BillingListener billingListener) {
        if (null == instance) {
            instance = new CmgameBilling(activity, billingListener);
        }
        return instance;
    }

    private CmgameBilling(final Activity act, final PaymentManager.BillingListener billingListener) {
        // Indexed by ItemType code, so Coin_1200000 (0) maps to "008" and Resurgence (3) maps to
        // "001".
        productCodes = new String[]{"008", "007", "006", "001", "009"};

        GameInterface.initializeApp(act);
        Gamepad.initGamepad(act);

        // Set the radius
        Gamepad.setJoyStickRadius(100, 100);

        Gamepad.setConnectionListener(new Gamepad.GamepadConnectionListener() {

            @Override
            public void onConnectionState(int state) {
                if (state == 10000) {
                    // gamepad connected
                    Toast.makeText(act, "手柄自动连接成功", Toast.LENGTH_LONG).show();
                    Log.e("======移动GC SDK=======", "手柄自动连接成功");

                    // Set only on a successful connection; a lost or failed connection leaves the
                    // flag as it was.
                    PaymentManager.getInstance().gamepadSupported = true;
                } else if (state == 10003) {
                    // gamepad connection failed
                    Toast.makeText(act, "手柄自动连接失败", Toast.LENGTH_LONG).show();
                    Log.e("======移动GC SDK=======", "手柄自动连接失败");
                } else if (state == 10001) {
                    // gamepad connection lost
                    Toast.makeText(act, "手柄连接丢失", Toast.LENGTH_LONG).show();
                    Log.e("======移动GC SDK=======", "手柄连接丢失");
                }
            }
        });
    }

    @Override
    public void pay(Context context, ItemType item, PaymentManager.BillingListener listener, boolean jdMusicEnabled) {
        // An item whose code falls outside productCodes passes a null product code here.
        GameInterface.doBilling(context, true, jdMusicEnabled,
                getProductCode(item), null, listener);
    }

    @Override
    public void exit(Context context, PaymentManager.ExitListener listener) {
        GameInterface.exit(context, listener);
    }

    @Override
    public void showMoreGames(Context context) {
        GameInterface.viewMoreGames(context);
    }

    @Override
    public boolean isMusicEnabled() {
        return GameInterface.isMusicEnabled();
    }
}
