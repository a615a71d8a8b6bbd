package com.brilanex.mobile.myport.model;

import android.content.res.Resources;
import android.text.TextUtils;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * A trip between two floors, with an HH:mm window and weekdays stored as a digit string ("0" is
 * Monday, "6" is Sunday).
 */
public class ElevatorTravelEntity extends DataEntity {

    public ElevatorTravelEntity(int siteId, JSONObject data) {
        super(siteId, data);
    }

    /**
     * Defaults are 08:00 to 09:00 on every day. "from" and "to" stay unset, so isValid() is false
     * until both floors are set.
     */
    public ElevatorTravelEntity(int siteId) {
        super(siteId);
        try {
            setFromTime("08:00");
            setToTime("09:00");
            setDays("0123456");
        } catch (Exception e) { }
    }

    public boolean enabled() {
        boolean enabled = true;
        try {
            JSONObject data = getData();
            // A missing flag counts as enabled.
            enabled = data.optBoolean("enabled", true);
        } catch (Exception e) { }
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        try {
            JSONObject data = getData();
            data.put("enabled", enabled);
            mDataString = data.toString();
        } catch (Exception e) { }
    }

    /**
     * getter for start floor
     * @return floor
     */
    public FloorEntity getFrom() {
        return getFloorEntity("from");
    }

    /**
     * setter for start floor
     * @param newFloor floor
     */
    public void setFrom(FloorEntity newFloor) {
        setFloorEntity("from", newFloor);
    }

    /**
     * getter for end floor
     * @return floor
     */
    public FloorEntity getTo() {
        return getFloorEntity("to");
    }

    /**
     * setter for end floor
     * @param newFloor floor
     */
    public void setTo(FloorEntity newFloor) {
        setFloorEntity("to", newFloor);
    }

    /**
     * getter for start time
     * @return time
     */
    public String getFromTime() {
        String time = "";
        try {
            JSONObject data = getData();
            time = data.optString("fromTime", "");
        } catch (Exception e) { }
        return time;
    }

    /**
     *  Setter for start time in HH:mm format (without seconds)
     * @param time
     */
    public void setFromTime(String time) {
        try {
            JSONObject data = getData();
            data.put("fromTime", time);
            mDataString = data.toString();
        } catch (Exception e) { }
    }

