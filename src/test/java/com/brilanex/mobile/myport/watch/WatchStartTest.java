/*
 * Checks the watch app's start when no phone has the app. The package's launch intent must name
 * WatchLauncherActivity, and running it must start VerifyRemoteAppActivity. That screen is then
 * built from the started intent and must show the not-installed text and a visible button.
 */
package com.brilanex.mobile.myport.watch;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.watch.basic.WatchLauncherActivity;
import com.brilanex.mobile.myport.watch.verifyremoteapp.VerifyRemoteAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The watch app starts from its launcher, which checks for the phone app and opens the check screen. */
@RunWith(WatchTestRunner.class)
public class WatchStartTest {
    @Test
    public void launcherShowsThatNoPhoneHasTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the intent the launcher would use, from the package's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WatchLauncherActivity.class.getName(), launch.getComponent().getClassName());
        // setup takes the activity through create, start and resume.
        Robolectric.buildActivity(WatchLauncherActivity.class, launch).setup();

        // Robolectric only records the launcher's start of the check screen, so the test takes
        // that intent and builds the screen itself.
        Intent next = WatchTests.nextStartedActivity();
        assertEquals(VerifyRemoteAppActivity.class.getName(), next.getComponent().getClassName());
        Activity check = Robolectric.buildActivity(VerifyRemoteAppActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.verifyremoteapp_notinstalled),
                ((TextView) check.findViewById(R.id.installed_on_phone_check)).getText().toString());
        // The remote open button must be visible in this state.
        assertEquals(View.VISIBLE, check.findViewById(R.id.remote_open_button).getVisibility());
    }
}
