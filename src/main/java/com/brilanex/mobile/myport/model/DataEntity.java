/*
 * Holds one entity as a site id plus a JSON body kept as a string. Each getter parses mDataString
 * into a new JSONObject through getData, and each setter parses it, edits that copy and writes the
 * string back. Site lookup goes through the DataHandler singleton. The two equality helpers
 * compare parsed bodies key by key.
 */
package com.brilanex.mobile.myport.model;

import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataEntity implements Serializable {
    /**
     * Must be above zero for isValid to pass.
     */
    int mSiteId;
    public String mDataString;
    long mTid;

    public static int c_entityNoId = -1;
    public static String c_entityNoEmail = "";
    public static String c_entityNoFirstName = "";
    public static String c_entityNoFamilyName = "";
    public static String c_entityNoTitle = "";
    public static String c_entityNoPhoneNumber = "";
    public static String c_entityNoShortName = "";
    public static long c_entityNoZone = -1;
    public static long c_entityNoFloor = 0xFFFFFF;
    public static int c_entityNoBuildingId = -1;
    public static int c_entityNoSiteId = 0;
    public static int c_entityNoCar = -1;
    public static int c_entityDummySiteId = 0xFFFFFF;

    public static final String USA = "us";
    public static final String EUROPE = "eu";
    public static final String CHINA = "cn";
    public static final String SINGAPORE = "sg";

    public DataEntity(int siteId) {
        this(siteId, new JSONObject());
    }

    public DataEntity(int siteId, JSONObject data) {
        mSiteId = siteId;
        mDataString = data.toString();
    }

    /**
     * If o's body cannot be parsed, getData returns null and toString throws. The catch then
     * leaves mDataString null, so the copy fails isValid.
     */
    public DataEntity(DataEntity o) {
        try {
            mSiteId = o.mSiteId;
            mDataString = o.getData().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSiteId() {
        return mSiteId;
    }

    public SiteEntity getSite() {
        DataHandler dh = DataHandler.getInstance();
        SiteEntity site = dh.findSiteWithId(getSiteId());
        return site;
    }

    /**
     * Each path element descends one JSONObject level. A missing key or a non-object in the middle
     * gives null, and an empty path returns jso itself. Example: ["features","wifi"] on
     * {"features":{"wifi":true}} yields Boolean true.
     */
    private Object getJsonValueForPath(JSONObject jso, ArrayList<String> path) {
        Object ret = jso;
        for (Iterator<String> iter = path.iterator(); iter.hasNext(); ) {
            if (ret instanceof JSONObject) {
                Object o = ((JSONObject) ret).opt(iter.next());
                if (o == null)
                    return null;
                ret = o;
            } else {
                return null;
            }
        }
        return ret;
    }

    public boolean getJsonBoolValue(JSONObject jso, String nodeName) {
        ArrayList<String> fn = new ArrayList<String>();
        fn.add(nodeName);
        return getJsonBoolValueForPath(jso, fn, false);
    }

    /**
     * Integer is true when non-zero, for example 2 gives true. Boolean is returned as is. A String
     * counts only if it is exactly "true" or "yes", so "Yes" falls through. Any other type, or a
     * missing node, returns def.
     */
    public boolean getJsonBoolValueForPath(JSONObject jso, ArrayList<String> path, boolean def) {
        Object obj = getJsonValueForPath(jso, path);
        if (obj != null) {
            if (obj instanceof Integer) {
                return ((Integer) obj) != 0;
            }
            if (obj instanceof Boolean) {
                return (Boolean) obj;
            }
            if (obj instanceof String) {
                return "true".equals(obj) || "yes".equals(obj);
            }
        }
        return def;
    }

    public boolean hasTid() {
        // A tid of 0 counts as present; only the -1 default from getTid fails.
        return 0L <= getTid();
    }

    public long getTid() {
        long ret = -1L;
        try {
            JSONObject data = getData();
            // An unparsable body makes getData return null. The resulting exception is swallowed
            // and -1 is kept.
            ret = data.optLong("tid", -1L);
        } catch (Exception e) {
        }
        return ret;
    }

    public void setTid(long tid) {
        try {
            JSONObject data = getData();
            data.put("tid", tid);
            // Writing back is required, because getData hands out a fresh copy and edits to it are
            // otherwise lost.
            mDataString = data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isValid() {
        // Site id 0 and negative ids make the entity invalid.
        return 0 < getSiteId() && null != mDataString;
    }

    public int getEntityId() {
        try {
            JSONObject data = getData();
            // isNull is true for both a missing key and a JSON null. A value getInt cannot read
            // throws, is caught, and c_entityNoId is returned.
            if (!data.isNull("id"))
                return data.getInt("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c_entityNoId;
    }

    public void update(int siteId, JSONObject data) {
        try {
            mSiteId = siteId;
            mDataString = data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getData() {
        try {
            return new JSONObject(mDataString);
        } catch (Exception e) {
            return null;
        }
    }

    public String getName(String replacement) {
        try {
            JSONObject data = getData();
            // A missing name or an unparsable body both leave the caller's replacement unchanged.
            replacement = data.optString("name", replacement);
        } catch (Exception e) { }
        return replacement;
    }

    public String getName() {
        try {
            JSONObject data = getData();
            // A missing name, or a non-String value failing the cast, throws and yields "".
            return (String) data.get("name");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setName(String name) {
        try {
            JSONObject data = getData();
            // An empty name deletes the key instead of storing "". A null name throws, and the
            // stored body is left as it was.
            if (name.equals("")) {
                data.remove("name");
            } else {
                data.put("name", name);
            }
            mDataString = data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * checks whether the object has specific feature set
     * @param name name of feature
     * @return true if feature is enabled, else returns false / exception
     */
    public boolean hasFeature(String name) {
        try {
            JSONObject data = getData();
            // A missing or non-object "features" node throws and yields false. A feature absent
            // inside it also gives false through getJsonBoolValue.
            JSONObject feature = data.getJSONObject("features");
            return getJsonBoolValue(feature, name);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean equal(DataEntity o) {
        if (null == o || !(o.isValid() && isValid()))
            return false;
        JSONObject e1 = getData();
        JSONObject e2 = o.getData();
        boolean equal = true;
        try {
            // Only keys of this entity are checked, so extra keys in o are ignored and a.equal(b)
            // can differ from b.equal(a).
            for (int i = 0; i < e1.names().length(); i++) {
                String key = e1.names().getString(i);
                Object v1 = e1.get(key);
                boolean nested = v1 instanceof JSONObject || v1 instanceof JSONArray;
                if (!e2.isNull(key) && (e2.get(key).equals(v1)
                        || (nested && e2.get(key).toString().equals(v1.toString())))) {
                    continue;
                } else {
                    equal = false;
                    break;
                }
            }
        } catch (Exception e) {
            equal = false;
        }
        // Site ids must also match, after the body comparison.
        return mSiteId == o.getSiteId() && equal;
    }

    public boolean equalExcept(DataEntity o, ArrayList<String> exceptions) {
        if (null == o || !(o.isValid() && isValid()))
            return false;
        // Listing "siteId" skips the site id check. It is also removed from both bodies below if
        // present.
        if (null != exceptions && exceptions.contains("siteId")) {
            // comparison without considering siteId
        } else {
            if (mSiteId != o.getSiteId())
                return false;
        }
        try {
            JSONObject e1 = getData();
            JSONObject e2 = o.getData();
            if (null != exceptions) {
                for (String ex : exceptions) {
                    // Removal acts on the parsed copies only; the stored strings stay intact.
                    e1.remove(ex);
                    e2.remove(ex);
                }
            }
            for (Iterator<String> it = e1.keys(); it.hasNext();) {
                String key = it.next();
                // A key that is null or missing on either side is skipped, so absence does not
                // make the entities unequal.
                if (e1.isNull(key) || e2.isNull(key))
                    continue;
                // Values are read through getString, and any exception from this loop makes the
                // result false.
                String v1 = e1.getString(key);
                String v2 = e2.getString(key);
                if (!v1.equals(v2))
                    return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
