/*
 * Keeps the current access object for each beacon, learned from in-process broadcasts, and
 * publishes the whole set whenever it changes. The receiver registered in the constructor does no
 * work itself: it posts each intent to the given handler, so every read and write of the map runs
 * on that handler's thread. An active intent adds or replaces the beacon's object and an inactive
 * one removes it. Only a real change calls publishObjects, which sends a new set of all objects on
 * the broadcast channel.
 */
package com.brilanex.mobile.sdk.api.notifications;

import kotlinx.coroutines.channels.BroadcastChannel;
import kotlinx.coroutines.channels.BroadcastChannelKt;
import kotlinx.coroutines.channels.ChannelsKt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.access.AccessObject;
import app.access.AccessObjects;

import kotlin.collections.CollectionsKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class AccessObjectObserver {
    private final Handler handler;
    /**
     * Buffers up to 1000 snapshots; once it is full, trySendBlocking in publishObjects waits on
     * the handler's thread.
     */
    private final BroadcastChannel<AccessObjects> events = BroadcastChannelKt.BroadcastChannel(1000);
    /**
     * Insertion order is kept, so published sets list objects in the order their beacons were
     * first stored.
     */
    private final Map<String, AccessObject> objects = new LinkedHashMap();
    private final BroadcastReceiver receiver;

    public AccessObjectObserver(Context context, Handler handler) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(handler, "handler");
        this.handler = handler;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, final Intent receivedIntent) {
                AccessObjectObserver.this.getHandler().post(new Runnable() {
                    @Override
                    public final void run() {
                        String beacon;
                        Intent intent = receivedIntent;
                        // An intent that is null or has no beacon extra is ignored.
                        if (intent != null && (beacon = intent.getStringExtra("beacon")) != null) {
                            boolean active = receivedIntent.getBooleanExtra("active", false);
                            AccessObject accessObject = (AccessObject) receivedIntent.getParcelableExtra("object");
                            // Removing a beacon that is not stored returns early, so no duplicate
                            // snapshot is published.
                            if (!active) {
                                if (AccessObjectObserver.this.objects.containsKey(beacon)) {
                                    AccessObjectObserver.this.objects.remove(beacon);
                                } else {
                                    return;
                                }
                            } else if (accessObject == null || !(!Intrinsics.areEqual((AccessObject) AccessObjectObserver.this.objects.get(beacon), accessObject))) {
                                return;
                            } else {
                                AccessObjectObserver.this.objects.put(beacon, accessObject);
                            }
                            AccessObjectObserver.this.publishObjects();
                        }
                    }
                });
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(this.receiver, new IntentFilter("accessObject"));
    }

    public final Handler getHandler() {
        return this.handler;
    }

    public final BroadcastChannel<AccessObjects> getEvents() {
        return this.events;
    }

    private final void publishObjects() {
        // toSet builds a new set, so map changes made after sending do not alter a snapshot
        // subscribers already hold.
        ChannelsKt.trySendBlocking(this.events, new AccessObjects(CollectionsKt.toSet(this.objects.values())));
    }
}
