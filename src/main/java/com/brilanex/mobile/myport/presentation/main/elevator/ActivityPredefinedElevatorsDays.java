/*
 * Lets the user pick weekdays for a predefined travel and returns them as a string of row-position
 * digits. The current selection comes in as the "select-days" extra; each row shows a check mark
 * when its position digit occurs in selectedDays, and a tap adds or removes that digit and rebinds
 * the list. The done action returns the string with result code 2 and "type" 3 and then finishes.
 * Rows run Monday to Sunday, so position 0 is Monday and 6 is Sunday.
 */
package com.brilanex.mobile.myport.presentation.main.elevator;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import com.google.android.material.appbar.AppBarLayout;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

import accessibility.AccessibilityUtils;
import ui.UiUtils;

/**
 * Predefined elevatorSettings days activity
 */
public class ActivityPredefinedElevatorsDays extends BaseActivity {


    private static final String TAG = ActivityPredefinedElevatorsDays.class.getSimpleName();
    /**
     * Holds one digit per selected row, in the order they were tapped, e.g. "20" after tapping
     * Wednesday and then Monday; its starting value comes only from the "select-days" extra.
     */
    private String selectedDays;
    private Context context;
    private DaysAdapter adapter;

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elevator_settings_predefined_days_list);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG);

        context = this;

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.select_days));
        toolbar.setTitleTextColor(getResources().getColor(R.color.textPrimary));
        AppBarLayout.LayoutParams par = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        par.setScrollFlags(0);
        toolbar.setLayoutParams(par);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_arrow_back_24dp);
        drawable.setColorFilter(getResources().getColor(R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        findViewById(R.id.appbar).bringToFront();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Check for parameters
        Bundle extras = getIntent().getExtras();
        if ((extras != null) && (extras.containsKey("select-days"))) {
            selectedDays = extras.getString("select-days");
        }

        // DateFormatSymbols.getWeekdays is indexed by Calendar day constants, with index 0 empty,
        // 1 Sunday and 2 to 7 Monday to Saturday, so taking 2 to 7 and then 1 gives a Monday-first
        // list in the default locale.
        String[] weekdays = new DateFormatSymbols().getWeekdays();
        ArrayList<String> days = new ArrayList<String>();
        days.add(weekdays[2]);
        days.add(weekdays[3]);
        days.add(weekdays[4]);
        days.add(weekdays[5]);
        days.add(weekdays[6]);
        days.add(weekdays[7]);
        days.add(weekdays[1]);

        ListView list = (ListView) findViewById(R.id.days_list);
        list.setBackgroundColor(getResources().getColor(R.color.backgroundPrimary));
        adapter = new DaysAdapter(days);
        list.setAdapter(adapter);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.visitor_menu, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("select-days", selectedDays);
            returnIntent.putExtra("type", 3);

            // Result code 2 is not RESULT_OK, so the caller has to test for 2 to read
            // "select-days".
            setResult(2, returnIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onResume() {
        super.onResume();
        refreshList();
    }

    public class DaysAdapter extends BaseAdapter {

        public ArrayList<String> labels;

        /**
         * Constructor
         *
         * @param labels mandatory list of day labels
         */
        public DaysAdapter(ArrayList<String> labels) {
            this.labels = labels;
        }

        @Override public int getCount() {
            return labels.size();
        }

        @Override public Object getItem(int position) {
            return labels.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row view is reused as is; only its text, check mark, id, listener and
         * accessibility state are reset.
         */
        @Override public View getView(int position, View currentView, ViewGroup parent) {
            // Inflate the view if it does not exist
            RelativeLayout layout = (RelativeLayout) ((currentView == null)
                ? LayoutInflater.from(context).inflate(R.layout.listitem_predefined_days, parent, false)
                : currentView);

            TextView title = layout.findViewById(R.id.day_item_title);
            title.setText(labels.get(position));
            title.setTypeface(UiUtils.getTypeface(context));

            ImageView checkmark = layout.findViewById(R.id.day_item_checkmark);
            // Positions 0 to 6 are single digits, so a plain substring test cannot mix up days,
            // e.g. "35" marks Thursday and Saturday.
            checkmark.setVisibility(selectedDays.contains("" + position) ? View.VISIBLE : View.INVISIBLE);

            // Set the identifier and the click listeners on the button
            layout.setId(position);
            layout.setClickable(true);
            layout.setFocusable(true);
            layout.setOnClickListener(dayClickListener);

            // Passes the checked state to the accessibility delegate so it matches what the check
            // mark shows.
            layout.setAccessibilityDelegate(new AccessibilityUtils.EnabledStateDelegate(checkmark.getVisibility() == View.VISIBLE));

            return layout;
        }

        // Click listeners for the days
        public final View.OnClickListener dayClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {


                int day = v.getId();
                // Toggles the tapped day: replace drops its digit, e.g. tapping Wednesday (2) in
                // "024" gives "04", and an unselected day is appended, e.g. tapping Sunday then
                // gives "046".
                if (selectedDays.contains("" + v.getId())) {
                    selectedDays = selectedDays.replace("" + v.getId(), "");
                } else {
                    selectedDays = selectedDays + v.getId();
                }
                // Rebinds the rows so the check marks and accessibility states follow the new
                // string.
                refreshList();
            }
        };
    }
}
