package com.brilanex.mobile.myport.model;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import logging.AppLog;

import calls.CallIdDefaults;

/**
 * Class encapsulates seamless transfer parsing.
 * Finds the lock and zone which a call comes from.
 * When a seamless start was requested, creates proper SeamlessTransferTargetEntity:
 * 1. An object from device site personal data if possible.
 * 2. The last used seamless transfer if its destination lock still exists.
 * 3. The first lock which grants access to a private zone.
 * 4. The first lock of the site.
 */
public class MyPortSipCallDataModel implements Serializable {
    /**
     * Class-level rule: the constructor never throws. Any failure while reading arguments ends
     * construction early and leaves the remaining fields at their defaults, for example mSiteId 0,
     * mLock null and mBuildingTid 0.
     */
    private final static String Tag = "MyPortSipCallDataModel";
    // site id of locks found
    public int mSiteId;

    // call id used SIP code
    public int mCallId;
    // account id used by SIP code
    public int mAccountId;
    // part of 'From' string before '<'
    public String mFromTitle = "";
    // svid of a building where locks have to belong
    public String mSvId;
    // a lock where call came from
    public LockEntity mLock;
    // building tid of the lock where call came from
    public long mBuildingTid;
    // vcl tid parsed from the contact
    public String mVclTid;
    // a zone where call came from
    public ZoneEntity mZone;
    // entity created for seamless transfer
    public SeamlessTransferTargetEntity mSeamless;

    private boolean hasMyPortHeader = false;
    // raw call arguments as JSON string
    public String mDataString;

    /**
     * Constructor reads properties from a given JSONObject and set members.
     * Allow to find a lock following its properties.
     * <p/>
     * Ignores unknown property names
     *
     * @param args JSONObject with call arguments
     */
    public MyPortSipCallDataModel (JSONObject args) {
        // Once anything in this block throws, the later steps are skipped, and the fields already
        // set keep their values.
        try {
            AppLog.log(Tag, "MyPortSipCallDataModel::init with data: " + args.toString());
            DataHandler dataHandler = DataHandler.getInstance ();
            mDataString = args.toString ();
            mCallId = args.optInt ("callId", CallIdDefaults.NO_CALL_ID);
            mAccountId = args.optInt ("accId", 0);
            // hasHeader is read with getString, so a missing key throws. Only callId and accId
            // (and the raw string) are then set.
            if (args.getString ("hasHeader").equals ("1")) {
                hasMyPortHeader = true;
                String contact = args.optString ("PORT.CONTACT", "");
                if (!contact.equals ("")) {
                    parseMyPortContact (contact);
                }
            }
            // A title from the header contact wins. The 'from' field is only consulted when no
            // header title was found.
            if (mFromTitle.equals ("")) {
                String from = args.optString ("from", "");
                if (!from.equals ("")) {
                    // The myPORT form is tried first because it also yields svid and vcl tid. The
                    // plain form gives only the title.
                    if (!parseMyPortContact (from)) {
                        if (!parseContact (from)) {
                            // can not parse. use it as is
                            mFromTitle = from;
                        }
                    }
                }
            }

            // site
            SiteEntity siteEntity = dataHandler.findSiteWithSvid (mSvId);
            // An unknown svid gives a null site, so this throws. mSiteId then stays 0, and
            // canStartSeamless is false.
            mSiteId = siteEntity.getSiteId ();
            // lock & zone
            parseSeamlessParams ();

            // When no lock was found, this throws and mBuildingTid stays 0. Being last, it skips
            // nothing else.
            mBuildingTid = mLock.getBuildingId ();
        } catch (Exception e) {
        }
    }

