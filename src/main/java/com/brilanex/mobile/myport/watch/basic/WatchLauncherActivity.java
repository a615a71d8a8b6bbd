/*
 * Starts the phone-app check on launch and waits for its answer as a "verify-remote-app"
 * broadcast. The receiver copies the extras of that broadcast into an intent for
 * VerifyRemoteAppActivity, starts it and finishes the launcher. It is registered before check()
 * runs, so an answer that arrives at once still reaches it, and it is unregistered in onDestroy.
 */
package com.brilanex.mobile.myport.watch.basic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.brilanex.mobile.myport.watch.verifyremoteapp.VerifyRemoteAppActivity;

import storage.PhoneAppCheck;

/**
 * The watch app's launcher: asks whether the phone has the myPORT app, then opens the check screen with the
 * answer (extras has-phone-with-app, phonename-with-app).
 */
public class WatchLauncherActivity extends Activity {
    private final BroadcastReceiver answer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent check = new Intent(WatchLauncherActivity.this, VerifyRemoteAppActivity.class);
            // putExtras copies every extra of the answer, so whatever keys the checker sends reach
            // the check screen unchanged.
            check.putExtras(intent);
            startActivity(check);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("verify-remote-app");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must say whether it is exported;
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            registerReceiver(answer, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(answer, filter);
        }
        PhoneAppCheck.getInstance(this).check();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the launcher finishes after the answer, so this
        // runs once the check screen is started.
        unregisterReceiver(answer);
        super.onDestroy();
    }
}
