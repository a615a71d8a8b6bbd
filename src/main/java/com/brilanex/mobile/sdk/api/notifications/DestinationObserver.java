/*
 * Builds, from in-process "destinations" broadcasts, maps from beacon locations to the floors
 * reachable from them, and publishes snapshots on a broadcast channel. The receiver posts each
 * intent to the handler; there the beacons map is updated first, because both update methods read
 * it. updateDirectDestinationsFor then keeps one entry per beacon location, and
 * updateDestinationsFor keeps one entry per floor that merges every beacon on that floor. Finally
 * refreshDestinations sends a copy of one of the two maps, chosen by simpleMode. applySettings
 * only changes that choice and publishes nothing itself.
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

import app.access.Destinations;
import app.access.Location;
import app.access.LocationIdGenerator;
import app.access.Settings;

import kotlin.Pair;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import notifications.BeaconDestination;

import kotlin.jvm.internal.Intrinsics;

public final class DestinationObserver {
    /**
     * Keyed by beacon address. A beacon whose list is empty is removed, so every entry holds at
     * least one destination.
     */
    private final Map<String, BeaconDestination> beacons;
    private final BroadcastChannel<Destinations> events = BroadcastChannelKt.BroadcastChannel(1000);
    /**
     * Keyed by a copy of a location on each floor. Before adding a key, updateDestinationsFor
     * removes any key on the same floor, so each floor keeps at most one entry.
     */
    private final Map<Location, List<Location>> destinations;
    /**
     * Keyed by each beacon's own location object, holding that beacon's unmerged list.
     */
    private final Map<Location, List<Location>> directDestinations;
    private final BroadcastReceiver receiver;
    /**
     * True publishes directDestinations and false the merged per-floor map; applySettings sets it
     * from isDetailedDestinations.
     */
    private boolean simpleMode;

    public DestinationObserver(Context context, final Handler handler) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(handler, "handler");
        this.beacons = new LinkedHashMap();
        this.destinations = new LinkedHashMap();
        this.directDestinations = new LinkedHashMap();
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, final Intent receivedIntent) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        BeaconDestination beaconDestination;
                        Intent intent = receivedIntent;
                        // An intent with no beaconDestinations parcel or no beaconAddress is
                        // ignored.
                        if (!(intent == null || (beaconDestination = (BeaconDestination) intent.getParcelableExtra("beaconDestinations")) == null)) {
                            String beaconAddress = receivedIntent.getStringExtra("beaconAddress");
                            if (beaconAddress != null) {
                                // An empty list removes the beacon, but both updates still run
                                // with it, so its location's entries can be cleared.
                                if (beaconDestination.getDestinations().isEmpty()) {
                                    DestinationObserver.this.beacons.remove(beaconAddress);
                                } else {
                                    DestinationObserver.this.beacons.put(beaconAddress, beaconDestination);
                                }
                                DestinationObserver.this.updateDirectDestinationsFor(beaconDestination);
                                DestinationObserver.this.updateDestinationsFor(beaconDestination);
                                DestinationObserver.this.refreshDestinations();
                            }
                        }
                    }
                });
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(this.receiver, new IntentFilter("destinations"));
    }

    // Merges the destination lists of several beacons into one list ordered from the top floor down;
    // a floor that follows a lower one in a beacon's list is put back right after that lower floor.
    private final List<Location> mergeDestinations(List<BeaconDestination> list) {
        // Zero or one beacon needs no merging: the single list is returned as it is, and no beacon
        // gives an empty list.
        if (list.size() <= 1) {
            BeaconDestination single = (BeaconDestination) CollectionsKt.singleOrNull(list);
            List<Location> singleDestinations;
            if (single != null) {
                singleDestinations = single.getDestinations();
                if (singleDestinations != null) {
                    return singleDestinations;
                }
            }
            singleDestinations = CollectionsKt.emptyList();
            return singleDestinations;
        }
        List perBeacon = new ArrayList();
        // Holds pairs of (higher floor, floor just before it) for each place where a list goes up.
        // The set is shared across beacons, so a pair found in one list also removes that floor
        // from every later list that has more than one entry.
        Set upwardSteps = new LinkedHashSet();
        List merged = new ArrayList();
        for (BeaconDestination beaconDestination : list) {
            perBeacon.add(CollectionsKt.toMutableList(beaconDestination.getDestinations()));
        }
        Iterator it = ((List) perBeacon).iterator();
        while (it.hasNext()) {
            List floors = (List) it.next();
            if (floors.size() > 1) {
                int size = floors.size();
                for (int i = 1; i < size; i++) {
                    if (((Location) floors.get(i)).getFloor() > ((Location) floors.get(i - 1)).getFloor()) {
                        upwardSteps.add(new Pair(floors.get(i), floors.get(i - 1)));
                    }
                }
                Iterator it2 = upwardSteps.iterator();
                while (it2.hasNext()) {
                    floors.remove(((Pair) it2.next()).getFirst());
                }
            }
            // The union keeps first-seen order and drops duplicates; merged is rebuilt on each
            // pass.
            merged = CollectionsKt.toMutableList(CollectionsKt.union(CollectionsKt.toSet(merged), CollectionsKt.toSet(floors)));
        }
        // Lists merged before a pair was found may still contain its upper floor, so it is removed
        // again here.
        Iterator itSteps = upwardSteps.iterator();
        while (itSteps.hasNext()) {
            merged.remove(((Pair) itSteps.next()).getFirst());
        }
        if (merged.size() > 1) {
            CollectionsKt.sortWith(merged, new DestinationComparator());
        }
        // Sorting ascending and then reversing puts the top floor first.
        CollectionsKt.reverse(merged);
        Iterator it3 = upwardSteps.iterator();
        while (it3.hasNext()) {
            Pair pair = (Pair) it3.next();
            // Example: lists 5,3,4,1 and 2,0 give the pair (4,3), and the first list becomes
            // 5,3,1. The union sorts to 5,3,2,1,0, and 4 goes back after 3, giving 5,3,4,2,1,0. If
            // the lower floor is absent, indexOf is -1 and the floor goes to the front.
            merged.add(merged.indexOf(pair.getSecond()) + 1, pair.getFirst());
        }
        return merged;
    }

    public final BroadcastChannel<Destinations> getEvents() {
        return this.events;
    }

    /**
     * Each list is copied with toList, so later edits to the maps do not show through a snapshot
     * already sent.
     */
    private final void refreshDestinations() {
        LinkedHashMap snapshot;
        if (this.simpleMode) {
            Map<Location, List<Location>> map = this.directDestinations;
            snapshot = new LinkedHashMap(MapsKt.mapCapacity(map.size()));
            for (Map.Entry entry : map.entrySet()) {
                snapshot.put(entry.getKey(), CollectionsKt.toList((Iterable) entry.getValue()));
            }
        } else {
            Map<Location, List<Location>> map2 = this.destinations;
            snapshot = new LinkedHashMap(MapsKt.mapCapacity(map2.size()));
            for (Map.Entry entry2 : map2.entrySet()) {
                snapshot.put(entry2.getKey(), CollectionsKt.toList((Iterable) entry2.getValue()));
            }
        }
        ChannelsKt.trySendBlocking(this.events, new Destinations(snapshot));
    }

    /**
     * Does nothing when the entry under this beacon's own location already equals its list.
     * Otherwise it rebuilds the floor's entry from every beacon now on that floor.
     */
    private final void updateDestinationsFor(BeaconDestination beaconDestination) {
        Location location;
        if (!Intrinsics.areEqual(this.destinations.get(beaconDestination.getLocation()), beaconDestination.getDestinations())) {
            Object sameFloor;
            Iterator it = this.beacons.values().iterator();
            while (true) {
                if (!it.hasNext()) {
                    sameFloor = null;
                    break;
                }
                Object next = it.next();
                if (((BeaconDestination) next).getLocation().getFloor() == beaconDestination.getLocation().getFloor()) {
                    sameFloor = next;
                    break;
                }
            }
            BeaconDestination sameFloorBeacon = (BeaconDestination) sameFloor;
            // If no beacon remains on this floor, for example because this one was just removed,
            // the incoming beacon's location is used as the template.
            if (sameFloorBeacon == null || (location = sameFloorBeacon.getLocation()) == null) {
                location = beaconDestination.getLocation();
            }
            // Mask 15 keeps every field of the copied location.
            Location copy = Location.copy$default(location, (short) 0, null, null, null, 15, null);
            // Working on a copy keeps setZone, setName and setDescription from changing any
            // beacon's own location object.
            Map similar = new LinkedHashMap();
            for (Map.Entry entry : this.beacons.entrySet()) {
                if (((BeaconDestination) entry.getValue()).getLocation().getFloor() == beaconDestination.getLocation().getFloor()) {
                    similar.put(entry.getKey(), entry.getValue());
                }
            }
            List sameFloorBeacons = CollectionsKt.toList(similar.values());
            List merged = mergeDestinations(sameFloorBeacons);
            Iterable iterable = sameFloorBeacons;
            boolean differs = false;
            // differs is set when any same-floor beacon's location is not equal to the template;
            // for an empty list it stays false.
            if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                Iterator it2 = iterable.iterator();
                while (true) {
                    if (it2.hasNext()) {
                        if (!Intrinsics.areEqual(copy, ((BeaconDestination) it2.next()).getLocation())) {
                            differs = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            // When beacons on the floor disagree, zone and name are cleared, so the key describes
            // only the floor.
            if (differs) {
                copy.setZone(null);
                copy.setName(null);
            }
            if (!Intrinsics.areEqual(this.destinations.get(copy), merged)) {
                Object previous;
                // The first key on the same floor is dropped, so a key whose zone or name has
                // since changed does not linger.
                Iterator it3 = this.destinations.keySet().iterator();
                while (true) {
                    if (!it3.hasNext()) {
                        previous = null;
                        break;
                    }
                    Object next2 = it3.next();
                    if (((Location) next2).getFloor() == beaconDestination.getLocation().getFloor()) {
                        previous = next2;
                        break;
                    }
                }
                Location previousLocation = (Location) previous;
                if (previousLocation != null) {
                    this.destinations.remove(previousLocation);
                }
                // An empty merge leaves the floor with no entry, because the old key was removed
                // above.
                if (!merged.isEmpty()) {
                    copy.setDescription(new LocationIdGenerator(beaconDestination.getSiteId(), merged, null).getGeneratedId());
                    this.destinations.put(copy, merged);
                }
            }
        }
    }

    /**
     * Skips the work when the stored list already matches. An empty list removes the location
     * unless an equal BeaconDestination is still in beacons. Otherwise the description is written
     * onto the beacon's own location object, which is then used as the key.
     */
    private final void updateDirectDestinationsFor(BeaconDestination beaconDestination) {
        if (!Intrinsics.areEqual(this.directDestinations.get(beaconDestination.getLocation()), beaconDestination.getDestinations())) {
            if (beaconDestination.getDestinations().isEmpty()) {
                if (!this.beacons.values().contains(beaconDestination)) {
                    this.directDestinations.remove(beaconDestination.getLocation());
                }
                return;
            }
            beaconDestination.getLocation().setDescription(new LocationIdGenerator(beaconDestination.getSiteId(), beaconDestination.getDestinations(), null).getGeneratedId());
            this.directDestinations.put(beaconDestination.getLocation(), beaconDestination.getDestinations());
        }
    }

    public final void applySettings(Settings settings) {
        Intrinsics.checkNotNullParameter(settings, "settings");
        // The new mode shows only in the next snapshot, which is sent when the next broadcast is
        // handled.
        this.simpleMode = settings.isDetailedDestinations();
    }
}
