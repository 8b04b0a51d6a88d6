/*
 * Decides when to ask the user to rate the app and handles the rating and feedback dialogs.
 * app_launched keeps a launch count and the first launch time in the "rateus" preferences and
 * shows the rate dialog once both thresholds are reached, unless "dontshowagain" is set. The rate
 * dialog can open the store page, which sets that flag, be dismissed, or lead to a feedback dialog
 * that sends the text through SoltadexOauth. A successful send raises both thresholds, but only in
 * these static fields for the life of the process, since they are never written to preferences.
 */
package com.soltadex.components.jomsocial;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.Toast;

import com.apps.playmusaic.R;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.oauth.SoltadexOauth;
import com.soltadex.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

public class RateUs {
    /**
     * Thresholds in days since first launch and in launch count; sendFeedback adds one to each
     * after a successful send.
     */
    private static int DAYS_UNTIL_PROMPT = 1;
    private static int LAUNCHES_UNTIL_PROMPT = 3;
    private static final String PACKAGE_NAME = "com.apps.playmusaic";
    private static final String TITLE = "PlayMusaic App";

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("rateus", 0);
        // Only the Rate Now button sets this flag, so once it is true nothing is counted any more.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch has been recorded, so the time is taken and stored only on
        // that first call.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The product is computed in int: 1 day gives 86,400,000 ms. Values of 25 days or more
            // exceed the int range before being added to the long. After both thresholds pass, the
            // prompt shows on every launch until Rate Now is pressed.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // With the defaults, the first and second launches only count; from the third
                // launch onward, once a day has passed since the first, the dialog shows. It gets
                // the same editor so that Rate Now can commit its flag through it.
                showRateDialog(mContext, editor);
            }
        }

        // Saves the count and first-launch time whether or not the dialog showed; this runs right
        // away, because show does not wait for a button press.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rateus_dialog);
        SoltadexButton btnRateNow = (SoltadexButton) dialog.findViewById(R.id.btnRateNow);

        SoltadexButton btnRateLater = (SoltadexButton) dialog.findViewById(R.id.btnRateLater);

        SoltadexButton btnGiveFeedback = (SoltadexButton) dialog.findViewById(R.id.btnGiveFeedback);
        btnRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
                // The flag is committed only after the store page has been asked to open.
                editor.putBoolean("dontshowagain", true).commit();
                dialog.dismiss();
            }
        });

        btnRateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rate Later stores nothing, so the next launch that passes the thresholds shows
                // the dialog again.
                dialog.dismiss();
            }
        });

        btnGiveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The rate dialog is closed first, and the feedback dialog replaces it.
                showFeedbackDialog(mContext);
            }
        });
        dialog.show();
    }

    private static void showFeedbackDialog(final Context mContext) {
        final Dialog dialog = new Dialog(mContext, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedback_dialog);
        final SoltadexEditText edtFeedback = (SoltadexEditText) dialog.findViewById(R.id.edtFeedback);
        SoltadexButton btnGiveFeedback = (SoltadexButton) dialog.findViewById(R.id.btnGiveFeedback);
        btnGiveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text shows an error on the field and keeps the dialog open; any non-empty
                // text is sent as it is.
                if (edtFeedback.getText().toString().length() <= 0) {
                    edtFeedback.setError("Enter some feedback please...");
                } else {
                    dialog.dismiss();
                    sendFeedback(edtFeedback.getText().toString(), mContext);
                }
            }
        });

        dialog.show();
    }

    private static void sendFeedback(String feedback, final Context mContext) {
        // This loading bar is updated from onProgressUpdate while the feedback call runs.
        final SeekBar progressBar = SoltadexUtilities.getLoadingDialog("Sending Feedback...");
        SoltadexOauth.getInstance(mContext).saveFeedback(feedback, new WebCallListener() {
            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> dataSet, Object extra) {
                // Any code but 200 counts as failure; for example a 404 with an empty message
                // shows the string resource named "code404".
                if (responseCode == 200) {
                    // Both raised thresholds apply to later calls of app_launched in the same
                    // process only.
                    DAYS_UNTIL_PROMPT += 1;
                    LAUNCHES_UNTIL_PROMPT += 1;

                    Toast.makeText(mContext, "Thank for your valuable feedback!!!", Toast.LENGTH_SHORT).show();
                } else {
                    // The server's message, or the app's message for the code when there is none.
                    Toast.makeText(mContext, TextUtils.isEmpty(errorMessage) ? mContext.getString(mContext.getResources().getIdentifier("code" + responseCode, "string", mContext.getPackageName())) : errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(int progressCount) {
                progressBar.setProgress(progressCount);
            }
        });

    }
}
