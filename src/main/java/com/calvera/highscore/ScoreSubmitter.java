/*
 * Asks the player for a name in a dialog, then submits a score from a background ProgressableTask
 * and reports the outcome to the Handler from HandlerProvider: message 999 carries the new rank,
 * 998 marks a failure. The name is saved in the "gamebox_name" preference and filled in next time;
 * a changed name also creates a game user before the score is sent. When the score beats the
 * locally stored "high_score", that value and "high_score_name" are raised, which is what
 * HighScore reads for the personal best.
 */
package com.calvera.highscore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.solbelor.api.score.ScoreClient;
import com.fenvifen.util.AndroidUtil;
import com.fenvifen.util.ProgressableRunnable;
import com.fenvifen.util.ProgressableTask;
import com.fenvifen.util.StringUtil;
import com.fenvifen.util.ToastUtil;
import com.fenvifen.util.preference.DefaultPreferenceUtil;

import java.util.Locale;

public class ScoreSubmitter {
    private HandlerProvider handlerProvider = null;
    /**
     * Static, so shared by all instances; reset to false before each submission and set to true by
     * the task's onCancel.
     */
    public static boolean cancelled = false;

    public ScoreSubmitter(HandlerProvider handlerProvider) {
        this.handlerProvider = handlerProvider;
    }

    public void showSubmitDialog(final Context context, final int score) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View nameEntry = factory.inflate(Res.LayoutIds.NAME_DIALOG, null);
        final EditText nameEdit = (EditText) nameEntry.findViewById(Res.ViewIds.NAME_INPUT);
        final String previousName = DefaultPreferenceUtil.getString(context,
                "gamebox_name", "");

        if (StringUtil.isNotEmpty(previousName)) {
            nameEdit.setText(previousName);
        }

        new AlertDialog.Builder(context)
                .setTitle(Res.StringIds.SUBMIT_TITLE)
                .setView(nameEntry)
                .setPositiveButton(Res.StringIds.SAVE, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = nameEdit.getText().toString();
                        if (StringUtil.isNotEmpty(name)) {
                            // The flag is true whenever the typed name differs from the saved one,
                            // including the first time, when the saved name is empty.
                            submitScore(context, name, score, !previousName.equals(name));
                        } else {
                            // An empty name only shows a toast; nothing is submitted.
                            ToastUtil.alertShort(context, Res.StringIds.NAME_REQUIRED);
                        }
                    }
                })
                .setNegativeButton(Res.StringIds.CANCEL, null)
                .show();
    }

    protected void submitScore(final Context context, final String name, final int score, final boolean needsUserName) {
        final String deviceId = AndroidUtil.getAndroidUniqueID(context);
        // Without a device id nothing is submitted and no message reaches the handler.
        if (StringUtil.isEmpty(deviceId)) {
            ToastUtil.alertShort(context, Res.StringIds.NO_DEVICE_ID);
        } else {
            if (needsUserName) {
                // The name is saved before any network call, so it is kept even if the submission
                // later fails.
                DefaultPreferenceUtil.setString(context, "gamebox_name", name);
            }

            cancelled = false;

            ProgressableRunnable task = new ProgressableRunnable() {
                public void run() {
                    try {
                        // The user is created before the score is sent, and only for a new or
                        // changed name.
                        if (needsUserName) {
                            ScoreClient.INSTANCE.createGameUser(deviceId, name);
                        }
                        // The country code of the current locale is sent along with the score.
                        Locale locale = context.getResources().getConfiguration().locale;
                        ScoreClient.INSTANCE.submitScore(name,
                                PackageInfoHolder.fetchPackageName(context), score, locale.getCountry(), deviceId);

                        // The local best is compared only after the submit call returned without
                        // throwing.
                        int high = DefaultPreferenceUtil.getInt(context, "high_score", 0);
                        if (score > high) {
                            DefaultPreferenceUtil.setInt(context, "high_score", score);
                            DefaultPreferenceUtil.setString(context, "high_score_name", name);
                        }

                        // 999 carries the new rank, 998 signals a failed submission.
                        int rank = ScoreClient.INSTANCE.getRank(PackageInfoHolder.fetchPackageName(context), score);
                        // The rank is looked up for the submitted score, which need not be the
                        // stored best.
                        Message msg = handlerProvider.getHandler().obtainMessage(999, rank);
                        handlerProvider.getHandler().sendMessage(msg);
                    } catch (Exception e) {
                        // A failure while creating the user, submitting or looking up the rank
                        // ends here; if only the rank lookup failed, the local high score may
                        // already have been updated.
                        handlerProvider.getHandler().sendEmptyMessage(998);
                    }

                }

                public void onCancel() {
                    cancelled = true;
                }
            };

            // Wraps the runnable together with title, message and cancel string ids; start
            // launches it.
            ProgressableTask pt = new ProgressableTask(context, task, Res.StringIds.PROGRESS_TITLE, Res.StringIds.PROGRESS_MESSAGE, Res.StringIds.CANCEL);
            pt.start();
        }
    }
}
