package com.brilanex.mobile.sdk.api.notifications;

import app.access.OperationResult;
import app.access.Status;

import app.channels.e_2;
import app.channels.f_2;
import app.channels.j_2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import e1.a_2;

import notifications.Logger;

import collections.k_2;

/**
 * SDK and BLE status observer class
 *
 */
public final class StatusObserver {

    private final String tag = "StatusObserver";

    /**
     * Flow collecting SDK status change
     */
    private final e_2<Status> sdkStatusFlow = f_2.a(20);

    /**
     * Flow collecting BLE status change
     */
    private final e_2<OperationResult> bleStatusFlow = f_2.a(20);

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
                    Logger.INSTANCE.debug(tag, "bleStatus: " + operationResult);
                    // The cache is updated and published only when k_2.a returns false for the
                    // cached and incoming values. An incoming value matched by k_2.a against the
                    // initial Empty is never emitted.
                    if (operationResult != null && !k_2.a(bleStatus, operationResult)) {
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
            Logger.INSTANCE.debug(tag, "sdkStatus: " + status);
            // Same rule as for BLE. An incoming value matched by k_2.a against the initial Pending
            // is never emitted.
            if (status != null && !k_2.a(sdkStatus, status)) {
                sdkStatus = status;
                publishSdkStatus();
            }
        }
    };

    /**
     * Returns sdkStatusFlow
     *
     * @return e_2<Status>
     */
    public final e_2<Status> getSdkStatusFlow() {
        return sdkStatusFlow;
    }

    /**
     * Returns bleStatusFlow
     * @return e_2<OperationResult>
     */
    public final e_2<OperationResult> getBleStatusFlow() {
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
        j_2.b(bleStatusFlow, bleStatus);
    }

    /**
     * Publishes current cached SDK status
     */
    public final void publishSdkStatus() {
        j_2.b(sdkStatusFlow, sdkStatus);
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
        a_2.b(context).c(connectionStatusReceiver, new IntentFilter("bleStatus"));
        a_2.b(context).c(sdkStatusReceiver, new IntentFilter("sdkStatus"));
    }
}
