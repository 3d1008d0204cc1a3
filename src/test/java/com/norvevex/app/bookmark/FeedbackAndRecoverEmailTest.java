/*
 * Checks two flows that reach the test server: the feedback dialog opened from MainActivity's
 * menu, and the "recover_email" preference in AppSettingActivity. Results are read back from the
 * server object's feedback() and accounts() lists, and the toasts are checked alongside. The
 * recover test first seeds server accounts through NetData and marks a user as signed in through
 * default preferences, since the email update targets that stored userId.
 */
package com.norvevex.app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.norvevex.app.bookmark.net.NetData;

import backend.BackendServer.Feedback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackAndRecoverEmailTest extends AppCase {

    @Test
    public void feedbackReachesTheServerAndAnEmptyOneIsRefused() {
        MainActivity a = startMain();
        // Feedback is counted first, so the new entry can be read back by index and a refused one
        // shows up as an unchanged count.
        int before = server.feedback().size();
        // Text made only of spaces is refused as empty.
        report(a, "   ");
        assertEquals("Please Enter Your Feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.feedback().size());
        report(a, "Tiles load slowly");
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        Feedback fb = server.feedback().get(before);
        // The app name is followed by a space and further text, so only the prefix is checked.
        assertTrue(fb.appName().startsWith(a.getString(R.string.app_name) + " "));
        assertEquals(Build.MANUFACTURER + " " + Build.PRODUCT, fb.deviceName());
        // The body ends with the typed text after "Feedback: ".
        assertTrue(fb.feedBack().endsWith("Feedback: Tiles load slowly"));
    }

    private static void report(MainActivity a, String text) {
        shadowOf(a).clickMenuItem(R.id.menu_feedback);
        idle();
        // The feedback menu item shows a dialog fragment tagged "reportdialog".
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("reportdialog");
        ((EditText) d.getDialog().findViewById(R.id.id_et_report)).setText(text);
        d.getDialog().findViewById(R.id.id_btn_report_send).performClick();
        idle();
    }

    @Test
    public void recoverEmailIsStoredOnTheServerUnlessTakenOrInvalid() {
        MainActivity a = startMain();
        shadowOf(a).getNextStartedActivity(); // the tooltip
        NetData.syncSettingResult("mail-user", "1", "mail1@example.org", 1);
        NetData.syncSettingResult("mail-other", "1", "held@example.org", 1);
        // This makes mail-user the signed-in account whose email gets updated.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("isSyncSet", true)
                .putString("userId", "mail-user").commit();

        // A successful update finishes the settings screen.
        assertTrue(recover(a, "mail2@example.org").isFinishing());
        assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("mail2@example.org", email("mail-user"));
        recover(a, "held@example.org");
        assertEquals("EmailId already exist", ShadowToast.getTextOfLatestToast());
        // A refused address is not kept in the local recover_email preference.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(a).getString("recover_email", ""));
        assertEquals("mail2@example.org", email("mail-user"));
        recover(a, "mail3.example.org");
        assertEquals("Enter valid email id", ShadowToast.getTextOfLatestToast());
        assertEquals("mail2@example.org", email("mail-user"));
    }

    /** Opens Settings, taps "recover email" and enters the text, as the user does. */
    private static AppSettingActivity recover(MainActivity a, String email) {
        shadowOf(a).clickMenuItem(R.id.menu_setting);
        AppSettingActivity s = Robolectric.buildActivity(AppSettingActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        PreferenceFragment pf = (PreferenceFragment) s.getFragmentManager().findFragmentById(android.R.id.content);
        EditTextPreference p = (EditTextPreference) pf.findPreference("recover_email");
        // The click listener runs before setText, in the same order as the user tapping the
        // preference and then entering the address.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        p.setText(email);
        idle();
        return s;
    }

    private static String email(String user) {
        // get() throws if no account has this userId.
        return server.accounts().stream().filter(x -> x.userId().equals(user)).findFirst().get().email();
    }
}
