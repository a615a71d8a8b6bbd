package com.brilanex.mobile.myport.model;

import org.json.JSONObject;

/**
 * the group entity
 */

public class GroupEntity extends DataEntity {

    /**
     * Constructor
     * @param siteId id of the site
     * @param data object
     */
    public GroupEntity(int siteId, JSONObject data) {
        super(siteId, data);
    }

    /**
     * getter for group id
     * @return id
     */
    @Override
    public long getTid() {
        // The id is read from "id" rather than "tid". It must be held as a Long or an Integer; a
        // missing id or any other type gives -1.
        try {
            JSONObject data = getData();
            Object id = data.get("id");
            long ret = id instanceof Integer ? (Integer) id : (Long) id;
            return ret;
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * getter for hasAccess
     * @return hasAccess
     */
    public boolean hasAccess() {
        try {
            JSONObject obj = getData();
            // A missing or non-boolean value gives false.
            return obj.getBoolean("hasAccess");
        } catch (Exception e) { }
        return false;
    }

    /**
     * getter for hasGrantAccess
     * @return hasGrantAccess
     */
    public boolean hasGrantAccess() {
        try {
            JSONObject obj = getData();
            return obj.getBoolean("hasGrantAccess");
        } catch (Exception e) { }
        return false;
    }

    @Override
    public boolean isValid() {
        // hasTid() uses the getTid() override here, so the group needs an "id" of zero or more.
        return super.isValid() && hasTid();
    }
}
