package com.brilanex.mobile.myport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.presentation.custom.CustomEditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.prefs.AppPreferences;
import backend.CloudBackend;
import device.BleReader;

/**
 * Drives the app as a user and Android would: starts the backend stand-in, boots the launcher activity, starts each
 * activity that the app starts, taps and types on the screen on top, and waits for the app's background work.
 */
public final class AppDriver {
    public final CloudBackend backend;
    public final Context app = RuntimeEnvironment.getApplication();
    /** The intents the app started for other apps (browser, share sheet, dialer), in order. */
    public final List<Intent> outside = new ArrayList<>();
    /** The started activities that are not destroyed, the last on top. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    static {
        // java.net.URL opens http(s) as Android does, through the platform's own handlers, not the JVM's.
        try {
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new com.android.okhttp.HttpsHandler()
                    : protocol.equals("http") ? new com.android.okhttp.HttpHandler() : null);
        } catch (Error alreadySet) {
            // set by an earlier test of this JVM
        }
    }

    private AppDriver() throws Exception {
        backend = CloudBackend.start();
        // The test phone: an accelerometer (every screen listens for shake-to-feedback), Bluetooth on, location granted.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the backend stand-in, then the app from its launcher icon. */
    public static AppDriver launch() throws Exception {
        AppDriver driver = new AppDriver();
        driver.open(driver.app.getPackageManager().getLaunchIntentForPackage(driver.app.getPackageName()));
        return driver;
    }

