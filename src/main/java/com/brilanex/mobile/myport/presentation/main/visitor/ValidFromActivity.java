/*
 * Lets the user edit one date-and-time value, either a start or an end, chosen by the "type"
 * extra, and hands the edited value back to the caller as an activity result. onCreate reads the
 * extras, fills in missing dates and wires the rows to date and time picker dialogs. The picker
 * callbacks modify the chosen date and check it against a maximum span in days from the other
 * date. A change is kept only if that check passes, and is then shown in device time and, when a
 * time zone id was supplied, in that zone's time. Tapping "Now" or the menu item finishes with
 * RESULT_OK.
 */
package com.brilanex.mobile.myport.presentation.main.visitor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.toast.ToastHelper;
import ui.UiUtils;

public class ValidFromActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ValidFromActivity.class.getSimpleName();
    /**
     * The values of EXTRA_VALID_FROM and EXTRA_VALID_TO double as the two values of the "type"
     * extra; every branch on type compares it against them.
     */
    public static String EXTRA_TYPE = "type";
    public static String EXTRA_VALID_FROM = "validFrom";
    public static String EXTRA_VALID_FROM_NOW = "validFromNow";
    public static String EXTRA_VALID_TO = "validTo";
    public static String EXTRA_TIMEZONE = "timezone";
    public static String EXTRA_TICKET_MAX_DURATION = "ticketMaxDuration";
    private Context context;
    private String type;
    private Date validFromDate;
    private Date validToDate;
    private String timeZoneId;
    /**
     * Maximum allowed span in days between the start and end dates; 0, which Bundle.getInt returns
     * when the extra is absent, turns the check in validateDate off.
     */
    private int maxDuration;
    //opens the date popup picker.
    public final View.OnClickListener deviceDateClickListener =
            new View.OnClickListener() {
                public void onClick(View v) {
                    // Any type other than EXTRA_VALID_FROM edits validToDate, so the dialog opens
                    // on that date.
                    Date date = type.equals(EXTRA_VALID_FROM) ? validFromDate : validToDate;
                    try {
                        GregorianCalendar mydate = new GregorianCalendar();
                        mydate.setTime(date);
                        DatePickerDialog popPickDate = new DatePickerDialog(
                                context,
                                dateSetListener,
                                mydate.get(Calendar.YEAR),
                                mydate.get(Calendar.MONTH),
                                mydate.get(Calendar.DAY_OF_MONTH));
                        // AlertDialog buttons exist only after show(), so the accent colour must
                        // be applied after this call, not before.
                        popPickDate.show();
                        popPickDate.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                                .setTextColor(getResources().getColor(R.color.accent));
                        popPickDate.getButton(DatePickerDialog.BUTTON_POSITIVE)
                                .setTextColor(getResources().getColor(R.color.accent));
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage());
                    }
                }
            };
    //opens the time popup picker.
    public final View.OnClickListener deviceTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Seeds the picker with the hour and minute of the date being edited, in 24-hour mode.
            Date date = type.equals(EXTRA_VALID_FROM) ? validFromDate : validToDate;
            try {
                GregorianCalendar mydate = new GregorianCalendar();
                mydate.setTime(date);
                TimePickerDialog popPickDate = new TimePickerDialog(
                        context,
                        timeSetListener,
                        mydate.get(Calendar.HOUR_OF_DAY),
                        mydate.get(Calendar.MINUTE),
                        true);
                popPickDate.show();
                // The DatePickerDialog button constants are the shared DialogInterface ones, so
                // they also address this time dialog's buttons.
                popPickDate.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.accent));
                popPickDate.getButton(DatePickerDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.accent));
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
        }
    };
    private TextView deviceDateView;
    private TextView deviceTimeView;
    private TextView siteTimeView;
    //user has selected the date using popup
    private final DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Builds the candidate on a copy of the current value, so a rejected pick leaves
                // the stored date untouched.
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Date date = type.equals(EXTRA_VALID_FROM) ? validFromDate : validToDate;
                    GregorianCalendar mydate = new GregorianCalendar();
                    mydate.setTime(date);
                    // set(year, month, day) replaces only the date fields, keeping the hour and
                    // minute; for example 14:30 on Mar 3 picked as Mar 5 becomes 14:30 on Mar 5.
                    mydate.set(year, monthOfYear, dayOfMonth);
                    String validateDate = validateDate(mydate.getTime());
                    if (validateDate == null) {
                        //keep time as it is but modified date
                        if (type.equals(EXTRA_VALID_FROM)) {
                            validFromDate = mydate.getTime();
                        } else if (type.equals(EXTRA_VALID_TO)) {
                            validToDate = mydate.getTime();
                        }
                        updateDeviceDateTime();
                    } else {
                        ToastHelper.showToastTextOnMain(context, validateDate, Toast.LENGTH_LONG);
                    }
                    // Runs whether or not the pick was accepted; on rejection it redraws the
                    // unchanged date.
                    updateSiteTime();
                }
            };

    private final TimePickerDialog.OnTimeSetListener timeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    Date date = type.equals(EXTRA_VALID_FROM) ? validFromDate : validToDate;
                    GregorianCalendar mydate = new GregorianCalendar();
                    mydate.setTime(date);
                    mydate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mydate.set(Calendar.MINUTE, minute);
                    // Seconds are zeroed so the stored value matches the hour and minute shown;
                    // the date part is left as it was.
                    mydate.set(Calendar.SECOND, 0);
                    String validateDate = validateDate(mydate.getTime());
                    if (validateDate == null) {
                        if (type.equals(EXTRA_VALID_FROM)) {
                            validFromDate = mydate.getTime();
                        } else if (type.equals(EXTRA_VALID_TO)) {
                            validToDate = mydate.getTime();
                        }
                        updateDeviceDateTime();
                    } else {
                        ToastHelper.showToastTextOnMain(context, validateDate, Toast.LENGTH_LONG);
                    }
                    updateSiteTime();
                }
            };

    /**
     * Fallback end when none is supplied: one hour after the start, e.g. 09:15 becomes 10:15, with
     * Calendar rolling past midnight or month end.
     */
    private Date defaultValidTo(Date validFrom) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(validFrom);
        cal.add(Calendar.HOUR, 1);
        return cal.getTime();
    }

    /**
     * True when endDate lies strictly after startDate plus maxDurationInDays calendar days; an end
     * exactly at the limit passes. Example: start Jan 30 10:00 with 3 days gives a limit of Feb 2
     * 10:00, so Feb 2 10:01 exceeds it.
     */
    private boolean exceedsMaxDuration(Date startDate, Date endDate, int maxDurationInDays) {
        GregorianCalendar mydate = new GregorianCalendar();
        mydate.setTime(startDate);
        mydate.add(Calendar.DAY_OF_YEAR, maxDurationInDays);
        return endDate.after(mydate.getTime());
    }

    /**
     * Only the edited date goes into the result, under its own extra key, so the caller reads the
     * key matching the type it sent.
     */
    private void returnResult() {
        Intent intent = new Intent();
        if (type.equals(EXTRA_VALID_FROM)) {
            intent.putExtra(EXTRA_VALID_FROM, validFromDate);
        } else if (type.equals(EXTRA_VALID_TO)) {
            intent.putExtra(EXTRA_VALID_TO, validToDate);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Updates the device date and time.
     */
    private void updateDeviceDateTime() {
        // Both formatters are pinned to the device's default zone, unlike updateSiteTime, which
        // formats the same instant in the site's zone.
        SimpleDateFormat deviceDateFormatter = new SimpleDateFormat(UiUtils.DATE_FORMAT);
        deviceDateFormatter.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat deviceTimeFormatter = new SimpleDateFormat(UiUtils.TIME_FORMAT);
        deviceTimeFormatter.setTimeZone(TimeZone.getDefault());
        deviceDateView.setText(deviceDateFormatter.format(type.equals(EXTRA_VALID_FROM) ?
                validFromDate : validToDate));
        deviceTimeView.setText(deviceTimeFormatter.format(type.equals(EXTRA_VALID_FROM) ?
                validFromDate : validToDate));
    }

    /**
     * Shows or hides the phone time and site time rows. (The phone time label and row are
     * gone when hidden, the site time label and row are invisible.)
     *
     * @param visibility to make the headers/entries visible or not.
     */
    private void setTimeRowsVisible(boolean visibility) {
        findViewById(R.id.phoneTimeLabel).setVisibility(visibility ? View.VISIBLE : View.GONE);
        findViewById(R.id.phone_layout).setVisibility(visibility ? View.VISIBLE : View.GONE);
        findViewById(R.id.siteTimeLabel).setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.site_layout).setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * siteTimeView stays null unless onCreate received a time zone id, so without one this method
     * does nothing.
     */
    private void updateSiteTime() {
        if (siteTimeView != null && siteTimeView.getVisibility() == View.VISIBLE) {
            Calendar cal = Calendar.getInstance();
            if (type.equals(EXTRA_VALID_FROM)) {
                cal.setTime(validFromDate);
            } else if (type.equals(EXTRA_VALID_TO)) {
                cal.setTime(validToDate);
            }
            // An id TimeZone cannot resolve yields GMT rather than an error.
            TimeZone szone = TimeZone.getTimeZone(timeZoneId);
            SimpleDateFormat dateFormatter = new SimpleDateFormat(UiUtils.DATE_FORMAT);
            dateFormatter.setTimeZone(szone);
            SimpleDateFormat timeFormatter = new SimpleDateFormat(UiUtils.TIME_FORMAT);
            timeFormatter.setTimeZone(szone);
            siteTimeView.setText(dateFormatter.format(cal.getTime())
                    + " " + timeFormatter.format(cal.getTime()));
        }
    }

    /**
     * check if validfrom/to exceeds max validity
     *
     * @return if validfrom/to exceeds max validity, return message to show
     */
    private String validateDate(Date dateToCheck) {
        // The candidate replaces whichever end is being edited and is measured against the other,
        // stored end.
        boolean ret = false;
        if (type.equals(EXTRA_VALID_FROM)) {
            ret = exceedsMaxDuration(dateToCheck, validToDate, maxDuration);
        } else if (type.equals(EXTRA_VALID_TO)) {
            ret = exceedsMaxDuration(validFromDate, dateToCheck, maxDuration);
        }
        // With maxDuration 0 the span check can still come back true, but no message is returned,
        // so every date passes. With 7, a 7-day-and-1-minute span yields the warning with "#"
        // replaced by "7".
        if (maxDuration > 0 && ret) {
            return getString(R.string.validity_exceeded_warning).replace("#",
                    String.valueOf(maxDuration));
        }
        return null;
    }

    /**
     * Only valid_now_btn is registered with this listener, and it is shown only when editing the
     * start date.
     */
    @Override
    public void onClick(View view) {
        if (type.equals(EXTRA_VALID_FROM)) {
            if (view.getTag() != null && view.getTag().equals("NOW")) {
                //if user clicks on the "Now" button then pass on a flag
                Intent intent = new Intent();
                // The "Now" tap returns a flag instead of a Date, so the caller decides what the
                // current time is when it handles the result.
                intent.putExtra(EXTRA_VALID_FROM_NOW, true);
                setResult(RESULT_OK, intent);
                finish();
                return;
            } else {
                // Start-mode clicks from a view without the "NOW" tag store the current time and
                // return it as an ordinary date.
                validFromDate = new Date();
            }
        } else if (type.equals(EXTRA_VALID_TO)) {
            // In end mode the current time is returned without going through validateDate.
            validToDate = new Date();
        }
        returnResult();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.valid_from_activity);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3, TAG);
        context = this;
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this,
                R.color.textPrimary));
        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags keeps the toolbar fixed instead of scrolling away with the
        // content.
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        // navigation icon of the toolbar
        final Drawable navigationIcon = ContextCompat.getDrawable(this,
                2131230923);
        navigationIcon.setColorFilter(ContextCompat.getColor(this,
                R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(navigationIcon);
        // Raises the app bar above its siblings so the rest of the layout cannot draw over it.
        findViewById(R.id.appbar).bringToFront();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without extras the fields stay at their defaults, and type must be set before the title
        // lookup below.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            type = b.getString(EXTRA_TYPE);
            // A missing start becomes the current time, and a missing end becomes one hour after
            // that start, so both dates are always set when extras exist.
            validFromDate = b.getSerializable(EXTRA_VALID_FROM) == null ? new Date() : (Date) b.getSerializable(EXTRA_VALID_FROM);
            validToDate = b.getSerializable(EXTRA_VALID_TO) == null ? defaultValidTo(validFromDate) : (Date) b.getSerializable(EXTRA_VALID_TO);
            timeZoneId = b.getString(EXTRA_TIMEZONE);
            maxDuration = b.getInt(EXTRA_TICKET_MAX_DURATION);
        }
        actionBar.setTitle(type.equals(EXTRA_VALID_FROM) ?
                        getString(R.string.ticket_valid_from) : getString(R.string.ticket_valid_to_title));
        Button valid_now_btn = findViewById(R.id.valid_now_btn);
        valid_now_btn.setOnClickListener(this);
        valid_now_btn.setTag("NOW");
        // INVISIBLE rather than GONE keeps the button's space in the layout in end mode.
        valid_now_btn.setVisibility(type.equals(EXTRA_VALID_FROM) ? View.VISIBLE : View.INVISIBLE);
        // Date row of the device time
        deviceDateView = findViewById(R.id.device_date_value);
        findViewById(R.id.device_date_layout).setOnClickListener(deviceDateClickListener);
        // Time row of the device time
        deviceTimeView = findViewById(R.id.device_time_value);
        findViewById(R.id.device_time_layout).setOnClickListener(deviceTimeClickListener);
        // Show the selected date and time in device time
        updateDeviceDateTime();
        //show the time and date of the site when its time zone is known
        if (timeZoneId != null) {
            TextView timeText = findViewById(R.id.phone_time_title);
            TextView siteText = findViewById(R.id.site_time_title);
            siteTimeView = findViewById(R.id.site_time_value);
            timeText.setText(TimeZone.getDefault().getDisplayName());
            siteText.setText(timeZoneId);
            timeText.setTypeface(UiUtils.getTypeface(context));
            siteText.setTypeface(UiUtils.getTypeface(context));
            siteTimeView.setTypeface(UiUtils.getTypeface(context));
            // Rows are made visible before updateSiteTime, which fills siteTimeView only while
            // that view is visible.
            setTimeRowsVisible(true);
            updateSiteTime();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the activity reference held for the dialogs and toasts once the activity is
        // destroyed.
        context = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu selection routed here returns the current value and finishes; the toolbar's up
        // arrow has its own listener that calls onBackPressed.
        returnResult();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (UiUtils.isAnimationDisabled(this)) {
            // Passing zero for both animations suppresses the transition when the system has
            // animations turned off.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The title is set here on each menu preparation rather than taken from the inflated menu
        // resource.
        MenuItem item = menu.findItem(R.id.action_done);
        item.setTitle(R.string.done);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
