package com.brilanex.mobile.myport.presentation.authorization;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in screen's region when the backend offers one region besides its test server. Its own class, as the
 *  first run it goes through stays done for the JVM. */
@RunWith(RobolectricTestRunner.class)
public class SingleRegionTest {
    @Test
    public void aSingleRegionIsShownOnTheSignInScreen() throws Exception {
        AppDriver app = AppDriver.launch();
        app.backend.state.getJSONArray("servers").remove(1); // only Europe and the test server are left
        app.tap(R.id.bLegalNoticeUnderstand);
        for (int page = 0; page < 4; page++) app.tap(R.id.bOnboardingNext);
        app.tap(R.id.tvPublicOnboardingSignIn);
        app.waitUntil("the region", () -> app.text(R.id.tvCustomToolbarSubtitle).contains("Europe"));
    }
}
