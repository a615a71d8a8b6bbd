/*
 * Checks a first start: the Robolectric application must be the app's own Application class, the
 * package's launcher intent must name SplashActivity, and once a second has passed on the main
 * looper after the splash is set up, the first screen it has started must be the legal notice.
 */
package com.brilanex.mobile.myport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.brilanex.mobile.myport.presentation.authorization.SplashActivity;
import com.brilanex.mobile.myport.presentation.main.more.about.legalNotice.LegalNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** The app starts as Android starts it: its Application, then the launcher screen, which opens the first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void freshInstallOpensLegalNotice() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Application);
        // Robolectric's sensor manager lists no sensors unless some are added, so an accelerometer
        // is registered before any screen is created.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs the splash through create, start and resume, so whatever it schedules on
        // start is already posted.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The main looper is paused in Robolectric; idleFor moves its clock on by one second and
        // runs every task posted with a delay up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // getNextStartedActivity returns the earliest activity intent the application recorded, so
        // this checks the first screen the splash opened.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LegalNoticeActivity.class.getName(), next.getComponent().getClassName());
    }
}
