/*
 * Wraps a zone's JSON object with its site id, as built by LockEntity from its nested zone data.
 * createWithDictionary returns null for a null object instead of building an empty zone.
 * hasAttribute scans the attributes array for an exact string, and number reads an int, falling
 * back to -1.
 */
package com.brilanex.mobile.myport.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class LockEntityZone extends DataEntity {

    public LockEntityZone(int siteId, JSONObject dictionary) {
        super(siteId, dictionary);
    }

    public static LockEntityZone createWithDictionary(int siteId, JSONObject dictionary) {
        if (dictionary == null) return null;
        return new LockEntityZone(siteId, dictionary);
    }

    public boolean hasAttribute(String attributeValueString) {
        JSONArray zoneAttributesArray = null;
        try {
            // A missing or non-array "attributes" value throws here and leaves the array null, so
            // hasAttribute returns false.
            zoneAttributesArray = getData().getJSONArray("attributes");
        } catch (Exception ignored) {
        }
        if (zoneAttributesArray == null) {
            return false;
        } else {
            // Matches whole attribute elements only. For example, an attribute "entry_x" does not match "entry".
            for (int i = 0; i < zoneAttributesArray.length(); i++) {
                if (zoneAttributesArray.optString(i).equals(attributeValueString)) return true;
            }
            return false;
        }
    }

    public int number() {
        int result = -1;
        try {
            JSONObject data = getData();
            result = data.getInt("number");
        } catch (Exception e) {
        }
        return result;
    }
}
