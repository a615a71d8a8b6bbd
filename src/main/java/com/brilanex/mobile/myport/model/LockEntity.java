/*
 * Wraps a site-scoped JSON lock record and adds helpers for its numeric tid, building, zones and
 * favourites. number2tidArray splits a tid into its low four bytes, and byte 2 gives the floor and
 * drives the sort order. getDoorBellTid rewrites the low byte, or the second-lowest byte for tids
 * above BeaconUtils.maxUnsignedInt. Static helpers filter a list by the building in
 * AppPreferences, pick favourites by matching tids from the DataHandler user settings, and sort by
 * floor and name.
 */
package com.brilanex.mobile.myport.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import app.prefs.AppPreferences;

import beacon.BeaconUtils;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LockEntity extends DataEntity {
    public static String c_entryZoneAttribute = "entry";
    public static String c_exitZoneAttribute = "exit";
    public static String c_privateZoneAttribute = "private";

    public LockEntity(int siteId) {
        super(siteId);
    }

    public LockEntity(int siteId, JSONObject data) {
        super(siteId, data);
    }

    private long changeTidNumberClass(long tid, byte tidNumberClass) {
        // Clears the low 8 bits and ORs in the new byte. For example, 0x00340217 with 19 (0x13)
        // gives 0x00340213.
        return (tid & ~0xFFL) | tidNumberClass;
    }

    // Replaces byte 6 of the big-endian tid, i.e. bits 8..15
    private long changeTidNumberClassLongTid(long tid, byte tidNumberClass) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.putLong(tid);
        byte[] array = buffer.array();
        byte byteValue = tidNumberClass;
        array[6] = byteValue;
        // clear resets the position to 0 so that put overwrites from the start, and flip then sets
        // the limit for getLong.
        buffer.clear();
        buffer.put(array);
        buffer.flip();
        return buffer.getLong();
    }

    /**
     * Removes non-matching locks from the passed list in place and returns that same list. Walking
     * from the end keeps the indexes of unvisited elements valid while removing. When no building
     * is selected, the list comes back unchanged, and once one is selected, locks without a
     * buildingId are dropped.
     */
    public static ArrayList<LockEntity> filterSelectedBuilding(ArrayList<LockEntity> locksList, Context context) {
        ArrayList<LockEntity> filteredList = locksList;
        long selectedBuildingServerId = AppPreferences.getInstance(context).getSelectedBuilding();
        if (selectedBuildingServerId != c_entityNoId) {
            for (int i = filteredList.size() - 1; i >= 0; i--) {
                LockEntity lock = filteredList.get(i);
                if (lock.getBuildingId() != selectedBuildingServerId) {
                    filteredList.remove(i);
                }
            }

        }
        return filteredList;
    }

    public static ArrayList<LockEntity> getFavoriteLocks(int siteId) {
        ArrayList<LockEntity> result = new ArrayList<>();
        DataHandler dh = DataHandler.getInstance();

        JSONArray jsonFavoritesArray = dh.getUserSettings(siteId).getData().optJSONArray("locks");

        if (jsonFavoritesArray != null && jsonFavoritesArray.length() > 0) {
            try {
                // Each lock is checked against every favourite tid, so the result follows the
                // order of allLocks, and a tid listed twice adds its lock twice. Any exception,
                // such as a non-numeric entry, drops the partial list and leaves the result empty.
                ArrayList<DataEntity> allLocks = dh.getObjectsForKey(DataHandler.DATA_TYPE_LOCKS, siteId);
                ArrayList<LockEntity> favoriteLocks = new ArrayList<>();
                for (DataEntity data : allLocks) {
                    LockEntity lock = (LockEntity) data;
                    for (int lockIndex = 0; lockIndex < jsonFavoritesArray.length(); lockIndex++) {
                        long serverId = jsonFavoritesArray.getLong(lockIndex);
                        if (serverId == lock.getTid()) {
                            favoriteLocks.add(lock);
                        }
                    }
                }
                result = favoriteLocks;
            } catch (Exception e) {
            }
        }

        return result;
    }

    public static long getFloor(long tid) {
        long result = c_entityNoFloor;
        long[] parts = number2tidArray(tid);
        if (null != parts) {
            // For example, tid 0x00340205 splits to {5, 2, 52, 0}, so the floor is 52 - 50 = 2.
            result = parts[2] - 50;
        }
        return result;
    }

    public static long[] number2tidArray(long number) {
        long[] array = null;

        // A zero low byte makes the number count as unpacked, and null is returned. Only the low
        // 32 bits are read.
        long p0 = (number >> 0) & 0xFF;
        if (0 != p0) {
            long p1 = (number >> 8) & 0xFF;
            long p2 = (number >> 16) & 0xFF;
            long p3 = (number >> 24) & 0xFF;

            array = new long[]{p0, p1, p2, p3};
        }

        return array;
    }

    public static ArrayList<LockEntity> sort(ArrayList<LockEntity> locks) {
        if (locks == null) {
            return null;
        }
        // Sorts a copy. Locks with a packed tid come before those without. Among packed tids, a
        // higher byte 2 sorts first, and ties fall back to case-insensitive name order. A null
        // name on either side makes the pair compare equal.
        ArrayList<LockEntity> sortedList = new ArrayList<>(locks);
        final Comparator<LockEntity> comparator = (lock1, lock2) -> {
            long[] values1 = number2tidArray(lock1.getTid());
            long[] values2 = number2tidArray(lock2.getTid());
            if (values1 != null && values2 != null) {
                if (values1[2] < values2[2]) {
                    return 1;
                }
                if (values1[2] > values2[2]) {
                    return -1;
                }
            } else if (values1 != null) {
                return -1;
            } else if (values2 != null) {
                return 1;
            }

            final String lock1Name = lock1.getName();
            final String lock2Name = lock2.getName();
            if (lock1Name != null && lock2Name != null) {
                return lock1.getName().compareToIgnoreCase(lock2.getName());
            }

            return 0;
        };
        sortedList.sort(comparator);
        return sortedList;
    }

    public static List<LockEntity> sort(List<LockEntity> locks) {
        // The copy has the static type ArrayList, so the ArrayList overload is chosen and this
        // method does not call itself.
        return sort(new ArrayList<>(locks));
    }

    private byte tidNumberClass(long tid) {
        return (byte) (tid & 0xFF);
    }

    private byte tidNumberClassLongTid(long tid) {
        return (byte) ((tid >> 8) & 0xFF);
    }

    public int getBuildingId() {
        int result = c_entityNoId;
        try {
            JSONObject data = getData();
            result = data.optInt("buildingId", c_entityNoId);
        } catch (Exception e) {
        }
        return result;
    }

    public long getDoorBellTid() {
        long result = getTid();
        // Only a class byte of 23 is swapped for 19, and any other tid is returned unchanged. For
        // example, 0x00340217 becomes 0x00340213.
        if (BeaconUtils.maxUnsignedInt >= result) {
            if (tidNumberClass(result) == 23) {
                result = changeTidNumberClass(result, (byte) 19);
            }
        } else {
            if (tidNumberClassLongTid(result) == 23) {
                result = changeTidNumberClassLongTid(result, (byte) 19);
            }
        }
        return result;
    }

    public long getFloor() {
        long result = getTid();
        return getFloor(result);
    }

    @Override
    public String getName() {
        return super.getName(Application.getAppContext().getResources().getString(R.string.no_identifier));
    }

    public LockEntityZone grantAccessZone() {
        LockEntityZone zone = null;
        try {
            JSONObject data = getData();
            // getJSONObject throws when "grantAccessZone" is missing or not an object, so null is
            // returned in that case.
            zone = LockEntityZone.createWithDictionary(mSiteId, data.getJSONObject("grantAccessZone"));
        } catch (Exception e) {
        }

        return zone;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public boolean isEntryZone() {
        try {
            JSONObject data = getData();
            // A missing zone or attributes array makes getJSONObject or getJSONArray throw, and
            // the catch returns false. Attributes match only as whole strings.
            if (data.getJSONObject("zone").getJSONArray("attributes") != null) {
                JSONArray attributes = data.getJSONObject("zone").getJSONArray("attributes");
                for (int attributeCount = 0; attributeCount < attributes.length(); attributeCount++) {
                    if (attributes.getString(attributeCount).equals(c_entryZoneAttribute))
                        return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public boolean isExitZone() {
        try {
            JSONObject data = getData();
            if (data.getJSONObject("zone").getJSONArray("attributes") != null) {
                JSONArray attributes = data.getJSONObject("zone").getJSONArray("attributes");
                for (int attributeCount = 0; attributeCount < attributes.length(); attributeCount++) {
                    if (attributes.getString(attributeCount).equals(c_exitZoneAttribute))
                        return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public boolean isPrivateZone() {

        try {
            JSONObject data = getData();
            if (data.getJSONObject("zone").getJSONArray("attributes") != null) {
                JSONArray attributes = data.getJSONObject("zone").getJSONArray("attributes");
                for (int attributeCount = 0; attributeCount < attributes.length(); attributeCount++) {
                    if (attributes.getString(attributeCount).equals(c_privateZoneAttribute))
                        return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public boolean isValid() {
        boolean valid = false;
        try {
            JSONObject data = getData();
            // Requires a positive tid and a "grantAccessZone" that is present and not JSON null.
            // The zone's contents are not checked.
            valid = super.isValid() &&
                    0 < data.optLong("tid", -1) && !data.isNull("grantAccessZone");

        } catch (Exception e) {
        }
        return valid;
    }

    public LockEntityZone zone() {
        LockEntityZone zone = null;
        try {
            JSONObject data = getData();
            zone = LockEntityZone.createWithDictionary(mSiteId, data.getJSONObject("zone"));

        } catch (Exception e) {
        }
        return zone;
    }

    public static DiffUtil.ItemCallback<LockEntity> DIFF_UTILS = new DiffUtil.ItemCallback<LockEntity>() {
        @Override
        public boolean areContentsTheSame(@NonNull LockEntity item1, @NonNull LockEntity item2) {
            // Contents count as unchanged when the two hashCode values match, using the inherited
            // DataEntity hash.
            return item1.hashCode() == item2.hashCode();
        }

        @Override
        public boolean areItemsTheSame(@NonNull LockEntity item1, @NonNull LockEntity item2) {
            return item1 == item2;
        }
    };
}
