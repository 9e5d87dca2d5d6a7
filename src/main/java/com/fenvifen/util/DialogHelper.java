/*
 * Builds and immediately shows Android AlertDialogs that have a positive button and an optional
 * neutral button, each optionally bound to a DialogAction callback. The many overloads turn
 * resource ids into text and fill in defaults, then hand off to one of two builders:
 * show2ButtonDialog(CharSequence, ...) or showButtonDialog(String, String, ...). showInfoDialog
 * and showWebViewDialog build their own content views instead of a plain message. A null
 * DialogAction leaves that button as a plain dismiss. In the showButtonDialog family, -1 means no
 * icon or no neutral button. showTipsWithNerverAskMeDialog keeps its state in a boolean default
 * preference, so it needs no instance.
 */
package com.fenvifen.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvifen.util.preference.DefaultPreferenceUtil;

public class DialogHelper {

    /**
     * Shows the tip only while the preference flag is unset or false. The neutral (cancel) button
     * sets the flag, so later calls show nothing. The confirm button has no action and only
     * dismisses, so that tip will appear again next time.
     */
    public static final void showTipsWithNerverAskMeDialog(final Context context, int description,
            final String preferenceName, int title, int confirm, int cancel) {
        if (isShowTips(context, preferenceName))
            DialogHelper.show2ButtonDialog(context, description, title,
                    confirm, cancel, null, new DialogAction() {
                        @Override
                        public void doAction() {
                            setNeverAskMeAgain(context, preferenceName);
                        }
                    });
    }

    /**
     * The default of false means a key that has never been written still shows the tip.
     */
    private static boolean isShowTips(Context context, String preferenceName) {
        return !DefaultPreferenceUtil.getBoolean(context,
                preferenceName, false);
    }

    /**
     * Writes true under the caller's key, so each preferenceName tracks its own tip.
     */
    private static void setNeverAskMeAgain(Context context,
            String preferenceName) {
        DefaultPreferenceUtil.setBoolean(context, preferenceName, true);
    }

    /**
     * Passes -1 as the icon, which the icon > 0 check in the final overload skips.
     */
    public static final void show2ButtonDialog(Context context,
            int message, int title, int confirm, int cancel,
            final DialogAction confirmAction, final DialogAction cancelAction) {
        show2ButtonDialog(context, message, title, -1, confirm, cancel,
                confirmAction, cancelAction);
    }

    /**
     * Resolves the message resource to text here, so the final overload also accepts text built at
     * run time.
     */
    public static final void show2ButtonDialog(Context context,
            int message, int title, int icon, int confirm, int cancel,
            final DialogAction confirmAction, final DialogAction cancelAction) {
        show2ButtonDialog(context, context.getString(message), title,
                icon, confirm, cancel, confirmAction, cancelAction);
    }

    public static final void show2ButtonDialog(Context context, CharSequence message, int title, int icon, int confirm, int cancel, final DialogAction confirmAction,
            final DialogAction cancelAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Treats both 0 and -1 as no icon.
        if (icon > 0) builder.setIcon(icon);
        // A null listener still adds the button; pressing it just closes the dialog.
        if (confirmAction == null) {
            builder.setPositiveButton(confirm, null);
        } else {
            builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmAction.doAction();
                }
            });
        }
        if (cancelAction == null) {
            // The cancel label goes on the neutral button, not the negative one.
            builder.setNeutralButton(cancel, null);
        } else {
            builder.setNeutralButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelAction.doAction();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Resolves the title and passes -1 for cancel, so the dialog has a single button.
     */
    public static final void showButtonDialog(Context context, String desc,
            int title, int button, final DialogAction confirmAction, int icon, boolean cancelable) {
        showButtonDialog(context, desc, context.getString(title), button, -1, confirmAction, null, icon, cancelable);
    }


    public static final void showButtonDialog(Context context, String desc,
            int title, int button, final DialogAction confirmAction, int icon) {
        // Goes through the int-title overload with four buttons and icons, which keeps the dialog
        // cancelable.
        showButtonDialog(context, desc, title, button, -1, confirmAction, null, icon);
    }

    public static final void showButtonDialog(Context context, String desc,
            String title, int button, final DialogAction confirmAction, int icon) {
        // Cancelable single-button form for a title that is already text.
        showButtonDialog(context, desc, title, button, -1, confirmAction, null, icon, true);
    }

    public static final void showButtonDialog(Context context, String desc,
            int title, int confirm, int cancel,
            final DialogAction confirmAction, final DialogAction cancelAction,
            int icon) {
        showButtonDialog(context, desc, context.getString(title), confirm, cancel, confirmAction, cancelAction, icon, true);
    }

    public static final void showButtonDialog(Context context, String desc,
            String title, int confirm, int cancel,
            final DialogAction confirmAction, final DialogAction cancelAction,
            int icon, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Only -1 suppresses the icon here, unlike the > 0 check in show2ButtonDialog, so 0
        // reaches setIcon.
        if (icon != -1) {
            builder.setIcon(icon);
        }
        builder.setTitle(title);
        builder.setMessage(desc);
        // setCancelable(false) blocks back and outside-touch dismissal. The key listener also
        // returns true for KEYCODE_BACK so that key is consumed, while every other key returns
        // false and keeps its normal handling.
        if (!cancelable) {
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        if (confirmAction == null) {
            builder.setPositiveButton(confirm, null);
        } else {
            builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmAction.doAction();
                }
            });
        }
        // With cancel == -1 no neutral button is added at all, and cancelAction is ignored.
        if (cancel != -1) {
            if (cancelAction == null) {
                builder.setNeutralButton(cancel, null);
            } else {
                builder.setNeutralButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAction.doAction();
                    }
                });
            }
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Puts the message in a TextView inside a ScrollView so that long text scrolls within the
     * dialog.
     */
    public static final void showInfoDialog(Context context,
            Spannable message, int title, int confirm, int cancel,
            final DialogAction confirmAction, final DialogAction cancelAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        ScrollView view = new ScrollView(context);
        TextView text = new TextView(context);
        text.setTextSize(18);
        // The link mask must be set before setText, because links are detected when the text is
        // set; e-mail addresses and web URLs become links.
        text.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
        text.setText(message);
        text.setClickable(false);
        // Padding is in pixels, 10 on the left and right only.
        text.setPadding(10, 0, 10, 0);
        view.addView(text);
        builder.setView(view);
        if (confirmAction == null) {
            builder.setPositiveButton(confirm, null);
        } else {
            builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmAction.doAction();
                }
            });
        }
        if (cancel != -1) {
            if (cancelAction == null) {
                builder.setNeutralButton(cancel, null);
            } else {
                builder.setNeutralButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAction.doAction();
                    }
                });
            }
        }
        // Builder.show() creates and shows the dialog in one call.
        builder.show();
    }

    /**
     * Shows a page from a URL in a WebView as the dialog body, with a single confirm button.
     */
    public static final void showWebViewDialog(Context context, String url, int title, int confirm, final DialogAction confirmAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        WebView webView = new WebView(context);
        // A fully transparent background lets the dialog's own background show through the page.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        // Loading starts before the dialog is shown; the page fills in once it has loaded.
        webView.loadUrl(url);
        builder.setView(webView);
        if (confirmAction == null) {
            builder.setPositiveButton(confirm, null);
        } else {
            builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmAction.doAction();
                }
            });
        }
        builder.show();
    }


}
