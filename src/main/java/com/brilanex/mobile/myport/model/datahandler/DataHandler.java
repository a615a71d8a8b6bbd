/*
 * Keeps the app's persistent state in one process-wide singleton. Per-site lists and maps of
 * entities are serialized through the inherited load and store calls, while login state, tokens,
 * flags and cloud cards live in app preferences. Nearly every storage method goes through
 * getObjectsForKey, getObjectsMapForKey or storeObject, keyed by a data-type string plus a site
 * id; site id -1 holds shared lists such as sites and servers. The synchronized helpers lock on
 * the instance, and their nested calls re-enter the same monitor, so a read-modify-write such as
 * setObjectsForKey runs as one unit against the other helpers. createInstance must run before
 * getInstance, and state changes reach the UI as AppNotifications events, several of them posted
 * to the main looper.
 */
package com.brilanex.mobile.myport.model.datahandler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.model.BuildingEntity;
import com.brilanex.mobile.myport.model.CardEntity;
import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.ElevatorTravelEntity;
import com.brilanex.mobile.myport.model.FloorEntity;
import com.brilanex.mobile.myport.model.IBeaconEntity;
import com.brilanex.mobile.myport.model.IdentityEntity;
import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.PersonalDataEntity;
import com.brilanex.mobile.myport.model.SeamlessTransferTargetEntity;
import com.brilanex.mobile.myport.model.ServerEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.SubscriptionEntity;
import com.brilanex.mobile.myport.model.UserSettingsEntity;
import com.brilanex.mobile.myport.model.ZoneEntity;
import com.brilanex.mobile.myport.model.iBeaconKey;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.AppLog;

import app.model.CallEntity;
import app.model.TransferEntity;

import app.notification.AppNotifications;

import app.prefs.AppPreferences;

/**
 * Application data handler
 */
public class DataHandler extends FileHandler {

    // region fields
    /**
     * Log tag.
     */
    private static final String TAG = DataHandler.class.getSimpleName();
    /**
     * Cap for the history lists. Action history keeps fewer than this many entries of each type,
     * and call history keeps fewer than this many entries in total, because the oldest entry is
     * dropped once the list reaches the cap after an insert.
     */
    private static final int HISTORY_SIZE_LIMIT = 200;
    /**
     * Set once by createInstance and never reset in this class.
     */
    private static DataHandler sInstance;
    /**
     * Re-entrance guard for notifyNow. It is true only while notifyNow is sending its events, so a
     * nested call on the same thread during that time returns at once.
     */
    private boolean mNotifyLock;
    // endregion fields

    // region server features
    public static String FEATURE_VISITOR_TICKET_CREATE = "VisitorTicketCreate";
    /**
     * These feature names are matched against the features that sites or servers report through
     * their hasFeature checks.
     */
    public static String FEATURE_DOOR_ACCESS_REMOTE = "DoorAccessRemote";
    public static String FEATURE_CUSTOM_SEAMLESS_TRANSFER = "CustomSeamlessTransfer";
    public static String FEATURE_CALL_CENTER = "CallCenter";
    public static String FEATURE_ELEVATOR_CALL = "ElevatorCall";
    public static String FEATURE_VISITORCALL_MYPORT_APP = "VisitorCallOnMyportApp";
    public static String FEATURE_MYPORT_DISCLAIMER = "myPORTDisclaimer";
    public static String FEATURE_MYPORT_USERS = "myPORTUsers";
    public static String FEATURE_APPINSTANCE_LIMIT = "AppInstanceLimit";
    /**
     * Server-provided feature that determines if beacons should be utilized
     */
    public static String FEATURE_BEACON_MASTER = "BeaconMaster";
    // endregion server features

    // region data types
    public static String DATA_TYPE_BUILDINGS = "buildings";
    /**
     * Each value names a stored list or map, which is read back with the .ser suffix. Changing a
     * value leaves the data already stored under the old name unreachable.
     */
    public static String DATA_TYPE_IBEACONS = "iBeacons";
    public static String DATA_TYPE_SITES = "sites";
    public static String DATA_TYPE_GROUPS = "locations";
    public static String DATA_TYPE_LOCATIONS = "zones";
    public static String DATA_TYPE_LOCATIONS_TICKET = "ticketlocations";
    public static String DATA_TYPE_LAST_USED_TICKET_LOCATION = "lastTicketLocation";
    public static String DATA_TYPE_FLOORS = "floors";
    public static String DATA_TYPE_PUBLIC_FLOORS = "public_floors";
    public static String DATA_TYPE_PRHS = "prhs";
    public static String DATA_TYPE_ACTION_HISTORY = "activity";
    public static String DATA_TYPE_CALL_HISTORY = "calls";
    public static String DATA_TYPE_LOCKS = "locks";
    public static String DATA_TYPE_VIDEO_CAMERAS = "videoCamera";
    public static String DATA_TYPE_LAST_USED_SEAMLESS_TRANSFERS = "lastTransfers";
    public static String DATA_TYPE_USERSETTINGS = "usersetting";
    public static String DATA_TYPE_IDENTITIES = "identities";
    public static String DATA_TYPE_PERSONALDATAS = "personalDatas";
    public static String DATA_TYPE_SERVERS = "servers";
    public static String DATA_TYPE_SUBSCRIPTIONS = "subscriptions";
    public static String DATA_TYPE_SIP_SETTINGS = "sipSettings";
    public static String DATA_TYPE_QUICK_DESTINATIONS = "quickDestinatios";
    public static String DATA_TYPE_USER_PHONE_NUMBER = "userPhoneNumber";
    // endregion data types

    public static String FAVORITE_FLOORS_KEY = "floors";

    /**
     * Stands for "no tid" in tidParse and in the two-argument findLock.
     */
    public static int cEmptyTid = 0;

    // region constructors
    private DataHandler(Context context) {
        super(context);
    }
    // endregion constructors

    // region singleton
    // access to DataHandler singleton
    public static boolean isCreated() {
        return sInstance != null;
    }

    /**
     * Throws AssertionError instead of creating the instance lazily, because creation needs a
     * Context and only createInstance receives one.
     */
    public static DataHandler getInstance() {
        if (sInstance == null) {
            throw new AssertionError("DataHandler::getInstance not created");
        }
        return sInstance;
    }

    /**
     * A second call returns the existing instance and ignores its context, so the null-context
     * check applies only to the first call.
     */
    public static DataHandler createInstance(Context context) {
        AppLog.log(TAG, "DataHandler::createInstance");
        if (sInstance != null) return sInstance;
        if (context == null) {
            throw new AssertionError("DataHandler::createInstance context is null");
        }
        sInstance = new DataHandler(context);
        sInstance.mNotifyLock = false;
        return sInstance;
    }
    // endregion singleton

    // region data storage
    public void deleteAllObjectForSite(int site) {
        // Resets every per-site key by storing an empty list, or an empty map for public floors,
        // instead of removing files, so later reads see empty data. Identities, sites, servers and
        // sip settings are not in this list.
        deleteObjectsForKey(DATA_TYPE_BUILDINGS, site);
        deleteObjectsForKey(DATA_TYPE_GROUPS, site);
        deleteObjectsForKey(DATA_TYPE_LOCATIONS, site);
        deleteObjectsForKey(DATA_TYPE_LOCATIONS_TICKET, site);
        deleteObjectsForKey(DATA_TYPE_LAST_USED_TICKET_LOCATION, site);
        deleteObjectsForKey(DATA_TYPE_FLOORS, site);
        deleteMapObjectsForKey(DATA_TYPE_PUBLIC_FLOORS, site);
        deleteObjectsForKey(DATA_TYPE_PRHS, site);
        deleteObjectsForKey(DATA_TYPE_ACTION_HISTORY, site);
        deleteObjectsForKey(DATA_TYPE_CALL_HISTORY, site);
        deleteObjectsForKey(DATA_TYPE_LOCKS, site);
        deleteObjectsForKey(DATA_TYPE_VIDEO_CAMERAS, site);
        deleteObjectsForKey(DATA_TYPE_LAST_USED_SEAMLESS_TRANSFERS, site);
        deleteObjectsForKey(DATA_TYPE_USERSETTINGS, site);
        deleteObjectsForKey(DATA_TYPE_IBEACONS, site);
        deleteObjectsForKey(DATA_TYPE_PERSONALDATAS, site);
        deleteObjectsForKey(DATA_TYPE_SUBSCRIPTIONS, site);
    }

