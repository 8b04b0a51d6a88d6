/*
 * Static helpers for dialogs, connectivity, screen size, stored sign-in data and track-time text.
 * Each dialog helper builds its dialog on mSmartAndroidActivity at the moment of the call and
 * passes button presses to the caller's listener (AlertNeutral, AlertMagnatic or
 * CustomAlertNeutral), so the caller decides what a press does. getLoadingDialog works
 * differently: it returns its SeekBar, and the progress the caller sets on that bar is what closes
 * the dialog. milliSecondsToTimer is the only instance method, so callers create an instance to
 * use it.
 */
package com.soltadex.common.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.apps.playmusaic.R;
import com.smart.framework.AlertMagnatic;
import com.smart.framework.AlertNeutral;
import com.smart.framework.CustomAlertNeutral;
import com.smart.framework.SmartApplication;

/**
 * Dialogs, network checks and small helpers. The dialogs show over mSmartAndroidActivity, the
 * activity that SmartActivity set last (on create and on resume).
 */
public class SoltadexUtilities {

    /**
     * Read again on every dialog call, so a dialog opens over whichever activity was stored at
     * that moment.
     */
    public static Activity mSmartAndroidActivity;

    /**
     * Shows a loading dialog with the message and returns its SeekBar. Callers report progress
     * with setProgress; the dialog closes itself when the progress reaches 100.
     */
    public static SeekBar getLoadingDialog(String message) {
        final Dialog dialog = new Dialog(mSmartAndroidActivity, R.style.Theme_Dialog);
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // feature is requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.shell_loading_dialog);
        ((TextView) dialog.findViewById(R.id.txtLoadingMessage)).setText(message);
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekLoading);
        // This listener is the only code here that dismisses the dialog, so a caller that never
        // reaches 100 leaves it open.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any value from 100 up closes it, so 100 itself or any larger value reported to
                // the bar both end the dialog.
                if (progress >= 100) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dialog.show();
        // The caller keeps this reference to report progress. Once the dialog is dismissed,
        // further updates to the bar no longer show on screen.
        return seekBar;
    }

    /**
     * One-button alert: a press calls target.NeutralMathod with the dialog and the button id, and
     * the builder's dialog closes after the click. With isCancelable false, the back key and
     * outside taps cannot close it.
     */
    public static void getOKDialog(String title, String message, String buttonText, boolean isCancelable, final AlertNeutral target) {
        new AlertDialog.Builder(mSmartAndroidActivity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(isCancelable)
                .setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        target.NeutralMathod(dialog, which);
                    }
                })
                .show();
    }

    /**
     * Two-button alert: positiveText calls target.PositiveMethod and negativeText calls
     * target.NegativeMethod, each with the dialog and the button id. Cancelling, when isCancelable
     * allows it, calls neither.
     */
    public static void getConfirmDialog(String title, String message, String positiveText, String negativeText, boolean isCancelable, final AlertMagnatic target) {
        new AlertDialog.Builder(mSmartAndroidActivity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(isCancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        target.PositiveMethod(dialog, id);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        target.NegativeMethod(dialog, id);
                    }
                })
                .show();
    }

    /**
     * Shows layoutId as a dialog with the title, message and button text. The button calls
     * target.NeutralMethod() and closes the dialog.
     */
    public static void getCustomOkDialog(String title, String message, String buttonText, int layoutId, final CustomAlertNeutral target) {
        final Dialog dialog = new Dialog(mSmartAndroidActivity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // layoutId must contain txtDialogTitle, txtDialogMessage and btnDialogOk, or the lookups
        // below return null and the setText calls throw.
        dialog.setContentView(layoutId);
        // Never cancellable, so the button is the only way to close it.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.txtDialogTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.txtDialogMessage)).setText(message);
        Button btnOk = (Button) dialog.findViewById(R.id.btnDialogOk);
        btnOk.setText(buttonText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NeutralMethod runs before dismiss, so target still sees the dialog open while it
                // runs.
                target.NeutralMethod();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static boolean isNetworkAvailable() {
        // Uses the application context rather than an activity, so it works with no screen in
        // front.
        return isNetwokReachable(SmartApplication.REF_SMART_APPLICATION);
    }

    public static boolean isNetwokReachable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active; isConnected then tells a
        // connected network from one that is still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout. Since the size constants rise from
        // small to xlarge, >= LARGE counts both large and xlarge screens.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The login parameters stored at sign-in (JSON text), or null when the user never signed in.
     */
    public static String getLoginParams() {
        // The null default lets callers tell a missing entry from a stored empty string.
        return SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("loginReqObject", null);
    }

    /**
     * Formats milliseconds as minutes:seconds ("3:07"), with the hours in front from one hour on
     * ("1:2:07").
     */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString;

        // Example: 3 723 000 ms gives hours 1; the remainder 123 000 gives minutes 2 and seconds
        // 3, so the result is "1:2:03".
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        // Only the seconds are padded, so 5 000 ms gives "0:05".
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        return finalTimerString + minutes + ":" + secondsString;
    }
}
