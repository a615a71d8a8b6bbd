package com.brilanex.mobile.myport.presentation.main.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The badge distance calibration, step by step: start, stand close, a 9 s wait, step back, another wait, done.
 *  Nothing in the app opens it, so the test starts it as Android would for its intent. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    @Test
    public void theStepsRunToTheEndAndTheScreenCloses() throws Exception {
        AppDriver app = AppDriver.signIn("dora@example.com", "garage-4");
        app.open(new Intent(app.app, CalibrationActivity.class));
        assertEquals(app.app.getString(R.string.calibration_step0), app.text(R.id.intro_text));
        app.tap(R.id.btn_start);
        assertEquals(app.app.getString(R.string.calibration_step1), app.text(R.id.intro_text));
        app.tap(R.id.btn_start);
        assertEquals(app.app.getString(R.string.calibrating), app.text(R.id.btn_start));
        assertFalse(app.view(R.id.btn_start).isEnabled());
        app.waitUntil("the second step", () -> app.text(R.id.intro_text).equals(app.app.getString(R.string.calibration_step2)));
        app.tap(R.id.btn_start);
        app.waitUntil("the calibration done", () -> app.text(R.id.intro_text).equals(app.app.getString(R.string.calibration_successful)));
        app.tap(R.id.btn_start);
        app.screen(MainActivity.class);
    }
}
