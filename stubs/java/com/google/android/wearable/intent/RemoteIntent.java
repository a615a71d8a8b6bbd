/*
 * Stand-in for com.google.android.wearable.intent.RemoteIntent of the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: only the members the
 * phone app and the watch app call. The real class asks the Wear OS companion to start the intent on
 * the other device (a watch, or from the watch its phone).
 */
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

public final class RemoteIntent {
    /** Result codes sent to the ResultReceiver: 0 the intent was delivered, 1 it was not. */
    private static final int RESULT_FAILED = 1;

    private RemoteIntent() {
    }

    /** Starts the intent on the paired phone (from the watch). */
    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver) {
        startRemoteActivity(context, intent, resultReceiver, null);
    }

    /**
     * Without a Wear OS companion on this device there is no watch to deliver the intent to, so the
     * receiver gets RESULT_FAILED, as the real class reports an intent it could not deliver.
     */
    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver, String nodeId) {
        if (resultReceiver != null) {
            resultReceiver.send(RESULT_FAILED, null);
        }
    }
}
