/*
 * Wraps one private SharedPreferences store named myPort behind a lazily created, process-wide
 * singleton. getInstance must be called first. On that first call it reads an integer settings
 * marker; if the marker is absent, it stores 86,400,000 ms under ptCloudTokenExpNoti, and then it
 * writes the marker synchronously. Every other method reopens the same store by name through the
 * application context. Reads supply a default, and writes go through apply. Setting the selected
 * site also sends a site-changed event through AppNotifications.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.notification.AppNotifications;

/**
 * Handles all app wide persisted data. Auth tokens and user settings are persisted via this class,
 * using the native shared preference API.
 */
public class AppPreferences
{
    /**
     * Our constant for the name of our shared preference
     */
    private static final String PREF_NAME = "myPort";

    /**
     * Created on the first getInstance call and kept for the life of the process; later calls
     * ignore their context argument.
     */
    private static AppPreferences instance = null;

    private final Context context;

    private AppPreferences(Context p_context)
    {
        // Holds the application context passed in by getInstance, so an Activity context is not
        // kept alive by the static instance.
        this.context = p_context;
    }

    public static AppPreferences getInstance(Context p_context)
    {
        if (instance == null)
        {
            instance = new AppPreferences(p_context.getApplicationContext());


            final String KEY_SETTINGS = "currentSettings";
            final int INITIAL_SETTINGS = 1;

            //Default settings
            final String KEY_PT_CLOUD_EXP_NOTI = "ptCloudTokenExpNoti";
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is 24 hours.
            final long INITIAL_PT_CLOUD_EXP_NOTI = 24 * 60 * 60 * 1000L;


            final SharedPreferences mSharedPrefs = p_context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // -1 is the value returned when no marker has ever been stored, which marks a store
            // that has not been set up.
            final int currentSettings = mSharedPrefs.getInt(KEY_SETTINGS, -1);

            final SharedPreferences.Editor editor = mSharedPrefs.edit();

            final int newSettings;
            // Only an empty store gets the default value, so a value that the user or the app
            // already saved under that key is never overwritten.
            if (currentSettings == -1)
            {
                //Do initial settings here
                editor.putLong(KEY_PT_CLOUD_EXP_NOTI, INITIAL_PT_CLOUD_EXP_NOTI);
                newSettings = INITIAL_SETTINGS;
            }
            else
            {
                // Once any marker exists, it is rewritten as 2 and no default is stored again.
                newSettings = 2;
            }

            editor.putInt(KEY_SETTINGS, newSettings);
            // commit writes to disk before getInstance returns, so the seeded default and the
            // marker are persisted before any accessor runs.
            editor.commit();
        }

        return instance;
    }


    public int getIntOr(String p_key, int p_default)
    {
        SharedPreferences persistedData = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return persistedData.getInt(p_key, p_default);
    }

    /**
     * apply updates the in-memory values at once and writes them to disk in the background, so a
     * read right after this call already sees the new string.
     */
    public void setString(String p_key, String p_string)
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(p_key, p_string);
        editor.apply();
    }

    public boolean getBoolean(String p_key)
    {
        SharedPreferences persistedData = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return persistedData.getBoolean(p_key, false);
    }

    public void setLong(String p_key, long p_val)
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putLong(p_key, p_val);
        editor.apply();
    }

    public String getStringOr(String p_key, String p_default)
    {
        SharedPreferences persistedData = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return persistedData.getString(p_key, p_default);
    }

    /**
     * Returns -1 when no building has been saved.
     */
    public long getSelectedBuilding()
    {
        SharedPreferences persistedData = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return (persistedData.getLong("selectedBuilding", -1));
    }

    public void setSelectedBuilding(long p_val)
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putLong("selectedBuilding", p_val);
        editor.apply();

    }

    public void setSelectedSite(int p_site)
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("selectedSite", p_site);
        editor.apply();

        // The event is sent after apply, so listeners that call getSelectedSite already read the
        // new site.
        AppNotifications.sendEvent(AppNotifications.appSiteChangedEvent, null);
    }

    public int getSelectedSite()
    {
        SharedPreferences persistedData = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns -1 when no site has been saved.
        return (persistedData.getInt("selectedSite", -1));
    }

    public int getUsedLockCount(int p_site, String p_macAddress)
    {
        // Keys are built per site and per MAC address: site 3 with MAC AA:BB gives
        // usedlockcnt-3-AA:BB, and a pair never seen before counts 0.
        String lockCntString = "usedlockcnt-" + p_site + "-" + p_macAddress;
        return (getIntOr(lockCntString, 0));
    }

    public void addUsedLock(int p_site, String p_macAddress)
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // Read-modify-write: the current count plus one is stored, so three calls on a fresh key
        // leave 3. This works because apply updates the in-memory copy before returning.
        editor.putInt("usedlockcnt-" + p_site + "-" + p_macAddress, getUsedLockCount(p_site, p_macAddress) + 1);
        editor.apply();
    }

    public String getString(String p_key)
    {
        // Missing keys read as an empty string, never null.
        return getStringOr(p_key, "");
    }
    public String getLoginEmail()
    {
        // Returns an empty string until setLoginEmail has stored a value.
        return getStringOr("login-email", "");
    }
    public String getUserPhoneNumber()
    {
        return getString("user-phone-number");
    }

    public void setLoginEmail(String p_email)
    {
        setString("login-email", p_email);
    }
    public void setUserPhoneNumber(String p_phoneNumber)
    {
        setString("user-phone-number", p_phoneNumber);
    }


    public String getPtCloudToken()
    {
        // An empty string means no token has been stored.
        return getStringOr("ptCloudToken", "");
    }

    public void setPtCloudToken(String p_ptCloudToken)
    {
        setString("ptCloudToken", p_ptCloudToken);
    }

    /**
     * Unlike getBoolean, which always falls back to false, this lets the caller choose the value
     * returned for a missing key.
     */
    public boolean getBooleanOr(String p_key, boolean p_default)
    {
        final SharedPreferences sharedPref =
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(p_key, p_default);
    }

    public void setBoolean(String key, boolean p_val)
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(key, p_val);
        editor.apply();
    }
}
