/*
 * Holds one seamless-transfer target as a JSON string in the inherited mDataString. The
 * destination is either a lock (tid, name, destinationType) or a zone with a floor. An optional
 * start is either a lock (startLockTid) or a zone (startZone and startFloor), and an optional
 * flags value can sit beside them. Each setter reads getData(), changes that object and writes it
 * back to mDataString. Getters fall back to DataEntity sentinel constants when a key is absent,
 * and the has* checks compare against those sentinels, which is how hasStart, hasDestination,
 * canBeExecuted and isValid decide.
 */
package com.brilanex.mobile.myport.model;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import org.json.JSONObject;

import logging.AppLog;

public class SeamlessTransferTargetEntity extends DataEntity {
    private boolean mHasStart;
    private boolean mHasStartLockTid;
    private boolean mHasStartZone;
    private String mStartName;
    private int mStartLockTid;
    private int mStartZoneNumber;
    private int mStartFloor;
    private boolean canBeExecuted;

    /**
     * Starts with only the site id; callers then fill the target through setDestination, setStart
     * or setStartZone.
     */
    public SeamlessTransferTargetEntity(int siteId){
        super(siteId);
    }

    /**
     * Delegates with sttefEmpty, so the JSON gets no "flags" key.
     */
    public SeamlessTransferTargetEntity(int siteId, long tid, long floor){
        this(siteId, tid, floor, SeamlessTransferTargetEntityFlag.sttefEmpty);
    }

    /**
     * Looks the zone up by number in the given site through DataHandler. If none is found it
     * returns before writing any JSON, so the entity keeps whatever data the base constructor gave
     * it. The floor stored is the argument, not the zone's own floor.
     */
    public SeamlessTransferTargetEntity(int siteId, long number, long floor, SeamlessTransferTargetEntityFlag flag){
        super(siteId);
        AppLog.log("SeamlessTransferTargetEntity", "SeamlessTransferTargetEntity::create");
        ZoneEntity zone = DataHandler.getInstance().findZoneById(number, siteId);
        if (zone == null){
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("zone", zone.getNumber());
            data.put("floor", floor);
            // "flags" is written only for a non-empty flag, and it is stored as the enum ordinal.
            // For example, sttefLeave is stored as 2, while sttefEmpty leaves the key out so that
            // getFlags reads back 0.
            if (SeamlessTransferTargetEntityFlag.sttefEmpty != flag){
                data.put("flags", flag.ordinal());
            }
            data.put("name", zone.getName());
            mDataString = data.toString();
        }catch (Exception e) {;
        }
    }

    /**
     * Wraps JSON that already has this class's keys; no lookup or logging happens here.
     */
    public SeamlessTransferTargetEntity(int siteId, JSONObject data){
        super(siteId, data);
    }

    /**
     * Passes the ordinal of sttefEmpty (0), so no "flags" key is written.
     */
    public SeamlessTransferTargetEntity(LockEntity lock, int destinationType){
        this(lock, destinationType, SeamlessTransferTargetEntityFlag.sttefEmpty.ordinal());
    }

    /**
     * destinationType and flags are enum ordinals passed as ints; the lock supplies both the site
     * id and the destination tid.
     */
    public SeamlessTransferTargetEntity(LockEntity lock, int destinationType, int flags){

        super(lock.getSiteId());
        AppLog.log("SeamlessTransferTargetEntity", "SeamlessTransferTargetEntity::createForDestinationLock");
        try {
            getData();
            JSONObject data = new JSONObject();
            data.put("tid", lock.getTid());
            // An stltEmpty type (0) is left out of the JSON, and getDestinationType then defaults
            // to stltSecure. So new SeamlessTransferTargetEntity(lock, 0) reads back a destination
            // type of 1, not 0.
            if (SeamlessTransferLockType.stltEmpty.ordinal() != destinationType) {
                data.put("destinationType", destinationType);
            }
            if (SeamlessTransferTargetEntityFlag.sttefEmpty.ordinal() != flags) {
                data.put("flags", flags);
            }
            data.put("name", lock.getName());
            mDataString = data.toString();
        }catch (Exception e) {
        }
    }

    public SeamlessTransferTargetEntity(ZoneEntity zone){
        this(zone, SeamlessTransferTargetEntityFlag.sttefEmpty);
    }

