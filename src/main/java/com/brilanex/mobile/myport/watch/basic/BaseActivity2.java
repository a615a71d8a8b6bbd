package com.brilanex.mobile.myport.watch.basic;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.Toast;

import com.brilanex.mobile.myport.R;

import util.Preferences;

/**
 * Base of the watch's event screens (card, BLE unlock, elevator, doorbell): they wake the display, alert with
 * vibration and sound, and close by themselves after a while, or a while after the last interaction.
 */
public class BaseActivity2 extends Activity {
    /** An event screen left alone closes after this long. */
    private static final long IDLE_CLOSE_MILLIS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable close = this::finish;

    public static void vibrate(Context context, int millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }

    public void vibrate(int millis) {
        vibrate(this, millis);
    }

    public void playSound(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /** Closes the screen after the given time (a later call replaces an earlier one). */
    public void scheduleClose(long millis) {
        handler.removeCallbacks(close);
        handler.postDelayed(close, millis);
    }

    /** Shows the screen over the watch face and the lock screen, and turns the display on. */
    public void prepareDisplay() {
        setShowWhenLocked(true);
        setTurnScreenOn(true);
    }

    /** Shows the screen again, and closes it when it is left alone. */
    public void refreshState() {
        prepareDisplay();
        scheduleClose(IDLE_CLOSE_MILLIS);
    }

    /** The user did something: the idle time starts again. */
    public void onInteraction() {
        scheduleClose(IDLE_CLOSE_MILLIS);
    }

    /** Whether the how-to-close hint has not been shown yet. */
    public static boolean shouldShowHint(Context context) {
        return !Preferences.getInstance(context).getBoolean("hint-shown", false);
    }

    public void showHint() {
        Toast.makeText(this, R.string.close_hint, Toast.LENGTH_LONG).show();
        Preferences.getInstance(this).putBoolean("hint-shown", true);
    }

    /** Whether the event is still unseen: the display is off. */
    public static boolean isPending(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power != null && !power.isInteractive();
    }

    /** Alerts the wearer to an unseen event. */
    public static void handlePending(Context context) {
        vibrate(context, 500);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(close);
        super.onDestroy();
    }
}
