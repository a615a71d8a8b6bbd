/*
 * Starts at the login screen and tries each way off it other than signing in. Back returns to
 * login after the sign-up note and after the privacy policy, so the next button is always tapped
 * on the login screen.
 */
package com.brilanex.mobile.myport.presentation.authorization;

import static org.junit.Assert.assertEquals;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.authorization.login.SignUpNoteActivity;
import com.brilanex.mobile.myport.presentation.main.more.about.privacyPolicy.PrivacyPolicyActivity;
import com.brilanex.mobile.myport.presentation.publicMyPORT.PublicMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen's other ways: sign-up note, privacy policy, guest mode. Against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginLinksTest {
    @Test
    public void signUpNotePrivacyPolicyAndGuestMode() throws Exception {
        AppDriver app = AppDriver.toLogin();
        app.tap(R.id.tvLoginSignUp);
        app.screen(SignUpNoteActivity.class);
        app.tap(R.id.bContinue);
        assertEquals(app.backend.base + "signup?showLinkToWebLogin=false", app.outside.get(0).getDataString());
        app.back();
        app.tap(R.id.tvPrivacyPolicyRead);
        app.screen(PrivacyPolicyActivity.class);
        app.back();
        // Guest mode leads to the public main screen without any sign-in.
        app.tap(R.id.bLoginAsAGuest);
        app.screen(PublicMainActivity.class);
    }
}