    /**
     * Fallback order: the last used target if its lock still exists, then the first lock granting
     * a private zone, then the first lock. Returns null when the site has no locks or on any
     * exception.
     */
    private SeamlessTransferTargetEntity createSeamlessFromLocks () {
        try {
            DataHandler dataHandler = DataHandler.getInstance ();
            // ask all locks
            ArrayList locks = dataHandler.getObjectsForKey ("locks", mSiteId);
            if (locks.size () == 0) {
                AppLog.log (Tag, Tag + "::createSeamlessFromLocks !locks siteId= " + mSiteId);
                return null;
            }

            // try last used
            SeamlessTransferTargetEntity lastUsed = dataHandler.getLastUsedSeamlessTransfer (mSiteId);
            // The last used target is reused only if its destination lock tid still matches one of
            // the site's current locks.
            if (lastUsed != null && lastUsed.hasDestinationLockTid ()) {
                // lock still exists?
                boolean lockFound = false;
                long tid = lastUsed.getDestinationLockTid ();
                for (Object item : locks) {
                    LockEntity lock = (LockEntity) item;
                    if (lock.getTid () == tid) {
                        lockFound = true;
                        break;
                    }
                }
                if (lockFound) {
                    AppLog.log (Tag, Tag + "::createSeamlessFromLocks lastUsed= " + lastUsed);
                    // re-use the last used seamless
                    return lastUsed;
                }
            }

            // lock granting access: search lock which grant access to one of private zones (offices)
            // find a lock which can 'grantAccess' to an office zone (private zone)
            SeamlessTransferTargetEntity result = null;
            for (Object item : locks) {
                LockEntity lock = (LockEntity) item;
                LockEntityZone lockZone = lock.grantAccessZone ();
                if (lockZone != null && lockZone.hasAttribute (LockEntity.c_privateZoneAttribute)) {
                    AppLog.log (Tag, Tag + "::createSeamlessFromLocks private zone= " + lockZone.mDataString);
                    result = new SeamlessTransferTargetEntity (lock, SeamlessTransferTargetEntity.SeamlessTransferLockType.stltSecure.ordinal ());
                    break;
                }
            }
            // First lock case
            if (result == null) {
                // "First" follows the order the list is returned in. The list is non-empty here
                // because of the size check above.
                LockEntity lock = (LockEntity) locks.get (0);
                AppLog.log (Tag, Tag + "::createSeamlessFromLocks lock= " + lock.mDataString);

                result = new SeamlessTransferTargetEntity (lock, SeamlessTransferTargetEntity.SeamlessTransferLockType.stltSecure.ordinal ()); // default
            }
            // store
            DataHandler.getInstance ().storeLastUsedSeamlessTransfer (result);

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Needs personal data with both an office floor and an office zone. Otherwise returns null so
     * the lock fallback applies.
     */
    private SeamlessTransferTargetEntity createSeamlessFromPersonalData () {
        DataHandler dataHandler = DataHandler.getInstance ();
        PersonalDataEntity personalDataEntity = dataHandler.getPersonalData (mSiteId);
        if (personalDataEntity == null) {
            AppLog.log (Tag, Tag + "::createSeamless !personalData siteId= " + mSiteId);
            return null;
        }
        if (!personalDataEntity.hasSeamlessTarget ()) {
            AppLog.log (Tag, Tag + "::createSeamless !hasSeamlessTarget siteId= " + mSiteId + " personalData= " + personalDataEntity);
            return null;
        }

        return new SeamlessTransferTargetEntity (mSiteId, personalDataEntity.getOfficeZoneId (), personalDataEntity.getOfficeFloor ());
    }
    // get json document with call parameters
    private JSONObject getData () {
        try {
            // The stored string is parsed again on every call. On failure an empty object is
            // returned, so every opt* read falls back to its default.
            return new JSONObject (mDataString);
        } catch (Exception e) {
        }
        return new JSONObject ();
    }

    // parse a plain SIP contact: from component
    private boolean parseContact (String from) {
        Pattern ipPattern;
        // remove '"' characters
        from = from.replace ("\"", "");
        Matcher match;
        // A space before '<' is required. Quotes are already stripped, so "\"Lobby\"
        // <sip:100@host>" gives the title Lobby.
        ipPattern = Pattern.compile ("(.*?) <sip:(.*?)>");
        match = ipPattern.matcher (from);
        if (!match.find ()) {
            AppLog.log (Tag, Tag + "::parseContact failed: " + from);
            return false;
        }
        // part of 'From' string before '<'
        mFromTitle = match.group (1);
        return true;
    }

    // parse a myPORT SIP contact: title, vcl tid and svid
    private boolean parseMyPortContact (String from) {
        Pattern ipPattern;
        // remove '"' characters
        from = from.replace ("\"", "");
        Matcher match;
        // Cleared first, so a failed parse leaves these empty rather than holding values from an
        // earlier contact.
        mSvId = "";
        mVclTid = "";
        mFromTitle = "";

        ipPattern = Pattern.compile ("(.*?) <sip:vcl_(.*?)@(.*?).sip.myport.guide>");
        match = ipPattern.matcher (from);
        if (!match.find ()) {
            ipPattern = Pattern.compile ("(.*?) <sip:vcl_(.*?)@(.*?).myportsip.selfip.com>");
            match = ipPattern.matcher (from);
            if (!match.find ()) {
                AppLog.log (Tag, Tag + "::parseMyPortContact not myPORT contact: " + from);
                return false;
            }
        }
        // part of 'From' string before '<'
        mFromTitle = match.group (1);
        mVclTid = match.group (2);
        mSvId = match.group (3);

        return true;
    }

    private void parseSeamlessLockParam () {
        // discovered lock tid
        mLock = null;
        String text = getData ().optString ("PORT.TID_LOCK", "");
        if (text.equals ("")) {
            AppLog.log (Tag, Tag + "::parseSeamlessLockParam no lock");
            return;
        }

        // convert to int
        int tid = -1;
        try {
            tid = (int) DataHandler.tid2Number (text);
        } catch (Exception e) {
        }
        if (tid == -1) {
            AppLog.log (Tag, Tag + "::parseSeamlessLockParam can not parse tid: " + text);
            return;
        }

        // find
        mLock = DataHandler.getInstance ().findLock (tid, mSvId);
        if (mLock == null) {
            AppLog.log (Tag, Tag + "::parseSeamlessLockParam lock was not found: " + text + " svId: " + mSvId);
        } else {
            AppLog.log (Tag, Tag + "::parseSeamlessLockParam lock found: " + text + " svId: " + mSvId);
        }
    }

    private void parseSeamlessParams () {
        // lock tid & zone number
        parseSeamlessLockParam ();
        parseSeamlessZoneParam ();
    }

    // vis line zone number param
    private void parseSeamlessZoneParam () {
        // discovered zone number
        mZone = null;
        String text = getData ().optString ("PORT.VCL_ZONE", "");
        if (text.equals ("")) {
            AppLog.log (Tag, Tag + "::parseSeamlessZoneParam no zone");
            return;
        }
        // find
        mZone = DataHandler.getInstance ().findZoneByNumber (Integer.parseInt (text), mSiteId);
        if (mZone == null) {
            AppLog.log (Tag, Tag + "::parseSeamlessZoneParam zone was not found: " + text + " svid: " + mSvId);
        } else {
            AppLog.log (Tag, Tag + "::parseSeamlessZoneParam zone found: " + mZone.mDataString);
        }
    }

    private void setStart (SeamlessTransferTargetEntity seamless) {
        if (seamless == null) {
            return;
        }
        // start is the calling lock, else the calling zone
        if (mLock != null) {
            seamless.setStart (mLock);
        } else {
            seamless.setStartZone (mZone);
        }
    }

    public boolean canOpenDoor () {
        // Opening a door needs a calling lock and a resolved site.
        return mLock != null && DataEntity.c_entityNoSiteId != mSiteId;
    }

    public boolean canStartSeamless () {
        // Needs a site, plus a calling lock or calling zone whose floor is known.
        return mSiteId != 0 &&
                (
                        (mLock != null && DataEntity.c_entityNoFloor != mLock.getFloor ())
                                ||
                                (mZone != null && DataEntity.c_entityNoFloor != mZone.getFloor ())
                );
    }

    public SeamlessTransferTargetEntity createSeamless (boolean createNew) {
        if (!canStartSeamless ()) {
            AppLog.log (Tag, Tag + "::createSeamless !canStartSeamless");
            return null;
        }
        // The target is built once and cached until releaseSeamless. createNew only matters when
        // building: it skips personal data and goes straight to the locks.
        if (mSeamless == null) {
            if (!createNew) {
                mSeamless = createSeamlessFromPersonalData ();
            }
            if (mSeamless == null) {
                mSeamless = createSeamlessFromLocks ();
            }
            // The start is set only on a freshly built target, not on the cached one.
            setStart (mSeamless);
        }
        return mSeamless;
    }

    public long getBuildingTid () {
        return mBuildingTid;
    }

    public int getCameraOrientation () {
        return getData ().optInt ("PORT.CAM_ROTATION", 0);
    }


    public String getCameraUri () {
        return getData ().optString ("PORT.CAM_URL", "");
    }
    /**
     * @return call source properly localized
     */
    public String getFrom () {
        // A floor name override is used only for calls carrying the myPORT header. It is returned
        // as stored.
        if (getData () != null && hasMyPortHeader) {
            String overrideTile = getData ().optString ("PORT.FLOOR_NAME_TR_ID", "");
            if (!overrideTile.equals ("")) {
                return getData ().optString ("PORT.FLOOR_NAME_TR_ID");
            }
        }
        if (!mFromTitle.equals ("") && mFromTitle.length () > 0) {
            return mFromTitle;
        }
        // Used when no override and no title exist.
        String format = Application.getAppContext ().getString (R.string.cal_unknown_from);
        return format;
    }

    public String getFullFrom () {
        String prettyFrom = getFrom ();
        // Appends the site name when the svid maps to a site, e.g. "Lobby, Tower A". Otherwise it
        // is just getFrom.
        SiteEntity prettySiteEntity = DataHandler.getInstance ().findSiteWithSvid (mSvId);
        if (prettySiteEntity != null) {
            prettyFrom = prettyFrom + ", " + prettySiteEntity.getName ();
        }
        return prettyFrom;
    }

    public void releaseSeamless () {
        // The next createSeamless builds a new target.
        mSeamless = null;
    }
}
