/*
 * Records a subscription of a given type for a site, optionally tied to a tid and a building id.
 * The JSON "siteId" key holds the site's svid string, not the numeric id. The constructors mirror
 * the JSON values into fields, which the getters read. find and isActive search the subscriptions
 * DataHandler stores for a site; setEnabled updates the JSON and the mirrored field together.
 */
package com.brilanex.mobile.myport.model;

import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubscriptionEntity extends DataEntity {

    long mBuildingId;
    boolean mEnabled;
    String mSvId;
    String mType;

    /**
     * Type names stored under "type" and compared in find.
     */
    static public String c_subscriptionTypeElevator = "ElevatorAllocation";
    static public String c_subscriptionTypeSonnerie = "Sonnerie";

    public SubscriptionEntity(int siteId){
        super(siteId);
    }

    /**
     * "siteId" in the JSON is an svid, which is mapped back to a site through DataHandler. If no
     * site matches, the constructor returns early, and the mirrored fields keep their Java
     * defaults while mSiteId keeps the value passed in.
     */
    public SubscriptionEntity(int siteId, JSONObject data){
        super(siteId, data);
        SiteEntity site = DataHandler.getInstance().findSiteWithSvid(data.optString("siteId"));
        if (site == null) return;
        mSiteId = site.getSiteId();
        mEnabled = data.optBoolean("enabled", false);
        mType = data.optString("type", "");
        mBuildingId = data.optLong("buildingId", DataEntity.c_entityNoBuildingId);
        mTid = data.optLong("tid", DataEntity.c_entityNoId);
        mSvId = site.getSvId();
    }

    public SubscriptionEntity(SiteEntity site, long buildingId, String type) {

        this(site, buildingId, type, DataEntity.c_entityNoId);
    }

    /**
     * tid and buildingId are written to the JSON only when they differ from their sentinels.
     * "enabled" is not written here, so mEnabled is false unless getData already carries it.
     */
    public SubscriptionEntity(SiteEntity site, long buildingId, String type, long tid) {
        super(site.getSiteId());
        mSiteId = site.getSiteId();
        mType = type;
        mBuildingId = buildingId;
        mTid = tid;
        mSvId = site.getSvId();
        try {
            JSONObject data = getData();
            data.put("type", type);
            data.put("siteId", site.getSvId());
            if (DataEntity.c_entityNoId != tid) {
                data.put("tid", tid);
            }
            if (DataEntity.c_entityNoBuildingId != buildingId) {
                data.put("buildingId", buildingId);
            }
            mEnabled = getData().optBoolean("enabled", false);
            mDataString = data.toString();
        }catch (Exception e) {
        }
    }

    public SubscriptionEntity(SiteEntity site, String type, long tid) {
        this(site, DataEntity.c_entityNoBuildingId, type, tid);
    }

    /**
     * Only subscriptions without a building id can match, along with the same tid, svid and type;
     * the first match wins. Any exception during lookup, such as a failed cast, gives null.
     */
    public static SubscriptionEntity find(long tid, SiteEntity site, String type) {

        if (site == null) {
            return null;
        }
        try {
            ArrayList<SubscriptionEntity> list = (ArrayList<SubscriptionEntity>) DataHandler.getInstance().getObjectsForKey(DataHandler.DATA_TYPE_SUBSCRIPTIONS, site.getSiteId());
            for (SubscriptionEntity item : list) {
                if ((item.getTid() == tid) &&
                    (DataEntity.c_entityNoBuildingId == item.getBuildingId()) &&
                    item.getSvId().equals(site.getSvId()) &&
                    item.getType().equals(type))    {

                    return item;
                }
            }
        }catch (Exception e) {
        }

        return null;
    }

    /**
     * False when no subscription matches as well as when the match is disabled.
     */
    public static boolean isActive(long tid, SiteEntity site, String type) {
        SubscriptionEntity sub = SubscriptionEntity.find(tid, site, type);
        if (null == sub) return false;
        return sub.enabled();
    }

    public boolean enabled() {
        return mEnabled;
    }

    public long getBuildingId() {
        return mBuildingId;
    }

    public ServerEntity getServer() {
        return DataHandler.getInstance().serverWithId(getServerId());
    }

    /**
     * Resolves through getSite and that site's embedded or device server.
     */
    public int getServerId() {
        return getSite().getServer().getServerId();
    }

    public String getSvId() {
        return mSvId;
    }

    public String getType(){
        return mType;
    }

    /**
     * Requires a non-empty type and svid on top of base validity.
     */
    @Override
    public boolean isValid(){
        return super.isValid() &&
                !getType().isEmpty() &&
                !getSvId().isEmpty();
    }

    /**
     * Updates the JSON and mEnabled together so that enabled() matches the stored data.
     */
    public void setEnabled(boolean enabled) {
        try {
            JSONObject data = getData();
            data.put("enabled", enabled);
            mEnabled = enabled;
            mDataString = data.toString();
        }catch (Exception e) {
        }
    }

}
