/*
 * One long sign-in session that runs each drawer menu in turn. Each section relies on the one
 * before it having returned to the main screen. The backend's recorded state and requests are read
 * to check what the app sent: a changed subscription, feedback and problem reports, and the
 * account deletion. The test ends by signing out, signing in again on the same driver and deleting
 * the account.
 */
package com.brilanex.mobile.myport.presentation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.authorization.login.LoginActivity;
import com.brilanex.mobile.myport.presentation.main.licenses.LicenseActivity;
import com.brilanex.mobile.myport.presentation.main.licenses.LicenseListActivity;
import com.brilanex.mobile.myport.presentation.main.more.about.AboutActivity;
import com.brilanex.mobile.myport.presentation.main.more.about.legalNotice.LegalNoticeActivity;
import com.brilanex.mobile.myport.presentation.main.more.about.privacyPolicy.PrivacyPolicyActivity;
import com.brilanex.mobile.myport.presentation.main.more.debug.DebugActivity;
import com.brilanex.mobile.myport.presentation.main.more.profile.ProfileActivityKt;
import com.brilanex.mobile.myport.presentation.main.more.settings.SettingsActivity;
import com.brilanex.mobile.myport.presentation.main.technician.TechnicianActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

import app.prefs.AppPreferences;

/** The drawer's menus: settings, about with its pages and licences, debug, feedback, profile with sign-out and account deletion. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    private static String string(AppDriver app, int id) {
        return app.app.getString(id);
    }

    /**
     * Depth-first search for the first EditText in the view or below it; returns null if there is
     * none. It is used on the feedback page, whose text box is not looked up by id here.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void menusFromTheDrawer() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");

        // settings: a switch is kept and the home screen follows it
        Ui.drawer(app, R.id.itNavDrawerMenuSettings);
        app.screen(SettingsActivity.class);
        Ui.toggle(app, string(app, R.string.public_settings_destination_voiceover));
        // The switch is checked through the stored preference key, not through the switch's own
        // state.
        assertTrue(AppPreferences.getInstance(app.app).getBooleanOr("settings_destination_voiceover", false));
        Ui.tap(app, string(app, R.string.enable_call_center));
        // The expected web view address is the backend base, then the region path, then the
        // current cloud token and a trailing slash.
        assertEquals(app.backend.base + "eu/callcenter/" + DataHandler.getInstance().cloudToken() + "/",
                shadowOf((WebView) app.view(R.id.wvWebview)).getLastLoadedUrl());
        app.back();
        Ui.tap(app, string(app, R.string.push_notifications_title));
        // The site's notification switch is turned off and saved with the toolbar button. The
        // backend's first user, first subscription entry, is then expected to be disabled.
        Ui.toggle(app, "North Wing");
        app.tap(R.id.tvCustomToolbarEndButton);
        app.waitFor(SettingsActivity.class);
        assertFalse(app.backend.state.getJSONArray("users").getJSONObject(0).getJSONArray("subscription").getJSONObject(0).getBoolean("enabled"));
        // A RecyclerView lays out only the rows in view, so the BLE navigation row has to be
        // scrolled in before Ui.toggle can find it.
        Ui.scrollDown(app, R.id.rvSettings);
        Ui.toggle(app, string(app, R.string.ble_navigation));
        app.back();
        app.tap(R.id.tab_home);
        assertTrue(Ui.shows(app, string(app, R.string.home_discover_bluetooth_navigation)));

        // about: the legal notice read-only, the privacy policy, the licences
        Ui.drawer(app, R.id.itNavDrawerMenuAbout);
        Ui.tap(app, string(app, R.string.legal_notice_title));
        assertFalse(app.text(R.id.tvLegalNoticeText).isEmpty());
        // Reached from about, the legal notice hides its confirm area, so it can only be read.
        assertEquals(View.GONE, app.view(R.id.clLegalNoticeUnderstand).getVisibility());
        app.back();
        Ui.tap(app, string(app, R.string.privacy_policy_title));
        app.screen(PrivacyPolicyActivity.class);
        assertFalse(app.text(R.id.tvPrivacyPolicyText).isEmpty());
        app.back();
        Ui.tap(app, string(app, R.string.layout_licenses));
        app.screen(LicenseListActivity.class);
        // Opens whichever licence title app.text reads for that id, so it does not depend on a
        // particular licence name.
        Ui.tap(app, app.text(R.id.tvItemLicenseTitle));
        app.screen(LicenseActivity.class);
        assertFalse(app.text(R.id.tvActivityLicenseBody).isEmpty());
        // Three Backs: the licence, the licence list, then about, to return to the main screen.
        app.back();
        app.back();
        app.back();

        // debug: the beacon view
        Ui.drawer(app, R.id.itNavDrawerMenuDebug);
        Ui.tap(app, string(app, R.string.beacon_debug_view));
        app.screen(TechnicianActivity.class);
        // Two Backs: the beacon view, then debug.
        app.back();
        app.back();
        app.screen(MainActivity.class);

        // feedback: the page sends what is typed; a problem report sends the log and offers an e-mail; a shake opens the report sheet
        Ui.drawer(app, R.id.itNavDrawerMenuGiveFeedback);
        // The give-feedback button sits in the dialog or sheet the entry opened, so it is looked
        // up from Ui.top rather than the screen.
        Ui.top(app).findViewById(R.id.bGiveFeedback).performClick();
        app.follow();
        field(Ui.top(app)).setText("Lovely doors");
        Ui.tap(app, string(app, R.string.feedback_page_send));
        app.waitUntil("feedback", () -> app.backend.requests("reportissue").size() == 1);
        assertTrue(app.backend.requests("reportissue").get(0).body.contains("Lovely doors"));
        Ui.drawer(app, R.id.itNavDrawerMenuReportProblem);
        Ui.tap(app, string(app, R.string.feedback_item_door));
        // The newest intent sent outside the app is a chooser, and the mail intent is wrapped in
        // its EXTRA_INTENT.
        Intent mail = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The trailing slash still matches the feedback request, so the count of 2 includes it and
        // the new problem report.
        app.waitUntil("problem report", () -> app.backend.requests("reportissue/").size() == 2);
        // The report's category is the last path segment, here from the door item.
        assertTrue(app.backend.requests("reportissue").get(1).path.endsWith("/Door/"));
        SensorManager sensors = (SensorManager) app.app.getSystemService(Context.SENSOR_SERVICE);
        // An acceleration of magnitude about 31.6 m/s², since the square root of 30² + 9.8² is
        // about 31.56, is sent to the accelerometer listeners as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{30, 0, 9.8f}).build());
        app.follow();
        // (the shaken sheet's report also attaches a screenshot)
        Ui.tap(app, string(app, R.string.feedback_item_door));
        app.waitUntil("shake report", () -> app.backend.requests("reportissue/").size() == 3);
        mail = app.outside.get(app.outside.size() - 1);
        // Two attachments: the log, as before, plus the screenshot taken for a shaken report.
        assertEquals(2, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // profile: the user's data; sign out returns to sign-in
        Ui.drawer(app, R.id.rlNavDrawerUserInfo);
        app.screen(ProfileActivityKt.class);
        assertTrue(Ui.shows(app, "Anna") && Ui.shows(app, "Muster"));
        // The phone number row lies past the visible part of the profile list.
        Ui.scrollDown(app, R.id.rvProfileItems);
        assertTrue(Ui.shows(app, "+41 44 555 01 01"));
        // The toolbar icon opens the account menu; sign-out then needs a confirming yes.
        app.tap(R.id.llCustomToolbarEndIcon);
        Ui.tap(app, string(app, R.string.nav_drawer_sign_out));
        Ui.tap(app, string(app, R.string.yes));
        app.waitFor(LoginActivity.class);
        assertFalse(AppPreferences.getInstance(app.app).getBoolean("IS_LOGGED"));

        // signed in again, the account is deleted on the backend, and sign-in is back
        app.login("anna@example.com", "harbour-7");
        app.waitFor(MainActivity.class);
        Ui.drawer(app, R.id.rlNavDrawerUserInfo);
        app.tap(R.id.llCustomToolbarEndIcon);
        Ui.tap(app, string(app, R.string.delete_count_title));
        Ui.tap(app, string(app, R.string.delete));
        app.waitFor(LoginActivity.class);
        // The whole users array is searched as JSON text, so the address must be gone from every
        // field of every user.
        assertFalse(app.backend.state.getJSONArray("users").toString().contains("anna@example.com"));
    }
}