    /** Starts an activity as Android would for the given intent, then follows what it opens. */
    public Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        return follow();
    }

    /** Lets the app's posted work run, starts the activities it started and drops the finished ones. */
    public Activity follow() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            boolean returned = false;
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing() || (next != null && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)) {
                    c.pause().stop().destroy();
                    boolean wasTop = c == top();
                    stack.remove(c);
                    if (wasTop && !stack.isEmpty() && !top().get().isFinishing()) {
                        returnTo(c);
                        returned = true;
                    }
                }
            }
            if (next == null && !returned) break;
            if (next == null) continue; // let the screen returned to run what its result posted
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                outside.add(next);
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> same = null;
            for (ActivityController<? extends Activity> c : stack) if (c.get().getClass() == cls) same = c;
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && same != null
                    && (same == top() || (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                // single top: the running one gets the intent, once the screens above it (clear top) are closed
                while (top() != same) stack.remove(stack.size() - 1).pause().stop().destroy();
                same.newIntent(next);
                continue;
            }
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : top().pause();
            stack.add(Robolectric.buildActivity(cls, next).setup());
            // as Android does: the new screen resumes before the old one stops; one that lets it show through leaves it started
            if (below != null && !top().get().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false)) below.stop();
        }
        return screen();
    }

    /** Brings the activity below a finished one back on top, with the finished one's result if it was asked for. */
    private void returnTo(ActivityController<? extends Activity> finished) {
        top().restart();
        try {
            shadowOf(top().get()).receiveResult(finished.getIntent(), shadowOf(finished.get()).getResultCode(),
                    shadowOf(finished.get()).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started without a request code: no result to deliver
        }
        top().resume();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity on top. */
    public Activity screen() {
        return stack.isEmpty() ? null : top().get();
    }

    /** Asserts which activity is on top, and returns it. */
    public <T extends Activity> T screen(Class<T> cls) {
        assertNotNull("no screen", screen());
        assertEquals(cls.getName(), screen().getClass().getName());
        return cls.cast(screen());
    }

    /** Waits up to 45 s, letting posted work run, until the condition holds (the app works on its own threads; the BLE
     *  engine drops a beacon unheard for 30 s, on its tick every 10 s). */
    public void waitUntil(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " on " + screen() + "; the backend got " + backend.requests);
            Thread.sleep(50);
            follow();
        }
    }

    /** Waits until the given activity is on top. */
    public <T extends Activity> T waitFor(Class<T> cls) throws Exception {
        waitUntil(cls.getSimpleName(), () -> screen() != null && screen().getClass() == cls);
        return cls.cast(screen());
    }

    public <V extends View> V view(int id) {
        V view = screen().findViewById(id);
        assertNotNull("no view " + app.getResources().getResourceEntryName(id) + " on " + screen(), view);
        return view;
    }

    /** Asserts, once the screen on top has laid out its pending changes, that the view shows within its window: shown,
     *  of some size and inside the decor view. */
    public void assertInWindow(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View shown = view(id), decor = screen().getWindow().getDecorView();
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        assertTrue(app.getResources().getResourceEntryName(id) + " is not laid out within the window", shown.isShown()
                && shown.getWidth() > 0 && shown.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + shown.getWidth() <= decor.getWidth() && at[1] + shown.getHeight() <= decor.getHeight());
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps a view of the screen on top, then follows what the tap opens. */
    public Activity tap(int id) throws Exception {
        view(id).performClick();
        return follow();
    }

    /** Types into an input field (the app's CustomEditText or a plain one). */
    public void type(int id, String text) {
        View field = view(id);
        ((TextView) (field instanceof CustomEditText ? ((CustomEditText) field).getEditText() : field)).setText(text);
    }

    /** A flag the app keeps in its preferences. */
    public boolean flag(String name) {
        return AppPreferences.getInstance(app).getBoolean(name);
    }

    /** The message of the last dialog shown (the app's messages and questions), or "" if none. */
    public String dialog() {
        Dialog shown = ShadowDialog.getLatestDialog();
        TextView message = shown == null || !shown.isShowing() ? null : shown.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Taps the positive button of the dialog shown, then follows what it starts. */
    public Activity confirm() throws Exception {
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(android.R.id.button1).performClick();
        return follow();
    }

    /** Presses Home: the screen on top pauses and stops (the app goes to the background). */
    public void home() {
        top().pause().stop();
    }

    /** Presses Back on the screen on top. */
    public Activity back() throws Exception {
        screen().onBackPressed();
        return follow();
    }

    /** A fresh install: the legal notice accepted, onboarding paged through, then sign-in chosen over the guest mode. */
    public static AppDriver toLogin() throws Exception {
        AppDriver driver = launch();
        driver.tap(R.id.bLegalNoticeUnderstand);
        for (int page = 0; page < 4; page++) driver.tap(R.id.bOnboardingNext);
        driver.tap(R.id.tvPublicOnboardingSignIn);
        return driver;
    }

    /** Signs in through LoginActivity with the given account and waits for the main screen after the first sync. */
    public static AppDriver signIn(String email, String password) throws Exception {
        AppDriver driver = launch();
        // a later test of the same JVM finds the app still signed in (its process state stays), as a phone does
        if (!driver.screen().getClass().getSimpleName().equals("MainActivity")) {
            driver.tap(R.id.bLegalNoticeUnderstand);
            for (int page = 0; page < 4; page++) driver.tap(R.id.bOnboardingNext);
            driver.tap(R.id.tvPublicOnboardingSignIn);
            driver.login(email, password);
        }
        driver.waitUntil("main screen", () -> driver.screen().getClass().getSimpleName().equals("MainActivity"));
        return driver;
    }

    /** The reader of Harbour Tower's Main Entrance comes in range with the given signal; waits until the home screen lists it. */
    public BleReader doorInRange(int rssi) throws Exception {
        BleReader door = new BleReader("C0:FF:EE:00:01:01", 1, 101, 1, 101, BleReader.LOCK, 1, 0);
        door.comeInRange(rssi);
        RecyclerView list = view(R.id.rvHomeFloorList);
        waitUntil("the door listed", () -> list.getChildCount() == 1);
        return door;
    }

    /** Types the account on the login screen and taps sign in. */
    public void login(String email, String password) throws Exception {
        type(R.id.cetLoginEmail, email);
        type(R.id.cetLoginPassword, password);
        tap(R.id.bLoginSignIn);
    }
}
