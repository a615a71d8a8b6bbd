/*
 * Read-only view of SIP settings held in the JSON of DataEntity: address, full name and password,
 * each "" when missing, with the server id taken from the stored site id.
 */
package com.brilanex.mobile.myport.model;

import org.json.JSONObject;

public class SipSettingsEntity  extends DataEntity {

    public SipSettingsEntity(int siteId){
        super(siteId);
    }

    public SipSettingsEntity(int siteId, JSONObject data){
        super(siteId, data);
    }

    public int serverId(){
        return mSiteId;
    }

    public String sipAddress(){
        try {
            return getData().optString("sip", "");
        } catch (Exception e) {
            return "";
        }
    }

    public String sipName(){
        try {
            return getData().optString("fullName", "");
        } catch (Exception e) {
            return "";
        }
    }

    public String sipPassword(){
        try {
            return getData().optString("password", "");
        } catch (Exception e) {
            return "";
        }
    }
}
