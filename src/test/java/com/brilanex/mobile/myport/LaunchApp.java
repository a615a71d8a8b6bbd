package com.brilanex.mobile.myport;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.CloudBackend;

/**
 * Starts the backend stand-in, then the app as the launcher would: the manifest's Application, then the MAIN/LAUNCHER activity, then each
 * screen that the running screen starts, and saves a screenshot of the screen it reaches. Not part of the normal test
 * run; run it with {@code mvn -q test -Dtest=LaunchApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    /** At most this many screens are followed (a guard against screens that keep starting others). */
    private static final int MAX_SCREENS = 10;

    @Test
    public void launch() throws Exception {
        // The backend stand-in (stubs/backend) first; the app's endpoints point at it.
        CloudBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        // A phone has an accelerometer (every screen listens to it for shake-to-feedback).
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);

        ActivityController<? extends Activity> current = null;
        for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
            Class<? extends Activity> cls = activityClass(app, intent);
            System.out.println("LaunchApp: starting " + cls.getName());
            ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
            if (current != null && current.get().isFinishing()) {
                current.pause().stop().destroy();
            }
            current = next;
            // Lets posted and delayed work run (SplashActivity opens its next screen after 500 ms).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Work that other threads hand back to the main thread (network, Play services) may open the next one.
            for (int wait = 0; wait < 20 && intent == null; wait++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        assertNotNull(current);

        Activity screen = current.get();
        System.out.println("LaunchApp: reached " + screen.getClass().getName());
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("user.dir"), "target/screenshots");
        dir.mkdirs();
        File file = new File(dir, screenshotName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("LaunchApp: screenshot " + file.getAbsolutePath());
    }

    /** The screenshot's file name in target/screenshots. */
    protected String screenshotName() {
        return "launch.png";
    }

    /** The activity class an intent starts: its component, or what the package manager resolves it to. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Context context, Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        String name;
        if (component != null) {
            name = component.getClassName();
        } else {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing resolves " + intent, info);
            name = info.activityInfo.name;
        }
        return (Class<? extends Activity>) Class.forName(name);
    }
}
