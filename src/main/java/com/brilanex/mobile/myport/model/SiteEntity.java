/*
 * Represents a site whose JSON carries its id, a server object, details and features. Static
 * helpers filter, sort and search site lists by name and id. Equality is a deep JSON comparison
 * that ignores dataVersion. Validity needs a non-empty "siteid" and an embedded server that parses
 * and is valid, which getServer swaps for the same-named server DataHandler knows. Visibility
 * comes from the "features" object together with whether DataHandler holds a cloud card for the
 * site.
 */
package com.brilanex.mobile.myport.model;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import ui.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteEntity extends DataEntity {

    /**
     * The three values visibility() can return.
     */
    public static int VisibilityHidden = 0;
    public static int VisibilityNormal = 1;
    public static int VisibilityLocked = 2;

    public SiteEntity(int siteId) {

        super(siteId);
    }

    /**
     * The site id comes from the "id" key; a missing or non-integer id throws JSONException to the
     * caller.
     */
    public SiteEntity(JSONObject data) throws JSONException {
        super(data.getInt("id"), data);
    }

    /**
     * Removes hidden sites from the caller's own list through the iterator, then returns a sorted
     * copy. Sorting is by name, ignoring case, with null names last; for example names b, null, A
     * come out as A, b, null.
     */
    public static ArrayList filterShownInList( ArrayList<SiteEntity> input ) {
        if ( null == input ) return null;
        Iterator<SiteEntity> iterator = input.iterator();
        while (iterator.hasNext()) {
            SiteEntity site = iterator.next();
            if ( site.visibility() == VisibilityHidden ) iterator.remove();
        }
        ArrayList<SiteEntity> copy = new ArrayList<>( input );
        Collections.sort(copy, new Comparator<SiteEntity>() {
                    @Override
                    public int compare(SiteEntity entity1, SiteEntity entity2) {
                        String name1 = entity1.getName();
                        String name2 = entity2.getName();
                        // A null name sorts after any non-null name; two nulls are equal.
                        if (null == name1) return (null == name2) ? 0 : 1;
                        if (null == name2) return -1;
                        return entity1.getName().compareToIgnoreCase(entity2.getName());
                    }
                });
        return copy;
    }

    /**
     * Returns the first site with the matching id, or null for a null list or no match.
     */
    public static SiteEntity find(ArrayList<SiteEntity> list, int siteId) {
        if ( null == list ) return null;
        SiteEntity result = null;
        for ( SiteEntity site : list ) {
            if ( site.getSiteId() == siteId ) {
                result = site;
                break;
            }
        }
        return result;
    }

    /**
     * Formats the current instant in the default zone and in the given zone and compares the
     * strings. A zone with a different id but the same current offset therefore counts as local,
     * as far as the format's fields can show.
     */
    public static boolean isLocalTimeZone(TimeZone timeZone) {
        Date currentDate = new Date();
        DateFormat df1 = new SimpleDateFormat(UiUtils.DATE_TIME_FORMAT);
        df1.setTimeZone(TimeZone.getDefault());
        DateFormat df2 = new SimpleDateFormat(UiUtils.DATE_TIME_FORMAT);
        df2.setTimeZone(timeZone);

        String dateISO8601Local = df1.format(currentDate);
        String dateISO8601 = df2.format(currentDate);
        return dateISO8601Local.equals(dateISO8601);
    }

    /**
     * Same order as filterShownInList, but nothing is removed and the input list is left
     * unchanged.
     */
    public static ArrayList sort(ArrayList list) {
        if ( null == list ) return null;
        ArrayList<SiteEntity> copy = new ArrayList<>( list );
        Collections.sort(copy, new Comparator<SiteEntity>() {
                    @Override
                    public int compare(SiteEntity entity1, SiteEntity entity2) {
                        String name1 = entity1.getName();
                        String name2 = entity2.getName();
                        if (null == name1) return (null == name2) ? 0 : 1;
                        if (null == name2) return -1;
                        return entity1.getName().compareToIgnoreCase(entity2.getName());
                    }
                });
        return copy;
    }

    @Override
    public boolean equal(DataEntity other) {
        // Invalid data on either side makes this false, so update always replaces invalid data.
        if ((null == other) || !other.isValid()|| !isValid()) return false;
        if (mSiteId != other.getSiteId()) return false;
        JSONObject thisClone = getData();
        // dataVersion is removed from the objects getData returns before comparing, so a changed
        // version alone never counts as a difference.
        thisClone.remove("dataVersion");
        JSONObject otherData = other.getData();
        if (null != otherData) otherData.remove("dataVersion");
        return jsonEquals(thisClone, otherData);
    }

    /**
     * Recursive comparison: key order in objects is ignored, array order matters, and numbers
     * compare as doubles, so an Integer 5 equals a Long 5.
     */
    private static boolean jsonEquals(Object a, Object b) {
        if (a instanceof JSONObject && b instanceof JSONObject) {
            JSONObject oa = (JSONObject) a;
            JSONObject ob = (JSONObject) b;
            if (oa.length() != ob.length()) return false;
            Iterator<String> keys = oa.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!ob.has(key) || !jsonEquals(oa.opt(key), ob.opt(key))) return false;
            }
            return true;
        }
        if (a instanceof JSONArray && b instanceof JSONArray) {
            JSONArray aa = (JSONArray) a;
            JSONArray ab = (JSONArray) b;
            if (aa.length() != ab.length()) return false;
            for (int i = 0; i < aa.length(); i++) {
                if (!jsonEquals(aa.opt(i), ab.opt(i))) return false;
            }
            return true;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return (null == a) ? (null == b) : a.equals(b);
    }

    /**
     * Compares only names, using the server that getServer resolves for this site.
     */
    public boolean equalServer(ServerEntity server) {
        if (null==server) return false;
        DataEntity site_server = getServer();
        if (null==site_server) return false;

        return site_server.getName().equals(server.getName());
    }

    @Override
    public String getName() {
        // Passes the localized no_identifier string as the fallback for the base getName.
        return super.getName(Application.getAppContext().getResources().getString(R.string.no_identifier));
    }

    public String getPortSvid(){
        try {
            return getData().getString("portSiteid");
        }
        catch (Exception e){
        }
        return "";
    }

    /**
     * getJSONObject throws when "server" is missing, and the catch turns that into null. A parsed
     * server that is not valid is rejected. A device server with the same name wins over the
     * embedded copy.
     */
    public ServerEntity getServer() {
        try {
            JSONObject serverData = getData().getJSONObject("server");
            if (null == serverData) return null;
            ServerEntity server = new ServerEntity(serverData);
            if (!server.isValid()) return null;
            ServerEntity deviceServer = DataHandler.getInstance().serverWithName(server.getName());
            if (deviceServer != null) return deviceServer;
            return server;
        } catch (Exception e) {
        }
        return null;
    }

    public String getSvId(){
        try {
            JSONObject data = getData();
            return data.getString("siteid");
        }
        catch (Exception e){
        }
        return "";
    }

    /**
     * Defaults to 7 when details or ticketMaxDuration are missing, and clamps values below 1 up to
     * 1; for example 0 or -3 gives 1.
     */
    public int getTicketMaxDurationDays() {
        int ticketMaxDurationDays = 7;
        try {
            JSONObject data = getData();
            JSONObject details = data.getJSONObject("details");
            ticketMaxDurationDays = details.getInt("ticketMaxDuration");
            if (1 > ticketMaxDurationDays) ticketMaxDurationDays = 1;
        } catch (Exception e) {
        }
        return ticketMaxDurationDays;
    }

    public TimeZone getTimeZone() {
        TimeZone timeZone = null;
        try {
            JSONObject details = getData().getJSONObject("details");
            JSONObject timeZoneData = details.getJSONObject("timeZone");

            // TimeZone.getTimeZone returns GMT for an unknown id, so the default-zone fallback
            // below applies only when the JSON path is missing.
            timeZone = TimeZone.getTimeZone(timeZoneData.getString("name"));
        }
        catch (Exception e){
        }

        if ( null == timeZone ) timeZone = TimeZone.getDefault();
        return timeZone;
    }

    /**
     * Returns 0 when the key is missing or not an integer.
     */
    public int getUserSiteId(){
        try {
            JSONObject data = getData();
            return data.getInt("userSiteId");
        }
        catch (Exception e){
        }
        return 0;
    }

    public boolean isLocalTimeZone() {
        return isLocalTimeZone(getTimeZone());
    }

    /**
     * Needs base validity, a non-empty "siteid" and a server from getServer. A missing siteid
     * throws and gives false.
     */
    @Override
    public boolean isValid(){
        boolean result = false;
        try {
            JSONObject data = getData();
            result = super.isValid() &&
                    !data.getString("siteid").equals("") &&
                    getServer()!=null;
        }
        catch (Exception e){
        }
        return result;
    }

    /**
     * Returns whether the data was replaced; it is not replaced when the sites are equal apart
     * from dataVersion.
     */
    public boolean update(SiteEntity site) {
        if (equal(site)) {
            return false;
        } else {
            super.update(site.getSiteId(), site.getData());
            return true;
        }

    }

    /**
     * Missing "features" throws and falls through to VisibilityNormal, while a present but empty
     * object gives VisibilityHidden. If the app-instance-limit feature is on and DataHandler has
     * no cloud card for the site, the site is VisibilityLocked.
     */
    public int visibility() {
        try {
            JSONObject data = getData();
            JSONObject features = data.getJSONObject("features");
            if ( null == features || 0 == features.length() ) return VisibilityHidden;
            if ( features.optBoolean( DataHandler.FEATURE_APPINSTANCE_LIMIT, false ) ) {
                if ( null == DataHandler.getInstance().deviceCloudCard( getSiteId() ) ) return VisibilityLocked;
            }
            return VisibilityNormal;
        }
        catch (Exception e){
        }
        return VisibilityNormal;
    }

}
