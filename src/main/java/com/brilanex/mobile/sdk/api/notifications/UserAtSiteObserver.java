package com.brilanex.mobile.sdk.api.notifications;

import app.access.UserAtSite;

import kotlinx.coroutines.channels.BroadcastChannel;
import kotlinx.coroutines.channels.BroadcastChannelKt;
import kotlinx.coroutines.channels.ChannelsKt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import kotlin.UnsignedKt;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import identity.SiteAgencyRegistry;

import kotlin.jvm.internal.Intrinsics;

/**
 * User at site observer class
 *
 */
public final class UserAtSiteObserver {
    /**
     * Flow collecting UserAtSite status change
     */
    private final BroadcastChannel<UserAtSite> userAtSiteFlow = BroadcastChannelKt.BroadcastChannel(100);

    /**
     * Handler processing incoming user at site notifications
     */
    private final Handler handler;
    /**
     * BroadcastReceiver for user at site notifications
     */
    private final BroadcastReceiver userAtSiteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both maps are touched only inside this runnable, so every access happens on the
            // handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String beacon = intent != null ? intent.getStringExtra("beacon") : null;
                    if (beacon != null && intent != null) {
                        // A missing "siteId" extra reads as 0, and the check below then drops the
                        // broadcast.
                        short siteId = (short) intent.getIntExtra("siteId", 0);
                        // the site id is compared with zero as an unsigned value
                        if (UnsignedKt.uintCompare(0xffff & siteId, 0) > 0) {
                            boolean isActive = intent.getBooleanExtra("active", false);
                            if (!isActive) {
                                // An inactive report for an unknown beacon removes nothing and
                                // publishes nothing.
                                Short site = beaconToSite.remove(beacon);
                                if (site != null) {
                                    short siteIdToClose = site;
                                    // A site is closed only when its last known beacon goes
                                    // inactive. With beacons A and B on site 5, losing A publishes
                                    // nothing and losing B publishes inactive.
                                    boolean anotherBeaconsKnown = false;
                                    if (!(beaconToSite.isEmpty())) {
                                        Iterator<Map.Entry<String, Short>> iterator = beaconToSite.entrySet().iterator();

                                        while (iterator.hasNext()) {
                                            Map.Entry<String, Short> entry = iterator.next();
                                            if (entry.getValue() == siteIdToClose) {
                                                anotherBeaconsKnown = true;
                                                break;
                                            }
                                        }
                                    }

                                    // another beacon still belongs to this site
                                    if (anotherBeaconsKnown) {
                                        return;
                                    }

                                    Short siteIdStatus = siteIdToClose;
                                    // Storing false lets a later active report for this site
                                    // publish again instead of being suppressed by the TRUE check
                                    // below.
                                    siteActive.put(siteIdStatus, isActive);
                                    notifySite(siteIdToClose, isActive);
                                }

                            } else {
                                Short activeSite = beaconToSite.get(beacon);
                                boolean anotherSiteKnown = activeSite != null;
                                // Returns early with no update when this beacon is already stored
                                // and its stored site id equals the incoming one.
                                if (anotherSiteKnown && activeSite == siteId) {
                                    return;
                                }

                                // A beacon reported under a different site overwrites its old
                                // mapping, and nothing is published for the old site.
                                beaconToSite.put(beacon, siteId);
                                Boolean siteIdStaus = siteActive.get(siteId);
                                // The site is already published as active through another beacon,
                                // so adding a beacon does not emit a duplicate.
                                if (Intrinsics.areEqual(siteIdStaus, Boolean.TRUE)) {
                                    return;
                                }

                                // isActive is always true in this branch.
                                siteActive.put(siteId, isActive);
                                notifySite(siteId, isActive);
                            }

                        }
                    }
                }
            });
        }
    };
    /**
     * Registered beacons for particular sites collection
     */
    private final Map<String, Short> beaconToSite = new LinkedHashMap<>();
    /**
     * Last published active state per site
     */
    private final Map<Short, Boolean> siteActive = new LinkedHashMap<>();

    /**
     * Returns the handler processing incoming user at site notifications
     *
     * @return Handler
     */
    public final Handler getHandler() {
        return handler;
    }

    public final BroadcastChannel<UserAtSite> getUserAtSiteFlow() {
        return userAtSiteFlow;
    }

    /**
     * Publishes UserAtSite status
     *
     * @param siteId  - site id
     * @param isActive - user presence status at site
     */
    private void notifySite(short siteId, boolean isActive) {
        // The site agency is looked up from the registry at each publish.
        ChannelsKt.trySendBlocking(userAtSiteFlow,
                new UserAtSite(isActive, SiteAgencyRegistry.INSTANCE.getSiteAgency(siteId)));
    }

    /**
     * UserAtSiteObserver constructor
     * Registers {@link UserAtSiteObserver#userAtSiteReceiver}
     *
     * @param context Context
     * @param handler Handler processing incoming user at site notifications
     */
    public UserAtSiteObserver(Context context, Handler handler) {
        super();
        // Assigned before registering, so a broadcast delivered right after registration finds the
        // handler set.
        this.handler = handler;
        LocalBroadcastManager.getInstance(context).registerReceiver(userAtSiteReceiver, new IntentFilter("userAtSite"));
    }
}
