/*
 * Wraps a site-scoped JSON identity record and reads identity, type, share, deleted and date
 * fields from it with defaults instead of throwing. Equality ignores the deleted flag. setDeleted
 * writes the flag into the JSON and stores the re-serialised text in the inherited mDataString.
 */
package com.brilanex.mobile.myport.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class IdentityEntity extends DataEntity {

    public IdentityEntity(int siteId) {
        super(siteId);
    }

    public IdentityEntity(int siteId, JSONObject data) {
        super(siteId, data);
    }

    public Date created() {
        try {
            JSONObject data = getData();
            // Parses with the default pattern of SimpleDateFormat. An absent field gives an empty
            // string, parse throws, and null is returned.
            return (new SimpleDateFormat()).parse(data.optString("created", ""));

        } catch (Exception e) {
            return null;
        }
    }

    public Boolean deleted() {
        try {
            return getData().optBoolean("deleted", false);

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean equal(DataEntity object) {
        // Every field except deleted is compared, so two records that differ only in that flag
        // count as equal.
        ArrayList<String> exceptions = new ArrayList<>();
        exceptions.add("deleted");
        return equalExcept(object, exceptions);
    }

    public Date expire() {
        try {
            JSONObject data = getData();
            return (new SimpleDateFormat()).parse(data.optString("expire", ""));

        } catch (Exception e) {
            return null;
        }
    }

    public String identity() {
        String value = "";
        try {
            value = getData().optString("identity", "");
        } catch (Exception e) {
        }
        return value;
    }

    @Override
    public boolean isValid() {
        // A record with an empty or absent type is invalid.
        return super.isValid() && !type().isEmpty();
    }

    public int serverId() {
        return super.getSiteId();
    }

    public void setDeleted(Boolean value) {
        try {
            JSONObject data = getData();
            data.put("deleted", value);
            // The edited JSON is serialised back into mDataString so that the stored string
            // carries the new flag.
            mDataString = data.toString();

        } catch (Exception e) {
        }
    }

    public String share() {
        String value = "";
        try {
            value = getData().optString("share", "");
        } catch (Exception e) {
        }
        return value;
    }

    public String type() {
        String value = "";
        try {
            value = getData().optString("type", "");
        } catch (Exception e) {
        }
        return value;
    }
}
