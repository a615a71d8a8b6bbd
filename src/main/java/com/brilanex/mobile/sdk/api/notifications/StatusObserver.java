package com.brilanex.mobile.sdk.api.notifications;

import app.access.OperationResult;
import app.access.Status;

import kotlinx.coroutines.channels.BroadcastChannel;
import kotlinx.coroutines.channels.BroadcastChannelKt;
import kotlinx.coroutines.channels.ChannelsKt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import notifications.Logger;

import kotlin.jvm.internal.Intrinsics;

/**
 * SDK and BLE status observer class
 *
 */
public final class StatusObserver {

    private final String tag = "StatusObserver";

    /**
     * Flow collecting SDK status change
     */
    private final BroadcastChannel<Status> sdkStatusFlow = BroadcastChannelKt.BroadcastChannel(20);

    /**
     * Flow collecting BLE status change
     */
    private final BroadcastChannel<OperationResult> bleStatusFlow = BroadcastChannelKt.BroadcastChannel(20);

    /**
     * Cached BLE status
     */
    private OperationResult bleStatus = OperationResult.Empty.INSTANCE;

    /**
     * Cached SDK status
     */
    private Status sdkStatus = Status.Pending.INSTANCE;

    /**
     * Handler processing incoming BLE status notifications
     */
    private final Handler handler;

    /**
     * BroadcastReceiver for BLE status notifications
     */
    private final BroadcastReceiver connectionStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BLE statuses are handled on this handler's thread, so the cached bleStatus is read
            // and written only there. The SDK receiver below does not post and runs on the thread
            // that delivers the broadcast.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null intent or a missing "status" extra gives null, which is dropped and
                    // never replaces the cache.
                    OperationResult operationResult = intent != null ?
                            intent.<OperationResult>getParcelableExtra("status") : null;
                    Logger.instance.debug(tag, "bleStatus: " + operationResult);
                    // The cache is updated and published only when Intrinsics.areEqual returns false for the
                    // cached and incoming values. An incoming value matched by Intrinsics.areEqual against the
                    // initial Empty is never emitted.
                    if (operationResult != null && !Intrinsics.areEqual(bleStatus, operationResult)) {
                        bleStatus = operationResult;
                        // Runs after the assignment because publishBleStatus emits the cached
                        // field, not the local value.
                        publishBleStatus();
                    }
                }
            });
        }
    };

    /**
     * Receiver extracting the SDK status from the broadcast Intent
     */
    private final BroadcastReceiver sdkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Status status = intent != null ? intent.<Status>getParcelableExtra("status") : null;
            Logger.instance.debug(tag, "sdkStatus: " + status);
            // Same rule as for BLE. An incoming value matched by Intrinsics.areEqual against the initial Pending
            // is never emitted.
            if (status != null && !Intrinsics.areEqual(sdkStatus, status)) {
                sdkStatus = status;
                publishSdkStatus();
            }
        }
    };

    /**
     * Returns sdkStatusFlow
     *
     * @return BroadcastChannel<Status>
     */
    public final BroadcastChannel<Status> getSdkStatusFlow() {
        return sdkStatusFlow;
    }

    /**
     * Returns bleStatusFlow
     * @return BroadcastChannel<OperationResult>
     */
    public final BroadcastChannel<OperationResult> getBleStatusFlow() {
        return bleStatusFlow;
    }

    /**
     * Returns the handler processing incoming BLE status notifications
     *
     * @return Handler
     */
    public final Handler getHandler() {
        return handler;
    }

    /**
     * Publishes current cached BLE status
     */
    public final void publishBleStatus() {
        // Emits whatever is cached, so callers can re-send the current value without waiting for a
        // broadcast.
        ChannelsKt.trySendBlocking(bleStatusFlow, bleStatus);
    }

    /**
     * Publishes current cached SDK status
     */
    public final void publishSdkStatus() {
        ChannelsKt.trySendBlocking(sdkStatusFlow, sdkStatus);
    }

    /**
     * StatusObserver constructor
     * Registers {@link StatusObserver#connectionStatusReceiver} and {@link StatusObserver#sdkStatusReceiver}
     *
     * @param context Context
     * @param handler Handler processing incoming BLE status notifications
     */
    public StatusObserver(Context context, Handler handler) {
        // Assigned before registering, so a broadcast delivered right after registration finds the
        // handler set.
        this.handler = handler;
        // The action strings must match the ones senders use; the payload is read from the
        // "status" extra in both cases.
        LocalBroadcastManager.getInstance(context).registerReceiver(connectionStatusReceiver, new IntentFilter("bleStatus"));
        LocalBroadcastManager.getInstance(context).registerReceiver(sdkStatusReceiver, new IntentFilter("sdkStatus"));
    }
}