    /**
     * Unlike the site-and-number constructor, this one stores the zone's own floor.
     */
    public SeamlessTransferTargetEntity(ZoneEntity zone, SeamlessTransferTargetEntityFlag flags){
        super(zone.getSiteId());
        AppLog.log("SeamlessTransferTargetEntity", "SeamlessTransferTargetEntity::createForDestinationZone");
        try {
            JSONObject data = new JSONObject();
            data.put("zone", zone.getNumber());
            data.put("floor", zone.getFloor());
            if (SeamlessTransferTargetEntityFlag.sttefEmpty != flags){
                data.put("flags", flags.ordinal());
            }
            data.put("name", zone.getName());
            mDataString = data.toString();
        }catch (Exception e) {;
        }
    }

    /**
     * True only when a start (lock or zone) and a destination (lock, or zone with floor) are both
     * present.
     */
    public boolean canBeExecuted(){
        return hasStart() && hasDestination();
    }

    /**
     * A lock destination takes precedence: the floor is worked out from the lock tid by
     * LockEntity.getFloor. Otherwise the stored "floor" is used, which may be c_entityNoFloor.
     */
    public long getAllocationDestinationFloor() {
        return hasDestinationLockTid()? LockEntity.getFloor(getDestinationLockTid()) : getDestinationFloor();
    }

    /**
     * optLong supplies the sentinel when the key is missing; the catch covers getData itself
     * failing.
     */
    public long getDestinationFloor(){
        try {
            return getData().optLong("floor", DataEntity.c_entityNoFloor);
        } catch (Exception e) {
            return DataEntity.c_entityNoFloor;
        }
    }

    /**
     * The destination lock lives in the base tid, which setDestination fills through setTid.
     */
    public long getDestinationLockTid(){
        return getTid();
    }

    public String getDestinationName(){
        String name = getName();
        // An empty name is shown as the localized no_identifier string instead.
        return name.equals("")?Application.getAppContext().getResources().getString(R.string.no_identifier):name;
    }

    public int getDestinationType(){
        try {
            // A missing key yields stltSecure, not stltEmpty, because the constructors leave the
            // key out for stltEmpty.
            return getData().optInt("destinationType", SeamlessTransferLockType.stltSecure.ordinal());
        } catch (Exception e) {
            return SeamlessTransferLockType.stltSecure.ordinal();
        }
    }

    public long getDestinationZoneNumber(){
        try {
            return getData().optLong("zone", DataEntity.c_entityNoZone);
        } catch (Exception e) {
            return  DataEntity.c_entityNoZone;
        }
    }

    public int getFlags(){
        try {
            return getData().optInt("flags", SeamlessTransferTargetEntityFlag.sttefEmpty.ordinal());
        } catch (Exception e) {
            return  SeamlessTransferTargetEntityFlag.sttefEmpty.ordinal();
        }
    }

    public long getStartFloor(){
        try {
            return getData().optLong("startFloor", DataEntity.c_entityNoFloor);
        } catch (Exception e) {
            return DataEntity.c_entityNoFloor;
        }
    }

    public long getStartLockTid(){
        try {
            return getData().optLong("startLockTid", DataEntity.c_entityNoId);
        } catch (Exception e) {
            return DataEntity.c_entityNoId;
        }
    }

    /**
     * A missing or empty start name gives the localized no_identifier string. If getData fails,
     * the result is an empty string instead.
     */
    public String getStartName(){
        try {
            String name = getData().optString("startName", "");
            return name.equals("")?Application.getAppContext().getResources().getString(R.string.no_identifier):name;
        } catch (Exception e) {
            return "";
        }
    }

    public long getStartZoneNumber(){
        try {
            return getData().optLong("startZone", DataEntity.c_entityNoId);
        } catch (Exception e) {
            return DataEntity.c_entityNoId;
        }
    }

    /**
     * A lock destination and a zone destination can be present together, since setDestination does
     * not remove the zone keys.
     */
    public boolean hasDestination(){
        return hasDestinationLockTid() || hasDestinationZoneFloor();
    }

    public boolean hasDestinationLockTid(){
        return hasTid();
    }

    /**
     * Both the zone number and the floor must differ from their sentinels; a zone without a floor
     * does not count.
     */
    public boolean hasDestinationZoneFloor(){
        return DataEntity.c_entityNoZone != getDestinationZoneNumber() && DataEntity.c_entityNoFloor != getDestinationFloor();
    }

    public boolean hasStart(){
        return hasStartLockTid() || hasStartZone();
    }

    /**
     * Only startLockTid decides this; startName alone is not enough.
     */
    public boolean hasStartLockTid(){
        return DataEntity.c_entityNoId != getStartLockTid();
    }

