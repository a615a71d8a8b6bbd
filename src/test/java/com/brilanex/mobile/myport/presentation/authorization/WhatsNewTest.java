/*
 * Checks that an upgrade shows the what's-new pages before sign-in. The preferences are written
 * before AppDriver.launch, so a version name and the legal notice and both onboarding flags are
 * already in place when the app starts. The test then pages through what's new and expects the
 * shown flag to be set and sign-in to follow.
 */
package com.brilanex.mobile.myport.presentation.authorization;

import static org.junit.Assert.assertTrue;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.authorization.login.LoginActivity;
import com.brilanex.mobile.myport.presentation.authorization.whatsnew.WhatsNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPreferences;

/** What's new after an upgrade. Against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {
    @Test
    public void anUpgradeShowsWhatsNewBeforeSignIn() throws Exception {
        // what the previous version left on the phone
        AppPreferences old = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        old.setString("CURRENT_VERSION_NAME", "3.1.9");
        for (String shown : new String[]{"WAS_LEGAL_NOTICE_SHOWN", "WAS_ONBOARDING_SHOWN", "WAS_PUBLIC_ONBOARDING_SHOWN"}) {
            old.setBoolean(shown, true);
        }
        AppDriver app = AppDriver.launch();
        // The loop below taps Next for as long as what's new stays on top, so the test does not
        // fix the number of pages.
        app.screen(WhatsNewActivity.class);
        while (app.screen() instanceof WhatsNewActivity) app.tap(R.id.bWhatsnNewNext);
        assertTrue(app.flag("WAS_WHATS_NEW_SHOWN"));
        app.screen(LoginActivity.class);
    }
}
