/*
 * Shows three door sort choices in a list, puts a checkmark on the one passed in through the
 * "selectedSort" extra, and when a row is tapped saves that choice under the "doorsort"
 * preference, records it in analytics and closes. onCreate builds the option list, and the inner
 * adapter reads that list both to draw the rows and to look up which option was tapped. The
 * adapter's click listener writes back to the activity's selectedSort field.
 */
package com.brilanex.mobile.myport.presentation.main.door;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

import java.util.ArrayList;
import java.util.List;

import app.prefs.AppPreferences;
import accessibility.AccessibilityUtils;
import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import ui.UiUtils;

/**
 * This activity shows doors sort choices as list
 */
public class ActivitySortDoors extends BaseActivity {
    public static final String TAG = "ActivitySortDoors";
    private Context activityContext;
    /**
     * Label text of the current choice. It stays null when the launch intent has no extras, and
     * then no row shows a checkmark.
     */
    private String selectedSort;
    /**
     * Localized labels in the fixed order name, building, most used. A label's index is its row
     * position, and getView stores that position as the row's view id.
     */
    private ArrayList<String> sortOptions;

    private void setupToolbar() {
        CustomToolbar toolbar = findViewById(R.id.ctDoorsSort);
        // The start icon only closes the screen and leaves the stored sort unchanged.
        toolbar.setOnStartIconClickListener(view -> onToolbarIconClick(view));
    }

    private void onToolbarIconClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_doorsort);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG);

        activityContext = this;

        setupToolbar();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            selectedSort = b.getString("selectedSort");
        }

        // Choices are compared and saved as these localized labels rather than as indexes, so a
        // row is checked only when the caller passes the same label text.
        sortOptions = new ArrayList<String>();
        sortOptions.add(getString(R.string.sort_by_name));
        sortOptions.add(getString(R.string.sort_by_building));
        sortOptions.add(getString(R.string.sort_by_mostused));

        ListView listView = findViewById(R.id.sort_list);
        SortOptionAdapter adapter = new SortOptionAdapter(activityContext, sortOptions);
        listView.setAdapter(adapter);
    }

    /**
     * Inner class to handle updating the sort selections in the ListView
     */
    public class SortOptionAdapter extends BaseAdapter {

        public List<String> items;

        public SortOptionAdapter(Context context, ArrayList<String> sortOptions) {
            // Keeps a reference to the activity's list instead of a copy, so items and sortOptions
            // hold the same entries by index.
            items = sortOptions;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // inflated item tells what the current choice is and updates as user chooses
            ConstraintLayout item = (convertView != null) ? (ConstraintLayout) convertView :
                    (ConstraintLayout) LayoutInflater.from(activityContext).inflate(R.layout.visitor_options_item, parent, false);
            // A recycled convertView may still hold another row's text, checkmark and delegate, so
            // every one of them is set again below.
            TextView category = item.findViewById(R.id.option_item_title);
            category.setTypeface(UiUtils.getTypeface(activityContext));
            category.setText(items.get(position));

            // For example, if selectedSort equals the building label, only position 1 is checked.
            // INVISIBLE keeps the checkmark's space so that all titles line up.
            boolean isSelected = sortOptions.get(position).equals(selectedSort);
            ImageView checkMark = item.findViewById(R.id.option_item_checkmark);
            checkMark.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            // The shared listener reads the tapped option back from this id. For example, tapping
            // row 2 gives id 2 and the most-used label.
            item.setId(position);
            item.setClickable(true);
            item.setFocusable(true);

            item.setOnClickListener(optionClickListener);

            // A new delegate is created on each bind so that its state follows the row's current
            // selection.
            item.setAccessibilityDelegate(new AccessibilityUtils.EnabledStateDelegate(isSelected));
            return item;
        }

        /**
         * One instance serves every row, and it tells rows apart only by their view id.
         */
        public final View.OnClickListener optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = v.getId();
                selectedSort = sortOptions.get(pos);
                AnalyticsTracker.trackFeatureProperty(Feature.SETTINGS, Feature.EventProperty.DOORS_SORTING, selectedSort);
                // The value is stored before finish(), and nothing is returned through the intent.
                AppPreferences.getInstance(activityContext).setString("doorsort", selectedSort);
                finish();
            }
        };
    }
}