    /**
     * Needs both startZone and startFloor, which setStartZone always writes together.
     */
    public boolean hasStartZone(){
        return DataEntity.c_entityNoZone != getStartZoneNumber() && DataEntity.c_entityNoFloor != getStartFloor();
    }

    /**
     * Adds the destination requirement to the base validity check.
     */
    @Override
    public boolean isValid(){
        return super.isValid() && hasDestination();
    }

    /**
     * Removes only the lock-destination keys. Zone, floor and flags remain, so
     * hasDestinationZoneFloor can still be true afterwards.
     */
    public void resetDestination(){
        try {
            JSONObject data = getData();
            data.remove("tid");
            data.remove("name");
            data.remove("destinationType");
            mDataString = data.toString();
        }catch (Exception e) {;
        }
    }

    /**
     * Removes all four start keys, so afterwards both getters return their sentinels and hasStart
     * is false.
     */
    public void resetStart(){
        try {
            JSONObject data = getData();
            data.remove("startName");
            data.remove("startLockTid");
            data.remove("startZone");
            data.remove("startFloor");
            mDataString = data.toString();
        }catch (Exception e) {;
        }
    }

    /**
     * A null lock clears the lock destination. Otherwise tid and name go through the base setters
     * and the type goes into the JSON.
     */
    public void setDestination(LockEntity lock, int destinationType){
        if (lock == null){
            resetDestination();
        }else {
            setTid(lock.getTid());
            setName(lock.getName());
            setDestinationType(destinationType);
        }
    }

    public void setDestinationType(int destinationType){
        try {
            JSONObject data = getData();
            data.put("destinationType", destinationType);
            mDataString = data.toString();
        }catch (Exception e) {;
        }
    }
    /**
     * Writes only when the value changes. Setting 0 on an entity without a "flags" key is a no-op,
     * because getFlags already returns 0.
     */
    public void setFlags(int flags){
        if (flags != getFlags()) {
            try {
                JSONObject data = getData();
                data.put("flags", flags);
                mDataString = data.toString();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Resets first so that a zone start left from setStartZone cannot remain next to the new lock
     * start; a null lock just clears the start.
     */
    public void setStart(LockEntity startLock){
        resetStart();
        if (startLock != null){
            try {
                JSONObject data = getData();
                data.put("startLockTid", startLock.getTid());
                data.put("startName", startLock.getName());
                mDataString = data.toString();
                AppLog.log("SeamlessTransferTargetEntity", "SeamlessTransferTargetEntity::setStart data=" + data.toString());
            }catch (Exception e) {
            }
        }
    }

    /**
     * Resets first for the same reason as setStart, then writes zone, floor and name together so
     * hasStartZone sees a complete start.
     */
    public void setStartZone(ZoneEntity startZone){
        resetStart();
        if (startZone != null){
            try {
                JSONObject data = getData();
                data.put("startZone", startZone.getNumber());
                data.put("startFloor", startZone.getFloor());
                data.put("startName", startZone.getName());
                mDataString = data.toString();
                AppLog.log("SeamlessTransferTargetEntity", "SeamlessTransferTargetEntity::setStartZone data=" + data.toString());
            }catch (Exception e) {
            }
        }
    }

    /**
     * Compares only the start lock tid, the destination lock tid and the destination type. Zones,
     * floors, flags and names are ignored, so two zone-only targets with no tids and the same
     * default type are similar even if their zones differ.
     */
    public boolean similar(SeamlessTransferTargetEntity other){
        if (other == null){
            return false;
        }
        return (this.getStartLockTid() == other.getStartLockTid()) &&
                (this.getDestinationLockTid() == other.getDestinationLockTid()) &&
                (this.getDestinationType() == other.getDestinationType());
    }

    /**
     * Stored values come from ordinal(), not from the constructor's byte argument. The order of
     * the constants therefore fixes the numbers written to JSON, and reordering them would change
     * the meaning of saved data.
     */
    public enum SeamlessTransferLockType {
        stltEmpty((byte)0),
        stltSecure((byte)1),
        stltInsecure((byte)2);

        SeamlessTransferLockType(byte value) { }
    }

    /**
     * Stored as ordinal() in "flags", so the declaration order decides the saved numbers: 0 for
     * empty, 1 for visitor, 2 for leave.
     */
    public enum SeamlessTransferTargetEntityFlag {
        sttefEmpty((byte)0),
        sttefVisitor((byte)1),
        sttefLeave((byte)2);

        SeamlessTransferTargetEntityFlag(byte value) { }
    }
}
