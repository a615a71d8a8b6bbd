/*
 * Walks the first-run screens from a launch: legal notice, onboarding, public onboarding, then
 * login. After the button that leaves each screen, the test checks that screen's stored flag. This
 * covers both the order of the screens and the flags that mark each one as seen.
 */
package com.brilanex.mobile.myport.presentation.authorization;

import static org.junit.Assert.assertTrue;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.authorization.login.LoginActivity;
import com.brilanex.mobile.myport.presentation.authorization.onboarding.OnboardingActivity;
import com.brilanex.mobile.myport.presentation.authorization.publicOnboarding.PublicOnboardingActivity;
import com.brilanex.mobile.myport.presentation.main.more.about.legalNotice.LegalNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first-run screens, from the app's first start. Against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void firstRunScreensLeadToSignInAndSetTheirFlags() throws Exception {
        AppDriver app = AppDriver.launch();
        app.screen(LegalNoticeActivity.class);
        app.tap(R.id.bLegalNoticeUnderstand);
        assertTrue(app.flag("WAS_LEGAL_NOTICE_SHOWN"));
        app.screen(OnboardingActivity.class);
        // Next is pressed four times. The flag check after the loop shows that four presses are
        // enough to finish onboarding.
        for (int page = 0; page < 4; page++) app.tap(R.id.bOnboardingNext);
        assertTrue(app.flag("WAS_ONBOARDING_SHOWN"));
        app.screen(PublicOnboardingActivity.class);
        // On the public onboarding screen, the sign-in link is what leads on to login.
        app.tap(R.id.tvPublicOnboardingSignIn);
        assertTrue(app.flag("WAS_PUBLIC_ONBOARDING_SHOWN"));
        app.screen(LoginActivity.class);
    }
}
