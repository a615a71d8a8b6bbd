/*
 * Wraps a server record in the JSON of DataEntity, with the server id kept in the site-id slot.
 * Each string getter uses getString and turns a missing key into "". Equality ignores dataVersion
 * and siteId, so update replaces the data only when other fields differ and keeps the local
 * dataVersion across the replacement.
 */
package com.brilanex.mobile.myport.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServerEntity extends DataEntity {

    public ServerEntity(int siteId, JSONObject data){
        super(siteId, data);
    }

    /**
     * Used for server objects embedded in site data, such as in SiteEntity.getServer, where there
     * is no owning site id.
     */
    public ServerEntity(JSONObject data) {
        super(DataEntity.c_entityDummySiteId, data);
    }

    /**
     * Two servers that differ only in dataVersion or siteId count as equal.
     */
    @Override
    public boolean equal(DataEntity other) {
        ArrayList<String> exceptions = new ArrayList<>();
        exceptions.add("dataVersion");
        exceptions.add("siteId");
        return equalExcept(other, exceptions);
    }

    public long getDataVersion(){
        try {
            return getData().optLong("dataVersion", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getLogin(){
        try {
            return getData().getString("login");
        } catch (Exception e) {
            return "";
        }
    }

    public String getRoot(){
        try {
            return getData().getString("root");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The server id is the value held in mSiteId, not a separate field.
     */
    public int getServerId(){
        return mSiteId;
    }

    public String getSip(){
        try {
            return getData().getString("sip");
        } catch (Exception e) {
            return "";
        }
    }

    public String getUri(){
        try {
            return getData().getString("uri");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * A missing "uri" throws inside the try and yields false, the same as an empty one.
     */
    @Override
    public boolean isValid() {
        boolean result = false;
        try {
            JSONObject data = getData();
            result = super.isValid() &&
                    !data.getString("uri").equals("");
        }catch (Exception e) {
        }
        return result;
    }

    public void setDataVersion(long dataVersion){
        try {
            JSONObject data = getData();
            data.put("dataVersion", dataVersion);
            mDataString = data.toString();
        }catch (Exception e) {
        }
    }

    public boolean test() {
        return "test".equals(this.getName());
    }

    /**
     * Reads the old dataVersion before super.update replaces the data, then writes it back, so the
     * incoming dataVersion never takes effect. Returns false, with no change, when the two are
     * equal apart from dataVersion and siteId.
     */
    public boolean update(ServerEntity server){
        if (equal(server)) {
            return false;
        } else {
            long oldDataVersion = getDataVersion();
            super.update(server.getSiteId(), server.getData());
            setDataVersion(oldDataVersion);
            return true;
        }
    }
}