    /**
     * 24-hour HH:mm in the default locale and time zone. Returns "" when formatting fails, e.g.
     * for a null date.
     */
    public static String Date2time(Date date) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            return formatter.format(date);
        } catch (Exception e) {}
        return "";
    }

    /**
     * Get from time as Date object
     * @return time
     */
    public Date getFromTimeDate() {
        return time2Date(getFromTime());
    }

    /**
     * Set from time as Date Object
     * @param fromTime date of from time
     */
    public void setFromTimeDate(Date fromTime) {
        setFromTime(Date2time(fromTime));
    }

    /**
     * Set to time as Date Object
     * @param toTime date of to time
     */
    public void setTimTimeDate(Date toTime) {
        setToTime(Date2time(toTime));
    }

    /**
     * The result holds only the time of day on the epoch date, in the default time zone. It is
     * null when the string does not parse, e.g. "".
     */
    public static Date time2Date(String time) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            return formatter.parse(time);
        } catch (Exception e) {}
        return null;
    }

    /**
     *  Getter for start time in local time format without seconds
     * @return local time format without seconds
     */
    public String getFromTimeLocalized() {
        // An empty or unparsable stored time gives "".
        return date2LocalizedTime(time2Date(getFromTime()));
    }

    /**
     *  Getter for end time in local time format without seconds
     * @return local time format without seconds
     */
    public String getToTimeLocalized() {
        return date2LocalizedTime(time2Date(getToTime()));
    }

    /**
     * Converts date to time in localized format
     * @param date - java Date
     * @return time as string in localized form (without date, without seconds)
     */
    public static String date2LocalizedTime(Date date) {
        if (date != null) {
            DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
            return df.format(date);
        }
        return "";
    }

    /**
     *  Getter for end time in HH:mm format (without seconds)
     * @return time without seconds
     */
    public String getToTime() {
        String time = "";
        try {
            JSONObject data = getData();
            time = data.optString("toTime", "");
        } catch (Exception e) { }
        return time;
    }

    /**
     * Setter for end time in HH:mm format (without seconds)
     * @param time
     */
    public void setToTime(String time) {
        try {
            JSONObject data = getData();
            data.put("toTime", time);
            mDataString = data.toString();
        } catch (Exception e) { }
    }

    public String getDays() {
        String days = "";
        try {
            JSONObject data = getData();
            days = data.optString("days", "");
        } catch (Exception e) { }
        return days;
    }

    public void setDays(String days) {
        try {
            JSONObject data = getData();
            data.put("days", days);
            mDataString = data.toString();
        } catch (Exception e) { }
    }

    public String getDaysDescription() {
        Resources resource = Application.getAppContext().getResources();
        String days = getDays();
        if (days.length() == 0)
            return resource.getString(R.string.none);

        new DateFormatSymbols().getWeekdays();
        DateFormatSymbols dfs = new DateFormatSymbols();
        // The array is indexed by Calendar constants starting at SUNDAY = 1, hence the reordering
        // to a Monday-first list.
        String weekdays[] = dfs.getShortWeekdays();

        // day "0" is Monday, day "6" is Sunday
        String weekdaysReordered[] = {weekdays[Calendar.MONDAY],
                weekdays[Calendar.TUESDAY],
                weekdays[Calendar.WEDNESDAY],
                weekdays[Calendar.THURSDAY],
                weekdays[Calendar.FRIDAY],
                weekdays[Calendar.SATURDAY],
                weekdays[Calendar.SUNDAY]
        };
        int size = weekdaysReordered.length;

        // Only the length is compared: any 7-character string shows the full range, e.g. "0123456"
        // gives "Mon - Sun". Otherwise days appear in weekday order, each once: "420" and "0024"
        // both give "Mon, Wed, Fri". Names come from the default locale.
        if (size == days.length())
            return weekdaysReordered[0] + " - " + weekdaysReordered[size-1];
        else {
            ArrayList<String> res = new ArrayList<>();
            for (int n = 0; n < size; n++) {
                if (days.contains(String.valueOf(n)))
                    res.add(weekdaysReordered[n]);
            }
            String result = TextUtils.join(", ", res);
            return result;
        }
    }

    private FloorEntity getFloorEntity(String nodeName) {
        try {
            JSONObject data = getData();
            // getJSONObject throws when the key is missing or not an object; that ends in the
            // catch and returns null.
            JSONObject floorJSON = data.getJSONObject(nodeName);
            if (floorJSON == null) { return null; }
            // The floor inherits this trip's site id. A floor without a floor number fails
            // isValid() and is not returned.
            FloorEntity ret = new FloorEntity(getSiteId(), floorJSON);
            if (!ret.isValid()) { return null; }
            return ret;
        }
        catch (Exception e) { }
        return null;
    }

    private void setFloorEntity(String nodeName, FloorEntity tc) {
        try {
            JSONObject data = getData();
            if (tc != null && tc.isValid()) {
                // Stores a parsed copy of the floor's JSON, so later changes to the FloorEntity do
                // not reach this trip.
                data.put(nodeName, tc.getData());
            } else {
                // Putting null removes the key, which makes isValid() false.
                data.put(nodeName, null);
            }
            mDataString = data.toString();
        }
        catch (Exception e) { }
    }

    @Override
    public boolean isValid() {
        boolean valid = false;
        try {
            JSONObject data = getData();
            // Both "from" and "to" must be present and non-null.
            valid = super.isValid() && !data.isNull("from") && !data.isNull("to");
        } catch (Exception e) { }
        return valid;
    }
}
