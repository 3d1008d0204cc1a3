/*
 * Decides on each call to show whether to put up a rate-this-app dialog, keeping its state in a
 * private preferences store: a launch counter, the time of the last prompt and a disabled flag. A
 * prompt appears once the counter passes ten and more than a day has gone by since the stored
 * prompt time. Showing it resets both values. The positive button opens the store listing and sets
 * the flag, which stops all further counting.
 */
package com.norvevex.app.bookmark;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class RateApp extends DialogFragment {

    private static final String PREF_NAME = "APP_RATER";
    private static final String LAUNCHES = "LAUNCHES";
    private static final String LAST_PROMPT = "LAST_PROMPT";
    private static final String DISABLED = "DISABLED";

    private static final int DAYS_UNTIL_PROMPT = 1;
    private static final int LAUNCHES_UNTIL_PROMPT = 10;
    /**
     * 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, well within int range.
     */
    private static final int MILLIS_UNTIL_PROMPT = DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000;

    public static void show(Context ctx, FragmentManager fragMan) {
        SharedPreferences prefs = getSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();

        final long currentTime = System.currentTimeMillis();
        long lastPrompt = prefs.getLong(LAST_PROMPT, 0);

        // On the first call no time is stored, so the day's wait starts from now; this is written
        // even when the flag is set.
        if (lastPrompt == 0) {
            lastPrompt = currentTime;
            editor.putLong(LAST_PROMPT, lastPrompt);
        }

        boolean showFlag = false;

        //if enabled, add to launch counter
        if(!prefs.getBoolean(DISABLED, false)) {
            final int launch = prefs.getInt(LAUNCHES, 0) + 1;
            // Example: if the counter reaches 11 a day and a minute after the stored time, both
            // tests pass and the dialog is shown.
            showFlag = launch > LAUNCHES_UNTIL_PROMPT && currentTime > lastPrompt + MILLIS_UNTIL_PROMPT;
            editor.putInt(LAUNCHES, launch);
        }

        // Show a dialog if meets criteria
        if (showFlag) {
            // Resetting the counter and the time here means a dismissed "remind later" dialog
            // returns only after another eleven launches and another day.
            editor.putInt(LAUNCHES, 0).putLong(LAST_PROMPT, System.currentTimeMillis());
            final RateApp dialog = new RateApp();
            dialog.show(fragMan, null);
        }

        // Every put above goes through this one editor, so nothing is saved until apply runs.
        editor.apply();
    }

    private static SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.tpl_rate_us, null);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_title).setView(view)
                .setPositiveButton(R.string.rate_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                        // Once the flag is set, show no longer counts launches and so never shows
                        // the dialog again.
                        getSharedPreferences(getActivity()).edit().putBoolean(DISABLED, true).apply();
                    }
                })
                .setNeutralButton(R.string.rate_remind_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog without setting the flag, because show already reset
                        // the counter.
                        dismiss();
                    }
                })
                .create();
    }
}
