package data;

import android.content.Context;

import sync.SyncClient;
import util.Preferences;

/**
 * The sites the phone sent: their names ("siteId|name#..."), their beacons ("major|minor|service|version#..." a
 * site) and whether a beacon is inside the geofence.
 */
public class SiteManager {
    private final Context context;
    private final Preferences prefs;

    private SiteManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = Preferences.getInstance(context);
    }

    public static SiteManager getInstance(Context context) {
        return new SiteManager(context);
    }

    public static void setGeofenceState(Context context, boolean inside) {
        Preferences.getInstance(context).putBoolean("beacon-in-geofence", inside);
    }

    public static boolean isInGeofence(Context context) {
        return Preferences.getInstance(context).getBoolean("beacon-in-geofence", false);
    }

    public void setSiteNames(String siteNames) {
        prefs.putString("sitenames", siteNames);
    }

    public void setBeacons(String siteId, String beaconInfo) {
        prefs.putString("beaconinfo" + siteId, beaconInfo);
    }

    public void setSiteIds(String siteIds) {
        prefs.putString("beacon-sites", siteIds);
    }

    /** The name of a site, or null when the phone has not sent it. */
    public String getSiteName(int siteId) {
        for (String entry : prefs.getString("sitenames", "").split("#")) {
            String[] fields = entry.split("\\|", 2);
            if (fields.length == 2 && fields[0].equals(String.valueOf(siteId))) {
                return fields[1];
            }
        }
        return null;
    }

    /** The site whose beacons hold the given major and minor, or null. */
    public String getSiteId(String major, String minor) {
        for (String siteId : prefs.getString("beacon-sites", "").split("\\|")) {
            for (String beacon : prefs.getString("beaconinfo" + siteId, "").split("#")) {
                String[] fields = beacon.split("\\|");
                if (fields.length > 1 && fields[0].equals(major) && fields[1].equals(minor)) {
                    return siteId;
                }
            }
        }
        return null;
    }

    /** Asks the phone for the site names. */
    public void requestSiteLoad() {
        SyncClient.getInstance(context).send("/myport_sites", "");
    }
}