    public void deleteAllObject() {
        AppLog.log(TAG, "DataHandler::deleteAllObject");
        // The site list must be read before clearSites empties it, or no per-site data would be
        // found to reset.
        ArrayList<SiteEntity> sites = getSiteList();
        for (SiteEntity site : sites) {
            deleteAllObjectForSite(site.getSiteId());
        }
        clearSites();

        // Sip settings are keyed by server id rather than site id, so they are cleared separately
        // through the stored server list, which itself is kept.
        clearSipCredential();
        clearAccessCards();
    }

    public void storeLastUsedLock(int site, LockEntity lock) {
        // getLastUsedLock reads this back under the same name with the .ser suffix, the pattern
        // every load in this class follows.
        storeObject(site, "lastUsedLock", lock);
    }

    public LockEntity getLastUsedLock(int site) throws IOException, ClassNotFoundException {
        // Only a missing file becomes null. Other read or cast failures reach the caller as
        // exceptions.
        try {
            return (LockEntity) loadObject(site, "lastUsedLock.ser");
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void storeLastUsedSeamlessTransfer(SeamlessTransferTargetEntity lastUsed) {
        // Failures, including a null argument, are swallowed, so remembering the last transfer
        // never breaks the caller.
        try {
            storeObject(lastUsed.getSiteId(), "lastUsedSeamless", lastUsed);
        } catch (Exception e) {
            // ignore
        }
    }

    public SeamlessTransferTargetEntity getLastUsedSeamlessTransfer(int site) {
        try {
            return (SeamlessTransferTargetEntity) loadObject(site, "lastUsedSeamless.ser");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prefers the remembered ticket location, but only while a location with the same tid is still
     * among the current ticket locations; otherwise it falls back to the first one. Example:
     * remembered tid 7 with current tids 3 and 5 gives the zone with tid 3. An empty list gives
     * null, and so does any failure.
     */
    public ZoneEntity getDefaultTicketLocation(int site) {
        try {
            ArrayList<ZoneEntity> ticketLocations = getTicketLocations(site);
            // getting last used ticket location
            ZoneEntity lastUsed = (ZoneEntity) getObjectForKey(DATA_TYPE_LAST_USED_TICKET_LOCATION, site);
            if (lastUsed != null) {
                // check if it belongs to ticketLocations
                for (ZoneEntity ticketLocation : ticketLocations) {
                    if (ticketLocation.getTid() == lastUsed.getTid()) {
                        // Returns the remembered object, not the matching list entry, so every
                        // field except the tid comes from the time it was remembered.
                        return lastUsed;
                    }
                }
            }
            // return first location from list
            if (ticketLocations.size() > 0) {
                ZoneEntity defaultTicketLocation = ticketLocations.get(0);
                return defaultTicketLocation;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public void updateDefaultTicketLocation(int site, ZoneEntity group) {
        // A null zone or a site id of zero or below is ignored, and the previous choice stays.
        if ((group != null) && site > 0) {
            setObjectForKey(DATA_TYPE_LAST_USED_TICKET_LOCATION, group, site);
        }
    }

    public void updateIBeacons(ArrayList<IBeaconEntity> beacons, int site) {
        // Starts empty so a site without stored beacons still gets a fresh map.
        Map<iBeaconKey, IBeaconEntity> beaconsMap = new HashMap<>();

        try {
            beaconsMap = (Map<iBeaconKey, IBeaconEntity>) loadObject(site, DATA_TYPE_IBEACONS + ".ser");
        } catch (Exception e) {
            //beacons didn't exist for the site. It's okay
        }

        // Keys are collected first and removed afterwards, because removing from the map while
        // iterating its entry set would throw ConcurrentModificationException.
        List<iBeaconKey> keysToRemove = new ArrayList<>();
        // Only entries whose own site id equals this site are replaced. Entries for other sites in
        // the same map survive.
        for (Map.Entry<iBeaconKey, IBeaconEntity> beaconEntry : beaconsMap.entrySet()) {
            if (beaconEntry.getValue().getSiteId() == site)
                keysToRemove.add(beaconEntry.getKey());
        }

        //removing outdated entries
        for (iBeaconKey keyToRemove : keysToRemove) {
            beaconsMap.remove(keyToRemove);
        }

        //adding fresh data
        for (IBeaconEntity beacon : beacons) {
            // Entries are keyed by iBeaconKey, so a beacon that appears twice in the input keeps
            // only its last occurrence.
            beaconsMap.put(beacon.getKey(), beacon);
        }

        // Takes the map branch of setObjectsForKey, which empties the stored map and then merges
        // this one in.
        setObjectsForKey(DATA_TYPE_IBEACONS, beaconsMap, site);
    }

    public HashMap<iBeaconKey, IBeaconEntity> getBeacons(int site) throws IOException, ClassNotFoundException {
        // Unlike iBeacons, this passes a missing file or a read failure on to the caller.
        return (HashMap<iBeaconKey, IBeaconEntity>) loadObject(site, DATA_TYPE_IBEACONS + ".ser");
    }

    public IBeaconEntity iBeacon(int major, int minor, UUID uuid) {
        // The look-up goes through iBeacons, so each call reloads the beacon maps of every stored
        // site. A null uuid throws NullPointerException.
        iBeaconKey key = iBeaconKey.create(uuid.toString(), major, minor);
        return iBeacons().get(key);
    }

    // beacons of all stored sites
    public Map<iBeaconKey, IBeaconEntity> iBeacons() {
        Map<iBeaconKey, IBeaconEntity> beacons = new HashMap<>();
        try {
            ArrayList<DataEntity> sites = getObjectsForKey(DATA_TYPE_SITES);
            for (DataEntity entity : sites) {
                SiteEntity site = (SiteEntity) entity;
                try {
                    // A site whose beacon map cannot be read is skipped. A key present in several
                    // sites ends with the value from the site read last, because putAll
                    // overwrites.
                    Map<iBeaconKey, IBeaconEntity> siteBeacons = (Map<iBeaconKey, IBeaconEntity>) loadObject(site.getSiteId(), DATA_TYPE_IBEACONS + ".ser");
                    if (siteBeacons != null) {
                        beacons.putAll(siteBeacons);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beacons;
    }

    public void updateIdentities(ArrayList<IdentityEntity> identities, int site) {
        // A null or empty list is ignored, so the server can never clear identities through this
        // path.
        if ((identities != null) && (identities.size() > 0)) {
            ArrayList<IdentityEntity> oldIdentities = identities(site);
            // Nothing is written when the new list equals the stored one element by element.
            if (oldIdentities.equals(identities)) return;
            // The copy holds the same identity objects as the loaded list, so the flags set below
            // change those loaded objects before they are stored.
            ArrayList<IdentityEntity> addedIdentities = new ArrayList<IdentityEntity>(oldIdentities);
            // set all as deleted - identities which come from server will be marked as undeleted
            for (IdentityEntity identity : addedIdentities) {
                // Every known identity starts as deleted, and only those matched in the incoming
                // list are revived. Identities missing from the server therefore stay stored but
                // flagged.
                identity.setDeleted(Boolean.TRUE);
            }
            // Now find out which to actually add, those which are already existing
            for (IdentityEntity addedIdentity : identities) {
                // indexOf relies on IdentityEntity.equals to pair an incoming identity with a
                // stored one. An unmatched identity is appended with its flag unchanged.
                int idx = addedIdentities.indexOf(addedIdentity);
                if (idx >= 0) {
                    addedIdentities.get(idx).setDeleted(Boolean.FALSE);
                } else {
                    addedIdentities.add(addedIdentity);
                }
            }
            setObjectsForKey(DATA_TYPE_IDENTITIES, addedIdentities, site);
        }
    }

    /**
     * Returns an empty list on any failure instead of null.
     */
    public ArrayList<IdentityEntity> identities(int site) {
        try {
            return getObjectsForKey(DATA_TYPE_IDENTITIES, site);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void addActionHistoryEntry(TransferEntity newTransfer) {
        // A null or invalid entry is dropped silently.
        if ((newTransfer != null) && newTransfer.isValid()) {
            try {
                ArrayList<DataEntity> transferList = getObjectsForKey(DATA_TYPE_ACTION_HISTORY, newTransfer.getSiteId());
                // The list is kept newest first. The new entry goes to index 0, so the last
                // element of any filtered view is the oldest.
                transferList.add(0, newTransfer);

                // The limit applies to each transfer type separately, so one type cannot push
                // another out. Example: with 199 stored entries of one type, adding a 200th gives
                // a filtered size of 200, the oldest entry of that type is removed, and 199
                // remain.
                List<DataEntity> subList = transferList.stream()
                        .filter(transferEntity -> ((TransferEntity)transferEntity).getType() == newTransfer.getType())
                        .collect(Collectors.toList());

                if (subList.size() >= HISTORY_SIZE_LIMIT) {
                    //remove the oldest entry of the same type
                    transferList.remove(subList.get(subList.size() - 1));
                }

                setObjectsForKey(DATA_TYPE_ACTION_HISTORY, transferList, newTransfer.getSiteId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addCallHistoryEntry(CallEntity newCall) {
        if ((newCall != null) && newCall.isValid()) {
            try {
                ArrayList<DataEntity> callList = getObjectsForKey(DATA_TYPE_CALL_HISTORY, newCall.getSiteId());
                callList.add(0, newCall);

                // Unlike action history, this cap counts all calls together. Example: 199 stored
                // calls plus the new one make 200, the last call is dropped, and 199 remain.
                if (callList.size() >= HISTORY_SIZE_LIMIT) {
                    callList.remove(callList.size() - 1);
                }
                setObjectsForKey(DATA_TYPE_CALL_HISTORY, callList, newCall.getSiteId());
                // Only missed calls set the persistent flag. Clearing it is left to callers of
                // hasMissedCalls(false).
                if (CallEntity.CallType.Missed == newCall.getType()) {
                    hasMissedCalls(true);
                }
                // Sent after the store, so listeners that read the history see the new call. Any
                // exception earlier in the block skips both the store and the event.
                AppNotifications.sendEvent(AppNotifications.callHistoryChangedEvent, newCall);
            } catch (Exception e) {
            }
        }
    }
    // endregion data storage

    // region updating of site entities
    public void updateSite(SiteEntity site) {
        // Replaces every stored site with the same site id. A site that is not already stored is
        // not added.
        try {
            ArrayList<DataEntity> sites = getObjectsForKey(DATA_TYPE_SITES, -1);
            for (int index = 0; index < sites.size(); index++) {
                DataEntity siteTmp = sites.get(index);
                if (((SiteEntity) siteTmp).getSiteId() == site.getSiteId()) {
                    sites.set(index, site);
                }
            }
            setObjectsForKey(DATA_TYPE_SITES, sites, -1);
        } catch (Exception e) {
        }
    }


    // This method updates the associations between the SiteEntity objects and their subscriptions
    public void updateSubscriptions(ArrayList<SubscriptionEntity> subscription) {

        // A null or empty list returns without touching stored subscriptions. Sites absent from
        // the new list keep their old subscriptions.
        if ((subscription != null) && (subscription.size() > 0)) {
            ArrayList<SiteEntity> sites = new ArrayList<>();

            // Create unique list of SiteEntity that should be associated with the subscriptions
            for (SubscriptionEntity addedEntity : subscription) {
                boolean alreadyAdded = false;
                for (SiteEntity site : sites) {
                    // The no-site id is never treated as already added. Each subscription without
                    // a site adds its own site entry, and that id is then grouped and stored once
                    // for each such entry.
                    if ((site.getSiteId() == addedEntity.getSiteId()) && (addedEntity.getSiteId() != DataEntity.c_entityNoSiteId)) // No site id
                    {
                        alreadyAdded = true;
                        break;
                    }
                }
                if (!alreadyAdded) // Add if didn't find already added
                {
                    // Uses the site object carried by the subscription, so the first subscription
                    // seen for a site decides which object is used.
                    sites.add(addedEntity.getSite());
                }
            }

            // Now associate sites with their subscriptions
            for (SiteEntity site : sites) {
                ArrayList<SubscriptionEntity> siteSubscriptions = new ArrayList<>();
                for (SubscriptionEntity subscriptionEntity : subscription) {
                    if (subscriptionEntity.getSiteId() == site.getSiteId()) {
                        siteSubscriptions.add(subscriptionEntity);
                    }
                }
                // Overwrites that site's whole subscription list. The grouping compares only site
                // ids.
                setObjectsForKey(DATA_TYPE_SUBSCRIPTIONS, siteSubscriptions, site.getSiteId());
            }
        }
    }

    private void clearSites() {
        // Sites are kept under site id -1 as the shared list.
        deleteObjectsForKey(DATA_TYPE_SITES, -1);
    }

    public void deleteSite(long siteId) {
        // Rebuilds the list without the matching id and writes it back. A missing id leaves the
        // contents unchanged, though the list is still rewritten. Unlike updateSite, this holds
        // the monitor across the whole read and write.
        synchronized (this) {
            try {
                ArrayList<DataEntity> sites = getObjectsForKey(DATA_TYPE_SITES, -1);
                ArrayList<DataEntity> newSites = new ArrayList<>();
                for (DataEntity siteTmp : sites) {
                    if (((SiteEntity) siteTmp).getSiteId() != siteId) {
                        newSites.add(siteTmp);
                    }
                }
                setObjectsForKey(DATA_TYPE_SITES, newSites, -1);
            } catch (Exception e) {
                // ignore
            }
        }
    }
    // endregion updating of site entities

    // region info notifications
    public void requestSiteNotifications(final int siteId) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            // The work runs later on the main looper, so the request returns at once. A positive
            // site id posts only for that site; zero or below posts for each stored site.
            @Override
            public void run() {
                int currentSite = siteId;
                if (currentSite > 0) {
                    postSiteNotifications(currentSite);
                } else {
                    try {
                        ArrayList<DataEntity> adapter = getObjectsForKey(DATA_TYPE_SITES);
                        for (DataEntity site : adapter) {
                            currentSite = site.getSiteId();
                            postSiteNotifications(currentSite);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void postSiteNotifications(int site) {
        if (site <= 0) {
            return;
        }

        // Reports whether the site has any favourite lock, as one boolean event with no entity id.
        ArrayList<LockEntity> list = LockEntity.getFavoriteLocks(site);
        AppNotifications.postDataOnMainThread(AppNotifications.hasFavoriteDoorEvent, site, DataEntity.c_entityNoId, DataHandler.class.getSimpleName(), (list.size() > 0));
    }

    public void requestAccessNotifications(final int siteId, final long doorTid) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                // Same dispatch as requestSiteNotifications: a positive site id posts for that
                // site only, otherwise the door id is passed on for every stored site.
                if (siteId > 0) {
                    postAccessNotifications(siteId, doorTid);
                } else {
                    try {
                        ArrayList<DataEntity> adapter = getObjectsForKey(DATA_TYPE_SITES);
                        for (DataEntity site : adapter) {
                            postAccessNotifications(site.getSiteId(), doorTid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void postAccessNotifications(int site, long doorId) {
        if (site <= 0) {
            return;
        }

        // A door id of zero or below means every door. Existing favourite marks are cleared first
        // and then posted again for each favourite below.
        if (0L >= (doorId)) // No specific door, clear existing notifications
        {
            AppNotifications.postDataOnMainThread(AppNotifications.clearIsFavoriteEvent, site, DataEntity.c_entityNoId, DataHandler.class.getSimpleName(), false);
        }
        ArrayList<LockEntity> list = LockEntity.getFavoriteLocks(site);
        boolean gotNotifications = false;
        // A requested door matches a favourite by either its lock tid or its door-bell tid. The
        // event always carries the door-bell tid.
        for (LockEntity lock : list) {
            long lockTid = lock.getTid();
            long doorBellTid = lock.getDoorBellTid();
            if ((0L >= doorId) || // Special case to refresh all access
                    (doorId == lockTid) ||
                    (doorId == doorBellTid)) {
                AppNotifications.postDataOnMainThread(AppNotifications.isFavoriteEvent, site, doorBellTid, DataHandler.class.getSimpleName(), true);
                gotNotifications = true;
                if (0L < doorId) // A specific door was requested, stop after it
                {
                    break;
                }
            }
        }
        // A specific door that is not a favourite is looked up among all stored locks, using the
        // id as both lock tid and door-bell tid, and reported as not favourite.
        if (!gotNotifications && (0L < doorId)) { // Requested door is not among the favourites
            LockEntity lock = findLock(doorId, doorId, site);
            if (lock != null) {
                AppNotifications.postDataOnMainThread(AppNotifications.isFavoriteEvent, site, lock.getDoorBellTid(), DataHandler.class.getSimpleName(), false);
            }
        }
    }

    public void requestApplicationValueNotifications() {
        (new Handler(Looper.getMainLooper())).post(() -> {
                    // Needs a visible site with the feature, so a logged-out user always gets
                    // false.
                    boolean value = hasFeature(DataHandler.FEATURE_BEACON_MASTER);
                AppNotifications.sendJsonEventNoEntity("beaconMaster", DataHandler.class.getSimpleName(), value);
                }
        );
    }

    public SiteEntity getSelectedSiteEntity() {
        // Returns null when the selected site id in preferences matches no stored site.
        return findSiteWithId(AppPreferences.getInstance(getContext()).getSelectedSite());
    }
    // endregion info notifications

    // region helper functions  

    // get the generic entity by id
    public DataEntity getObjectForKey(String type, int site) {
        // Any failure, including a missing file or a stored value that is not a DataEntity, gives
        // null.
        synchronized (this) {
            try {
                Object entity = loadObject(site, type + ".ser");
                return (DataEntity) entity;
            } catch (Exception e) {
                return null;
            }
        }
    }

    // replace the stored entity
    public void setObjectForKey(String type, DataEntity object, int site) {
        // Failures are swallowed, so a caller cannot tell whether the write happened.
        synchronized (this) {
            try {
                deleteObjectForKey(type, site);
                storeObject(site, type, object);
            } catch (Exception e) {
            }
        }
    }

    // overwrite the stored entity with an empty one
    public void deleteObjectForKey(String type, int site) {
        synchronized (this) {
            try {
                // Stores a fresh DataEntity for the site instead of removing the file, so
                // getObjectForKey afterwards returns that empty entity rather than null.
                DataEntity object = new DataEntity(site);
                storeObject(site, type, object);
            } catch (Exception e) {
            }
        }
    }

    // delete entire key content
    public void deleteObjectsForKey(String type, int site) {
        synchronized (this) {
            try {
                // An empty list, not a missing file, marks the key as cleared, and
                // getObjectsForKey then returns that empty list.
                ArrayList array = new ArrayList(); // Delete the entire list
                storeObject(site, type, array);
            } catch (Exception e) {
            }
        }
    }

    public ArrayList getObjectsForKey(String type) {
        // Site id -1 selects the shared store that no single site owns.
        return getObjectsForKey(type, -1);
    }

    // get the array list of generics entity objects
    public ArrayList getObjectsForKey(String type, int site) {
        synchronized (this) {
            try {
                // Any failure, including a missing file or a stored value of another type, gives a
                // new empty list, so callers never receive null from here.
                return (ArrayList) loadObject(site, type + ".ser");
            } catch (Exception e) {
                return new ArrayList();
            }
        }
    }

    // get the array list of generics entity objects
    public ArrayList getObjectsForKeyDefaultSite(String type) {
        synchronized (this) {
            try {
                // The site comes from the selected site in preferences at the time of the call.
                return (ArrayList) loadObject(getSelectedSite(), type + ".ser");
            } catch (Exception e) {
                return new ArrayList();
            }
        }
    }

    // append one entity to the stored list
    public void addObjectForKey(String type, DataEntity object, int site) {
        // A null entity is logged and nothing is stored.
        if (object == null) {
            AppLog.log(TAG, "DataHandler::addObjectsMapForKey unexpected data key=" + type);
            return;
        }

        synchronized (this) {
            ArrayList<DataEntity> list = new ArrayList<DataEntity>();
            try {
                // The append reads, changes and stores the list under the instance lock, so
                // concurrent appends through these helpers cannot lose each other's entries.
                list = getObjectsForKey(type, site);
            } catch (Exception e) {
            }

            try {
                list.add(object);
                storeObject(site, type, list);
            } catch (Exception e) {
            }
        }
    }

    // append entities to the stored list
    public void addObjectsForKey(String type, ArrayList objects, int site) {
        // An empty list does nothing. setObjectsForKey relies on this: when it is given an empty
        // list, the store it has just emptied stays empty.
        if ((objects == null) || (objects.size() == 0)) {
            AppLog.log(TAG, "DataHandler::addObjectsForKey unexpected data key=" + type);
            return;
        }

        synchronized (this) {
            // Unlike addObjectForKey, a failing store here passes the exception to the caller.
            ArrayList list = getObjectsForKey(type, site);
            list.addAll(objects);
            storeObject(site, type, list);
        }
    }

    // replace the stored list or map unless it is the same object
    public void setObjectsForKey(String type, Object object, int site) {
        synchronized (this) {
            try {
                // The beacon key holds a map and takes the map path. Every other key is treated as
                // a list.
                if (type.equals(DATA_TYPE_IBEACONS)) {
                    if (object != null) {
                        Object arrayData = getObjectsMapForKey(type, site);
                        // Compares references, not contents, so only the very object returned by
                        // the load counts as unchanged.
                        if (arrayData == (Object) object) {
                            return;
                        }
                    }

                    deleteMapObjectsForKey(type, site);
                    addObjectsMapForKey(type, (Map) object, site);
                } else {
                    if (object != null && getObjectsForKey(type, site) == object) {
                        return;
                    }
                    // Clearing and then appending replaces the stored list. Example:
                    // clearAllCallsHistory passes an empty list, the delete stores an empty list,
                    // and the append returns early, so the history ends empty. A null object gives
                    // the same result.
                    deleteObjectsForKey(type, site);
                    addObjectsForKey(type, (ArrayList) object, site);
                }
            } catch (Exception e) {
            }
        }
    }

    // delete entire map content
    public void deleteMapObjectsForKey(String type, int site) {
        synchronized (this) {
            try {
                // An empty map marks the key as cleared, just as an empty list does for list keys.
                Map result = new HashMap();
                storeObject(site, type, result);
            } catch (Exception e) {
            }
        }
    }

    // get the map of generics entity objects
    public Map getObjectsMapForKey(String type, int site) {
        synchronized (this) {
            try {
                // Any failure gives a new empty HashMap instead of null.
                return (Map) loadObject(site, type + ".ser");
            } catch (Exception e) {
                return new HashMap();
            }
        }
    }

    // merge entries into the stored map
    public void addObjectsMapForKey(String type, Map objects, int site) {
        if ((objects == null) || (objects.size() == 0)) {
            AppLog.log(TAG, "DataHandler::addObjectsMapForKey unexpected data key=" + type);
            return;
        }

        synchronized (this) {
            Map map = getObjectsMapForKey(type, site);
            // Incoming entries overwrite existing keys, and all other stored keys are kept.
            map.putAll(objects);
            storeObject(site, type, map);
        }
    }

    public PersonalDataEntity getPersonalData(int site) {
        try {
            // Only the first stored element is used. A missing or invalid one is replaced by a new
            // entity for the site, which is not stored.
            ArrayList<DataEntity> personalData = getObjectsForKey(DATA_TYPE_PERSONALDATAS, site);
            PersonalDataEntity data = null;
            if (personalData.size() > 0) {
                data = (PersonalDataEntity) personalData.get(0);
            }
            if ((data == null) || !data.isValid()) {
                data = new PersonalDataEntity(site);
            }
            return data;
        } catch (Exception e) {
            return new PersonalDataEntity(site);
        }
    }

    public UserSettingsEntity getUserSettings(int site) {
        try {
            // Same fallback rule as getPersonalData: the first element if it is valid, otherwise a
            // new settings entity that is not stored.
            ArrayList<DataEntity> userSettings = getObjectsForKey(DATA_TYPE_USERSETTINGS, site);
            UserSettingsEntity settings = null;
            if (userSettings.size() > 0) {
                settings = (UserSettingsEntity) userSettings.get(0);
            }
            if ((settings == null) || !settings.isValid()) {
                settings = new UserSettingsEntity(site);
            }
            return settings;
        } catch (Exception e) {
            return new UserSettingsEntity(site);
        }
    }

    public ElevatorTravelEntity findPreDefinedElevatorTravel(long floorFrom, int site) {
        ElevatorTravelEntity result = null;

        // Returns the first enabled travel that starts at floorFrom, whose date window contains
        // the current time of day and whose day list contains today. Returns null if none matches.
        UserSettingsEntity userSettings = getUserSettings(site);
        ArrayList<ElevatorTravelEntity> elevators = userSettings.getElevators();
        if (elevators.size() == 0) {
            return result;
        }
        java.util.Date now = new Date();

        for (ElevatorTravelEntity entity : elevators) {
            FloorEntity fromLoc = entity.getFrom();
            if ((entity.enabled()) && (floorFrom == fromLoc.getFloor())) {
                Date fromTimeDay = entity.getFromTimeDate();
                Date toTimeDay = ElevatorTravelEntity.time2Date(entity.getToTime());
                Calendar fromTimeDayCal = Calendar.getInstance();
                Calendar nowCal = Calendar.getInstance();

                // Moves the current time of day onto the calendar date of the travel's end time,
                // so the window check below compares times of day placed on that date. Example:
                // end time on date D and now 14:30 give dateWindow D 14:30, which must lie between
                // the start and end date-times.
                fromTimeDayCal.setTime(toTimeDay);
                nowCal.setTime(now);
                nowCal.set(Calendar.DATE, fromTimeDayCal.get(Calendar.DATE));
                nowCal.set(Calendar.MONTH, fromTimeDayCal.get(Calendar.MONTH));
                nowCal.set(Calendar.YEAR, fromTimeDayCal.get(Calendar.YEAR));

                Date dateWindow = nowCal.getTime();
                Date nowDay = fromTimeDayCal.getTime();
                // Both ends are inclusive, using after or before plus an equality test.
                if (((dateWindow.after(fromTimeDay)) || (dateWindow.compareTo(fromTimeDay) == 0)) && // now is after start date
                        ((dateWindow.before(toTimeDay)) || (dateWindow.compareTo(toTimeDay) == 0))) {
                    nowCal.setTime(now);
                    // Calendar numbers Sunday as 1 through Saturday as 7, and this remaps to
                    // Monday 0 through Sunday 6. Example: Wednesday is 4 and becomes 2; Sunday
                    // becomes 6.
                    int currentDay = (nowCal.get(Calendar.DAY_OF_WEEK)); // day of the week ( monday with index 2 ) Calendar.SUNDAY as first day of week
                    if (currentDay == Calendar.SUNDAY) {
                        currentDay = 6; // set index of Sunday as last
                    } else {
                        currentDay -= 2; // zero based, Monday is 0
                    }
                    // Each character of the day string is one day index, so "024" allows Monday,
                    // Wednesday and Friday. Indices are single digits from 0 to 6.
                    String[] days = entity.getDays().split("");
                    for (String day : days) {
                        if (day.equals("" + currentDay)) {
                            return entity;
                        }
                    }
                }
            }
        }
        return result;
    }

    public ArrayList<ZoneEntity> getTicketLocations(int site) {
        try {
            // An empty list is returned when nothing is stored for the site.
            ArrayList<ZoneEntity> locations = getObjectsForKey(DATA_TYPE_LOCATIONS_TICKET, site);
            return locations;
        } catch (Exception e) {
            return new ArrayList<ZoneEntity>();
        }
    }

    public ArrayList<ZoneEntity> getLocations(int site) {
        try {
            ArrayList<ZoneEntity> locations = getObjectsForKey(DATA_TYPE_LOCATIONS, site);
            return locations;
        } catch (Exception e) {
            return new ArrayList<ZoneEntity>();
        }
    }

    /**
     * Static and uses the singleton, so createInstance must have run first. Returns the buildings
     * that have at least one zone, in the order of the building list. Building tids are cast to
     * int before they are compared with zone building ids.
     */
    public static ArrayList<BuildingEntity> getBuildingsWithZone(int site) {
        ArrayList<BuildingEntity> result = new ArrayList<>();
        try {
            ArrayList<ZoneEntity> locations = DataHandler.getInstance().getObjectsForKey(DATA_TYPE_LOCATIONS, site);
            ArrayList<Integer> buildingItems = new ArrayList<>();
            for (ZoneEntity location : locations) {
                if (!buildingItems.contains(location.getBuildingId())) {
                    buildingItems.add(location.getBuildingId());
                }
            }
            ArrayList<BuildingEntity> buildings = DataHandler.getInstance().getObjectsForKey(DATA_TYPE_BUILDINGS, site);
            for (BuildingEntity building : buildings) {
                if (buildingItems.contains((int) building.getTid())) {
                    result.add(building);
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public ArrayList<SiteEntity> getSiteList() {
        try {
            // Sites live in the shared store under -1, so this returns the sites of every server.
            ArrayList<SiteEntity> sites = getObjectsForKey(DATA_TYPE_SITES, -1);
            return sites;
        } catch (Exception e) {
            return new ArrayList<SiteEntity>();
        }
    }

    public ArrayList<ServerEntity> getServers() {
        ArrayList<ServerEntity> servers = new ArrayList<>();
        try {
            servers = getObjectsForKey(DATA_TYPE_SERVERS, -1);
        } catch (Exception ignored) {
        }
        return servers;
    }

    /**
     * Returns the first match in stored order, or null if none matches.
     */
    public ServerEntity serverWithName(String name) {
        for (ServerEntity server : getServers()) {
            if (server.getName().equals(name)) {
                return server;
            }
        }
        return null;
    }

    public ServerEntity serverWithId(int id) {
        for (ServerEntity server : getServers()) {
            if (server.getServerId() == id) {
                return server;
            }
        }
        return null;
    }

    /**
     * Checks every stored server, whatever the login state, whereas hasFeature checks only visible
     * sites.
     */
    public ServerEntity firstServerWithFeature(String feature) {
        for (ServerEntity server : getServers()) {
            if (server.hasFeature(feature)) {
                return server;
            }
        }
        return null;
    }

    public boolean hasServerFeature(String feature) {
        return firstServerWithFeature(feature) != null;
    }

    /**
     * Servers are matched by URI, and every match is replaced. Nothing is written when no stored
     * server has that URI, so this never adds a server.
     */
    public void updateServer(ServerEntity server) {
        boolean changeDone = false;
        if (server == null) return;
        synchronized (this) {
            try {
                ArrayList<DataEntity> servers = getObjectsForKey(DATA_TYPE_SERVERS, -1);
                for (int index = 0; index < servers.size(); index++) {
                    ServerEntity serverTmp = (ServerEntity) servers.get(index);
                    if (serverTmp.getUri().equals(server.getUri())) {
                        servers.set(index, (DataEntity) server);
                        changeDone = true;
                    }
                }
                if (changeDone) {
                    setObjectsForKey(DATA_TYPE_SERVERS, servers, -1);
                }
            } catch (Exception e) {
            }
        }
    }

    public void updateServers(ArrayList<ServerEntity> servers) {
        // A null or empty list is ignored, so stored servers cannot be cleared here.
        if ((servers == null) || (servers.size() == 0)) return;
        try {
            ArrayList<DataEntity> oldServers = getObjectsForKey(DATA_TYPE_SERVERS, -1);
            // Compares the new list with the stored one element by element. Only a change is
            // written and logged.
            if (oldServers.equals(servers)) return;

            setObjectsForKey(DATA_TYPE_SERVERS, servers, -1);
            AppLog.log(TAG, "DataHandler::updateServers [" + servers.toString() + "]");
        } catch (Exception e) {
        }
    }

    public static long tid2Number(String tid) {
        String[] splitter = tid.split("\\.");
        byte[] addr = new byte[]{
                (byte) Integer.parseInt(splitter[3]),
                (byte) Integer.parseInt(splitter[2]),
                (byte) Integer.parseInt(splitter[1]),
                (byte) Integer.parseInt(splitter[0])};
        return ByteBuffer.wrap(addr).getInt();
    }

    public static boolean isAnySvId(String svid) {
        // True only for exactly "#". A null argument gives false, because equals is called on the
        // literal.
        return ("#".equals(svid));
    }

    /**
     * Returns c_entityNoSiteId when no stored site matches by svId or port svid.
     */
    public int svId2siteId(String svid) {
        SiteEntity site = findSiteWithSvid(svid);
        if (site == null) {
            return DataEntity.c_entityNoSiteId;
        }
        return site.getSiteId();
    }

    /**
     * Always false when logged out, because visibleSites is empty without a cloud token.
     */
    public boolean hasVisibleSite() {
        try {
            ArrayList sites = visibleSites();
            return sites.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasFeature(String feature) {
        return visibleSitesWithFeature(feature).size() > 0;
    }

    /**
     * Checks any stored site, visible or not, and does not need a login, unlike the one-argument
     * form.
     */
    public boolean hasFeature(String feature, int site) {
        SiteEntity siteEntity =  findSiteWithId(site);
        if (siteEntity == null) {
            return false;
        }
        return siteEntity.hasFeature(feature);
    }

    public ZoneEntity findZoneById(long zoneId, int site) {
        try {
            ArrayList<ZoneEntity> location = getObjectsForKey(DATA_TYPE_LOCATIONS, site);
            for (ZoneEntity entity : location) {
                // Matches on entity id, whereas findZoneByNumber matches on tid.
                if (entity.getEntityId() == zoneId) {
                    return entity;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public ZoneEntity findZoneByNumber(int tid, int site) {
        try {
            ArrayList<DataEntity> locations = getObjectsForKey(DATA_TYPE_LOCATIONS, site);
            if (locations == null) {
                return null;
            }
            for (DataEntity location : locations) {
                ZoneEntity zone = (ZoneEntity) location;
                if (zone.getTid() == tid) {
                    return zone;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the first stored lock whose tid equals tid or whose door-bell tid equals dooBellTid.
     * Each lock is checked in list order, so an earlier lock matching by door bell wins over a
     * later one matching by tid.
     */
    public LockEntity findLock(long tid, long dooBellTid, int site) {
        try {
            ArrayList<DataEntity> locks = getObjectsForKey(DATA_TYPE_LOCKS, site);
            if (locks == null) {
                return null;
            }
            for (DataEntity lock : locks) {
                LockEntity lockEntity = (LockEntity) lock;
                if (lockEntity.getTid() == tid) {
                    return lockEntity;
                }
                if (lockEntity.getDoorBellTid() == dooBellTid) {
                    return lockEntity;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public LockEntity findLock(long tid, int site) {
        // Passes cEmptyTid as the door-bell tid, so a lock whose door-bell tid is 0 also matches.
        return findLock(tid, cEmptyTid, site);
    }

    public LockEntity findLock(long tid, String svId) {
        // An unknown or empty svId gives null.
        SiteEntity site = findSiteWithSvid(svId);
        if (site == null) {
            return null;
        }
        return findLock(tid, site.getSiteId());
    }

    /**
     * Accepts a dotted string, passed to tid2Number, or an Integer. An Integer of zero or below,
     * null, and every other type give cEmptyTid. Example: Integer 42 gives 42; Integer -1 gives 0.
     */
    public static long tidParse(Object tidData) {
        if (tidData == null) {
            return DataHandler.cEmptyTid;
        }

        long tid = cEmptyTid;
        if (tidData instanceof String) {
            tid = tid2Number((String) tidData);
        } else if (tidData instanceof Integer) {
            tid = ((long) (Integer) tidData);
            if (0 >= tid) {
                tid = cEmptyTid;
            }
        }
        return tid;
    }

    /**
     * Returns the first stored site with this id, or null if there is none.
     */
    public SiteEntity findSiteWithId(int siteId) {
        try {
            ArrayList<DataEntity> adapter = getObjectsForKey(DATA_TYPE_SITES);
            for (DataEntity entity : adapter) {
                SiteEntity site = (SiteEntity) entity;
                if (site.getSiteId() == siteId) {
                    return site;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Matches either the site's own svId or its port svid and returns the first hit in stored
     * order. A null svId throws NullPointerException at the empty check.
     */
    public SiteEntity findSiteWithSvid(String svId) {
        if (svId.equals("")) {
            return null;
        }

        try {
            ArrayList<DataEntity> adapter = getObjectsForKey(DATA_TYPE_SITES);
            for (DataEntity entity : adapter) {
                SiteEntity site = (SiteEntity) entity;
                if (svId.equals(site.getSvId())) {
                    return site;
                }
                if (svId.equals(site.getPortSvid())) {
                    return site;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    // a non-empty cloud token means the user is logged in
    public boolean hasCloudToken() {
        return !cloudToken().equals("");
    }

    public boolean hasMissedCalls() {
        return AppPreferences.getInstance(getContext()).getBooleanOr("hasMissedCalls", false);
    }

    /**
     * Stores the flag and always sends the change event, even when the value is unchanged.
     */
    public void hasMissedCalls(boolean val) {
        AppPreferences.getInstance(getContext()).setBoolean("hasMissedCalls", val);
        AppNotifications.sendEvent(AppNotifications.missedCallsChangedEvent, null);
    }

    public void setDeviceToken(String val) {
        AppPreferences.getInstance(getContext()).setString("registration_id", val);
    }

    public String getDeviceToken() {
        return AppPreferences.getInstance(getContext()).getStringOr("registration_id", "");
    }
    
    public void setLastUsedLogin(String val) {
        AppPreferences.getInstance(getContext()).setLoginEmail(val);
    }

    public String lastUsedLogin() {
        return AppPreferences.getInstance(getContext()).getLoginEmail();
    }
    
    /**
     * Returns the beacon database text that updateBeaconDb saved under beacondb_ plus the site id,
     * or an empty string when none is stored.
     */
    public String beaconDb(int siteId) {
        String key = "beacondb_" + siteId;
        String data = AppPreferences.getInstance(Application.getAppContext()).getStringOr(key, "");
        return data;
    }

    /**
     * Created on first use from 16 random bytes, written as 32 lowercase hex characters, then
     * stored so later calls return the same value. The %02x format prints a negative byte
     * unsigned, so every byte takes two characters.
     */
    public String cardDeviceToken() {
        AppPreferences appPreferences = AppPreferences.getInstance(Application.getAppContext());
        String v = appPreferences.getStringOr("cardDeviceToken", "");
        if (v.isEmpty()) {
            byte[] token = new byte[16];
            new SecureRandom().nextBytes(token);
            StringBuilder result = new StringBuilder();
            for (int index = 0; index < token.length; index++) {
                result.append(String.format("%02x", token[index]));
            }
            v = result.toString();
            appPreferences.setString("cardDeviceToken", v);
        }
        return v;
    }

    /**
     * Builds a JSON array from the beacon data of each stored cloud card that has not expired. The
     * keys of the stored object are site ids. A card that fails to parse is skipped, and a failure
     * of the whole read returns an empty string instead of an array.
     */
    public String beaconDbCloudCards() {
        String res = "";
        try {
            AppPreferences appPreferences = AppPreferences.getInstance(Application.getAppContext());
            String data = appPreferences.getStringOr("cloudCards", "");
            JSONObject jData = new JSONObject(data);
            JSONArray array = new JSONArray();
            Iterator<String> keys = jData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    JSONObject jCard = jData.getJSONObject(key);
                    CardEntity card = new CardEntity(Integer.parseInt(key), jCard);
                    if (!card.expired()) {
                        array.put(card.beaconDbData());
                    }
                } catch (JSONException e) {
                }
            }
            res = array.toString();
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * Writes an empty value under accessCards and sends the clear event with an empty object. The
     * cloudCards value read by the card methods is not changed here.
     */
    public void clearAccessCards() {
        AppPreferences appPreferences = AppPreferences.getInstance(Application.getAppContext());
        appPreferences.setString("accessCards", "");
        AppNotifications.sendEvent(AppNotifications.cloudCardClearEvent, new JSONObject());
    }

    /**
     * Returns the site's stored cloud card only when its name equals this device's card token, so
     * a card issued to another device gives null. Any parse failure also gives null.
     */
    public CardEntity deviceCloudCard(int site) {
        try {
            AppPreferences appPreferences = AppPreferences.getInstance(Application.getAppContext());
            String data = appPreferences.getStringOr("cloudCards", "");
            JSONObject jData = new JSONObject(data);
            jData = jData.getJSONObject("" + site);
            CardEntity card = new CardEntity(Integer.parseInt("" + site), jData);
            if (!card.getName().equals(cardDeviceToken())) return null;
            return card;
        } catch (Exception ignored)  {
        }
        return null;
    }

    public void updateCloudCard(final CardEntity card) {
        // A null or invalid card is ignored.
        if ((card == null) || (!card.isValid())) {
            return;
        }
        try {
            AppPreferences appPreferences = AppPreferences.getInstance(Application.getAppContext());
            String data = appPreferences.getStringOr("cloudCards", "");
            JSONObject jData = new JSONObject();
            if (!data.isEmpty()) {
                jData = new JSONObject(data);
            }
            // If the stored card equals the new one by CardEntity.equal, the call ends without
            // writing or notifying.
            if (jData.has("" + card.getSiteId())) {
                JSONObject current = jData.getJSONObject("" + card.getSiteId());
                CardEntity currentCard = new CardEntity(card.getSiteId(), current);
                if (currentCard.equal(card)) return ;
            }

            // Works on a copy rebuilt from the text form, then replaces the whole cloudCards
            // string in one write.
            JSONObject newJData = new JSONObject(jData.toString());
            newJData.put("" + card.getSiteId(), card.getData());
            appPreferences.setString("cloudCards", newJData.toString());

            AppNotifications.sendEventFrom(AppNotifications.cloudCardEvent, "", card.beaconDbData());
        } catch (Exception ignored)  {
        }
    }

    /**
     * If the site has no entry, the call ends quietly. Otherwise the entry is removed and the old
     * card's beacon data is sent with the clear event.
     */
    public void removeCloudCard(int site) {
        try {
            AppPreferences appPreferences = AppPreferences.getInstance(Application.getAppContext());
            String data = appPreferences.getStringOr("cloudCards", "");
            JSONObject jData = new JSONObject(data);
            if (!jData.has("" + site)) return ;
            JSONObject old = jData.getJSONObject("" + site);
            CardEntity oldCard = new CardEntity(site, old);
            JSONObject newJData = new JSONObject(jData.toString());
            newJData.remove("" + site);
            appPreferences.setString("cloudCards", newJData.toString());
            AppNotifications.sendEventFrom(AppNotifications.cloudCardClearEvent, "", oldCard.beaconDbData());
        } catch (Exception ignored)  {
        }
    }

    /**
     * Accepts a JSONObject or a String. Null, any other type, or an empty result is ignored.
     */
    public void updateBeaconDb(Object value, int siteId) {
        if (value == null) {
            return;
        }

        String data = "";
        if (value instanceof JSONObject) {
            data = ((JSONObject) value).toString();
        } else if (value instanceof String) {
            data = (String) value;
        }

        if (data.isEmpty()) {
            return;
        }

        String key = "beacondb_" + siteId;

        String currentData = AppPreferences.getInstance(Application.getAppContext()).getStringOr(key, "");
        if (currentData.isEmpty() && currentData.equals(data)) {
            return;
        }

        // Stored under beacondb_ plus the site id, the key beaconDb reads, then announced with the
        // site id and the stored text.
        AppPreferences.getInstance(Application.getAppContext()).setString(key, data);
        JSONObject eData = new JSONObject();
        try {
            eData.put("siteId", siteId);
            eData.put("value", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppNotifications.sendEventFrom(AppNotifications.beaconDbEvent,DataHandler.class.getSimpleName(), eData);
    }

    public String cloudToken() {
        return AppPreferences.getInstance(getContext()).getPtCloudToken();
    }

    /**
     * The login email is kept whatever the token. A null or empty token logs out; otherwise the
     * token is stored before setAsLogged and notifyNow, so the events see the new state.
     */
    public void setCloudToken(String token, String email) {
        setLastUsedLogin(email);
        if ((token == null) || (0 == token.length())) {
            clearCloudToken();
            setAsUnLogged();
        } else {
            AppPreferences.getInstance(getContext()).setPtCloudToken(token);
            setAsLogged();
            notifyNow();
        }
    }

    /**
     * Overwrites each stored server's sip settings with an empty entity, keyed by server id. A
     * failure stops the loop and is only logged.
     */
    public void clearSipCredential() {
        try {
            AppLog.log(TAG, "DataHandler::clearSipCredentials");
            ArrayList<ServerEntity> servers = DataHandler.getInstance().getObjectsForKey(DATA_TYPE_SERVERS);
            for (ServerEntity server : servers) {
                DataHandler.getInstance().deleteObjectForKey(DATA_TYPE_SIP_SETTINGS, server.getServerId());
            }
        } catch (Exception e) {
            AppLog.log(TAG, "DataHandler::clearSipCredentials failed: " + e.getLocalizedMessage());
        }
    }

    /**
     * Session, access cards and notifications are handled only when a token is present, but sip
     * credentials are cleared in either case.
     */
    public void clearCloudToken() {
        if (hasCloudToken()) {
            UiUtils.clearSession(getContext());
            clearAccessCards();
            notifyNow();
        }
        clearSipCredential();
    }

    /**
     * Navigation needs all three: a cloud token, a stored server with the disclaimer feature, and
     * at least one visible site.
     */
    public boolean shouldStartNavigation() {
        boolean accept = hasCloudToken();
        accept = accept && hasServerFeature(FEATURE_MYPORT_DISCLAIMER);
        accept = accept && hasVisibleSite();
        return accept;
    }

    public void notifyDataUpdateFinished(boolean active) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper after the call returns. Broadcasts completion and
                // navigation state, then either the disclaimer flag or, when no site is visible,
                // the no-sites event.
                Log.d(TAG, "Notify update finished");

                Application.getAppContext().sendBroadcast(AppNotifications.createEventIntent(AppNotifications.dataUpdateFinishedEvent, null, DataHandler.class.getSimpleName()));
                AppNotifications.postEventNoEntity(AppNotifications.enableNavigationEvent, DataHandler.class.getSimpleName(), shouldStartNavigation());

                if (hasVisibleSite()) {
                    // True when logged in and no stored server reports the disclaimer feature.
                    boolean value = hasCloudToken() && !hasServerFeature(DataHandler.FEATURE_MYPORT_DISCLAIMER);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("value", value);
                    } catch (Exception e) {
                    }
                    Application.getAppContext().sendBroadcast(AppNotifications.createEventIntent(AppNotifications.showDisclaimerEvent, data, DataHandler.class.getSimpleName()));
                } else {
                    AppNotifications.postEvent(AppNotifications.cloudNoSitesEvent, null);
                }
            }
        });
    }

    public void notifyNow() {
        // A call made while another is sending its events returns at once.
        if (mNotifyLock) return;
        mNotifyLock = true;

        AppLog.log(TAG, "DataHandler::notifyNow");
        String eventName;
        // The logged-in event goes out first, followed by either the no-sites event or the
        // site-changed event.
        if (hasCloudToken()) {
            AppNotifications.sendEventFrom(AppNotifications.cloudLoggedInEvent, DataHandler.class.getSimpleName(), null);
            // without visible sites report that there are none, otherwise report the site change
            eventName = !hasVisibleSite() ? AppNotifications.cloudNoSitesEvent : AppNotifications.appSiteChangedEvent;
        } else {
            eventName = AppNotifications.cloudLoggedOutEvent;
        }
        AppNotifications.sendEventFrom(eventName, DataHandler.class.getSimpleName(), null);
        try {
            // Navigation state is sent last, after the login events. Its failures are ignored.
            AppNotifications.postEventNoEntity(AppNotifications.enableNavigationEvent, DataHandler.class.getSimpleName(), shouldStartNavigation());
        } catch (Exception ignored) {
        }
        mNotifyLock = false;
    }

    public void setPhoneNumber(String phoneNumber) {
        AppPreferences.getInstance(getContext()).setUserPhoneNumber(phoneNumber);
    }

    public String getPhoneNumber() {
        return AppPreferences.getInstance(getContext()).getUserPhoneNumber();
    }

    public void clearAllCallsHistory() {
        try {
            // Only the selected site's history is emptied; see setObjectsForKey for why an empty
            // list clears it.
            setObjectsForKey(DATA_TYPE_CALL_HISTORY, new ArrayList<>(), getSelectedSite());
        } catch (Exception e) {
            AppLog.logError(TAG, "::clearAllCallsHistory", e);
        }
    }

    public void clearAllActionHistory() {
        try {
            setObjectsForKey(DATA_TYPE_ACTION_HISTORY, new ArrayList<>(), getSelectedSite());
        } catch (Exception e) {
            AppLog.logError(TAG, "::clearAllActionHistory", e);
        }
    }

    public ArrayList<SiteEntity> visibleSites() {
        // Visibility requires a login: without a cloud token no site counts, whatever is stored.
        if (!hasCloudToken()) {
            return new ArrayList<>();
        }
        try {
            ArrayList<SiteEntity> sites = getObjectsForKey(DATA_TYPE_SITES, -1);
            // Which sites count as shown is decided by SiteEntity.filterShownInList.
            return SiteEntity.filterShownInList(sites);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public ArrayList<SiteEntity> visibleSitesWithFeature(String feature) {
        ArrayList<SiteEntity> result = new ArrayList<>();
        try {
            ArrayList<SiteEntity> adapter = visibleSites();
            for (SiteEntity site : adapter) {
                if (site.hasFeature(feature)) {
                    result.add(site);
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public ArrayList<SubscriptionEntity> subscriptionsForType(int site, String type) {
        ArrayList<SubscriptionEntity> result = new ArrayList<>();
        try {
            ArrayList<DataEntity> list = DataHandler.getInstance().getObjectsForKey(DATA_TYPE_SUBSCRIPTIONS, site);
            for (DataEntity entity : list) {
                SubscriptionEntity subscription = (SubscriptionEntity) entity;
                if (subscription.getType().equals(type)) {
                    result.add(subscription);
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Collects subscriptions of the type across every stored site, visible or not. Duplicates are
     * detected by equal hashCode, so of two distinct subscriptions with the same hash only the
     * first is kept.
     */
    public ArrayList<SubscriptionEntity> subscriptionsForType(String type) {
        ArrayList<SubscriptionEntity> result = new ArrayList<>();
        try {
            ArrayList<DataEntity> adapter = DataHandler.getInstance().getObjectsForKey(DATA_TYPE_SITES);
            for (DataEntity entity : adapter) {
                SiteEntity site = (SiteEntity) entity;
                ArrayList<DataEntity> list = DataHandler.getInstance().getObjectsForKey(DATA_TYPE_SUBSCRIPTIONS, site.getSiteId());
                for (DataEntity entityAdd : list) {
                    SubscriptionEntity subscription = (SubscriptionEntity) entityAdd;
                    if (subscription.getType().equals(type)) {
                        boolean isAdded = false;
                        for (SubscriptionEntity addedSubscription : result) {
                            if (addedSubscription.hashCode() == subscription.hashCode()) {
                                isAdded = true;
                                break;
                            }
                        }
                        if (!isAdded) {
                            result.add(subscription);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return result;

    }


    /**
     * Filters by the server id of each subscription's site. If any look-up throws, the
     * subscriptions gathered before it are returned.
     */
    public ArrayList<SubscriptionEntity> subscriptionsForTypeWithServer(ServerEntity server, String type) {
        ArrayList<SubscriptionEntity> result = new ArrayList<>();
        try {
            ArrayList<SubscriptionEntity> subscriptions = subscriptionsForType(type);
            for (SubscriptionEntity subscription : subscriptions) {
                if (subscription.getSite().getServer().getServerId() == server.getServerId()) {
                    result.add(subscription);
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Each login also sets the guest-screen flag back to false.
     */
    public void setAsLogged() {
        AppPreferences.getInstance(getContext()).setBoolean("IS_LOGGED", true);
        AppPreferences.getInstance(getContext()).setBoolean("WAS_CONTINUE_AS_GUEST_SHOWN", false);
    }

    /**
     * Logging out also clears the stored phone number.
     */
    public void setAsUnLogged() {
        AppPreferences.getInstance(getContext()).setBoolean("IS_LOGGED", false);
        AppPreferences.getInstance(getContext()).setUserPhoneNumber("");
    }

    public boolean isElevatorNotificationOn() {
        // Defaults to true when the preference has never been set, as do the BLE navigation and
        // NFC settings below.
        return AppPreferences.getInstance(getContext()).getBooleanOr("elevatorNotification", true);
    }

    public void setElevatorNotification(boolean on) {
        AppPreferences.getInstance(getContext()).setBoolean("elevatorNotification", on);
    }
    public boolean isBleNavigationEnabled() {
        return AppPreferences.getInstance(getContext()).getBooleanOr("bleNavigation", true);
    }

    public boolean enableNfcActions() {
        return AppPreferences.getInstance(getContext()).getBooleanOr("nfcActions", true);
    }

    /**
     * Writes and announces the setting only when it changes.
     */
    public void enableBleNavigation(boolean enable) {
        if (enable != isBleNavigationEnabled()) {
            AppPreferences.getInstance(getContext()).setBoolean("bleNavigation", enable);
            AppNotifications.sendEvent(AppNotifications.updateBleNavigationEvent, enable);
        }
    }

    /**
     * Writes only when the value changes, and sends no event.
     */
    public void enableNfcActions(boolean enable) {
        if (enable != enableNfcActions()) {
            AppPreferences.getInstance(getContext()).setBoolean("nfcActions", enable);
        }
    }
    // endregion helper functions

    // region helper methods
    public long getSelectedBuilding() {
        // Read from preferences on every call; this class caches nothing.
        return AppPreferences.getInstance(getContext()).getSelectedBuilding();
    }

    public int getSelectedSite() {
        return AppPreferences.getInstance(getContext()).getSelectedSite();
    }
    // endregion helper methods
}
