package com.brilanex.mobile.sdk.api.notifications;

import app.channels.e_2;
import app.channels.f_2;
import app.channels.j_2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.access.AccessObject;
import app.access.AccessObjects;

import app.collections.l_2;

import java.util.LinkedHashMap;
import java.util.Map;

import collections.k_2;

public final class AccessObjectObserver {
    private final Handler handler;
    private final e_2<AccessObjects> events = f_2.a(1000);
    private final Map<String, AccessObject> objects = new LinkedHashMap();
    private final BroadcastReceiver receiver;

    public AccessObjectObserver(Context context, Handler handler) {
        k_2.e(context, "context");
        k_2.e(handler, "handler");
        this.handler = handler;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, final Intent receivedIntent) {
                AccessObjectObserver.this.getHandler().post(new Runnable() {
                    @Override
                    public final void run() {
                        String beacon;
                        Intent intent = receivedIntent;
                        if (intent != null && (beacon = intent.getStringExtra("beacon")) != null) {
                            boolean active = receivedIntent.getBooleanExtra("active", false);
                            AccessObject accessObject = (AccessObject) receivedIntent.getParcelableExtra("object");
                            if (!active) {
                                if (AccessObjectObserver.this.objects.containsKey(beacon)) {
                                    AccessObjectObserver.this.objects.remove(beacon);
                                } else {
                                    return;
                                }
                            } else if (accessObject == null || !(!k_2.a((AccessObject) AccessObjectObserver.this.objects.get(beacon), accessObject))) {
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

    private final void publishObjects() {
        j_2.b(this.events, new AccessObjects(l_2.P(this.objects.values())));
    }
}
