/*
 * Lets the user pick one destination zone, or several additional locations, from a list and
 * returns the choice to the calling activity. onCreate reads the zone list and the current
 * selection from the intent. buildItems filters and sorts the zones into a flat list of JSON rows,
 * and LocationAdapter draws those rows and handles taps. Each item row stores only a section tag
 * and an index into privateZones, publicZones or zones, so those lists and hasSections must stay
 * as buildItems left them while the adapter is in use. In single mode a tap returns the zone at
 * once; in multi mode taps toggle ids and the Done menu item returns them.
 */
package com.brilanex.mobile.myport.presentation.main.visitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.ZoneEntity;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import accessibility.AccessibilityUtils;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import androidx.core.content.ContextCompat;

import ui.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import logging.AppLog;

public class LocationActivity extends BaseActivity {

    public static final String TAG = LocationActivity.class.getSimpleName();

    /**
     * Intent keys shared with callers: LIST_DATA_KEY, SELECTED_GROUP_ID_KEY and
     * SELECTED_LOCATIONS_KEY are read in onCreate, and LOCATION_OBJ_KEY and LOCATION_LIST_KEY
     * carry the result back.
     */
    public static String LOCATION_OBJ_KEY = "locationObj";
    public static String LOCATION_LIST_KEY = "locationList";
    public static String LIST_DATA_KEY = "listdata";
    public static String SELECTED_GROUP_ID_KEY = "selectedGroupServerId";
    public static String SELECTED_LOCATIONS_KEY = "selectedLocations";
    public static String ALLOW_MULTIPLE_LOCATIONS_KEY = "allowMultipleLocations";

    /**
     * Sorted in place by floor in buildItems; when there are no sections, an item row's "pos" is
     * an index into this list.
     */
    private ArrayList<ZoneEntity> zones;
    private ZoneEntity selectedZone;
    /**
     * Zone tids; a non-null value in the extras is what turns on multi-select, and clicks add and
     * remove entries in place before the list is returned as the result.
     */
    private ArrayList<Long> selectedLocations;

    /**
     * Filled by buildItems with valid, accessible zones only, in floor order; an item row's "pos"
     * indexes these lists when hasSections is true.
     */
    private ArrayList<ZoneEntity> privateZones;
    private ArrayList<ZoneEntity> publicZones;
    /**
     * Rows shown by the adapter: a header row holds "type" and "text", and an item row holds
     * "type", "pos" and "subType".
     */
    private ArrayList<JSONObject> items;
    private LocationAdapter adapter;
    private Context context;
    /**
     * True only when both privateZones and publicZones are non-empty; it decides which list an
     * item's "pos" refers to.
     */
    private boolean hasSections;
    private boolean multiSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_activity);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_2, TAG);
        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            zones = (ArrayList<ZoneEntity>) extras.getSerializable(LIST_DATA_KEY);
            selectedZone = (ZoneEntity) extras.getSerializable(SELECTED_GROUP_ID_KEY);
            selectedLocations = (ArrayList<Long>) extras.getSerializable(SELECTED_LOCATIONS_KEY);
            // A selected-locations list means multi-select; the zone already chosen as the
            // destination is then dropped from the list, so it is not offered again as an
            // additional location.
            if (selectedLocations != null) {
                multiSelect = true;
                removeZone(zones, selectedZone);
            }
        }
        // Runs after the extras are read because the toolbar title depends on multiSelect.
        setupToolbar();

        ListView optionListLv = (ListView) findViewById(R.id.option_list);

        // Must run before the adapter is built, since the adapter keeps a reference to the items
        // list; it expects zones to have arrived under LIST_DATA_KEY.
        buildItems();
        adapter = new LocationAdapter(items);
        optionListLv.setAdapter(adapter);
    }

    /**
     * Builds the rows in three steps: sort, split, then emit. Collections.sort is stable, so zones
     * on the same floor keep their incoming order, and because the sort happens before the split,
     * both sections come out in floor order too.
     */
    private void buildItems() {
        // sort zones by floor
        Collections.sort(zones, new Comparator<ZoneEntity>() {
            @Override
            public int compare(ZoneEntity o1, ZoneEntity o2) {
                return Long.compare(o1.getFloor(), o2.getFloor());
            }
        });

        privateZones = new ArrayList<>();
        publicZones = new ArrayList<>();
        items = new ArrayList<>();

        // Zones that are invalid or lack access go into neither section, so they never appear in
        // the list.
        for (int i = 0; i < zones.size(); i++) {
            ZoneEntity zone = zones.get(i);
            if (zone.isValid() && zone.hasAccess()) {
                if (zone.isPrivateZone()) {
                    privateZones.add(zone);
                } else {
                    publicZones.add(zone);
                }
            }
        }
        // JSONObject.put throws a checked JSONException; if one occurs it is logged and items
        // stays partly built.
        try {
            // with both private and public zones, show them in two sections with headers
            if (privateZones.size() > 0 && publicZones.size() > 0) {
                hasSections = true;

                JSONObject headerItem = new JSONObject();
                headerItem.put("type", "header");
                headerItem.put("text", getString(R.string.private_locations));
                items.add(headerItem);

                for (int i = 0; i < privateZones.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("type", "item");
                    // Here "pos" is the index within privateZones, not within zones.
                    item.put("pos", i);
                    item.put("subType", "private");
                    items.add(item);
                }
                headerItem = new JSONObject();
                headerItem.put("type", "header");
                headerItem.put("text", getString(R.string.public_locations));
                items.add(headerItem);

                for (int i = 0; i < publicZones.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("type", "item");
                    item.put("pos", i);
                    item.put("subType", "public");
                    items.add(item);
                }
            } else {
                hasSections = false;
                for (int i = 0; i < zones.size(); i++) {
                    if (!zones.get(i).isValid() || !zones.get(i).hasAccess()) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("type", "item");
                    // "pos" is the index in the full sorted zones list, so skipped zones leave
                    // gaps. For example, with sorted zones [B (no access), A], only one row is
                    // added, and its pos is 1.
                    item.put("pos", i);
                    item.put("subType", "all");
                    items.add(item);
                }
            }
        } catch (Exception e) {
            AppLog.logError(TAG, e);
        }
    }

    /**
     * Sets up the toolbar: the title reads "additional locations" in multi-select and
     * "destination" otherwise, and the up arrow is tinted to the primary text colour.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(multiSelect ? getString(R.string.additional_locations) : getString(R.string.destination));
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Scroll flags of 0 keep the toolbar fixed instead of letting it scroll away with the
        // list.
        layoutParams.setScrollFlags(0);
        toolbar.setLayoutParams(layoutParams);
        Drawable drawable = ContextCompat.getDrawable(this, 2131230923);

        // The up arrow is tinted and applied only when both the drawable and the action bar are
        // present.
        if (drawable != null && ab != null) {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
            ab.setHomeAsUpIndicator(drawable);
        }
        // Raises the app bar so it is drawn above the list.
        findViewById(R.id.appbar).bringToFront();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation sets no result, so the caller gets the platform default of
                // RESULT_CANCELED with no data.
                onBackPressed();
            }
        });
    }

    /**
     * Adapter over the JSON rows; it reads the outer activity's zone lists, selection state and
     * context to draw and handle each row.
     */
    public class LocationAdapter extends BaseAdapter {
        public List<JSONObject> items;

        public LocationAdapter(ArrayList<JSONObject> list) {
            this.items = list;
        }

        @Override
        public JSONObject getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Headers use view type 0 and items use type 1, so ListView only hands back a recycled
            // convertView of the matching layout; getView relies on this when it reuses
            // convertView without checking its type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return "header".equals(items.get(position).optString("type")) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConstraintLayout layout = null;
            try {
                JSONObject item = items.get(position);
                // getString throws if "type" is missing; the catch below then logs the error and
                // the method returns null.
                boolean header = item.getString("type").equals("header");
                if (convertView == null) {
                    if (header) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.visitor_options_header_item, parent, false);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.visitor_options_item, parent, false);
                    }
                }
                layout = (ConstraintLayout) convertView;
                if (header) {
                    TextView title = layout.findViewById(R.id.textView);
                    title.setTypeface(UiUtils.getTypeface(context));
                    title.setText(item.getString("text"));
                } else {
                    ZoneEntity zone;
                    // Resolves the row's zone the same way clickListener does; the two lookups
                    // must be kept in step.
                    if (hasSections) {
                        if (item.getString("subType").equals("private")) {
                            zone = privateZones.get(item.getInt("pos"));
                        } else {
                            zone = publicZones.get(item.getInt("pos"));
                        }
                    } else {
                        zone = zones.get(item.getInt("pos"));
                    }
                    TextView title = layout.findViewById(R.id.option_item_title);
                    title.setTypeface(UiUtils.getTypeface(context));
                    title.setText(zone.getName());

                    boolean checked = false;
                    ImageView checkmark = layout.findViewById(R.id.option_item_checkmark);
                    // Multi mode checks the tid against the id list, and single mode checks it
                    // against the one selected zone. INVISIBLE keeps the checkmark's space, so
                    // titles line up whether or not a row is checked.
                    if (multiSelect) {
                        if (selectedLocations != null && selectedLocations.contains(zone.getTid())) {
                            checked = true;
                        }
                    } else {
                        if (selectedZone != null && selectedZone.getTid() == zone.getTid()) {
                            checked = true;
                        }
                    }
                    checkmark.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                    layout.setAccessibilityDelegate(new AccessibilityUtils.EnabledStateDelegate(checked));

                    // The view id is set to the row position, and clickListener reads it back with
                    // v.getId() to find the row. It is reassigned on every bind, so recycled views
                    // stay correct.
                    layout.setId(position);
                    layout.setClickable(true);
                    layout.setFocusable(true);
                    layout.setOnClickListener(clickListener);
                }
            } catch (Exception e) {
                AppLog.logError(TAG, e);
            }
            // Null if an exception happened before layout was assigned.
            return layout;
        }

        /**
         * Item click handler.
         */
        public final View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // v.getId() is the row position stored in getView.
                    JSONObject item = items.get(v.getId());
                    ZoneEntity zone;
                    if (hasSections) {
                        if (item.getString("subType").equals("private")) {
                            zone = privateZones.get(item.getInt("pos"));
                        } else {
                            zone = publicZones.get(item.getInt("pos"));
                        }
                    } else {
                        zone = zones.get(item.getInt("pos"));
                    }

                    if (multiSelect) {
                        // Toggles the tid, then notifyDataSetChanged rebinds the rows so the
                        // checkmarks follow the change.
                        if (selectedLocations.contains(zone.getTid())) {
                            selectedLocations.remove(zone.getTid());
                        } else {
                            selectedLocations.add(zone.getTid());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // Single mode: return the tapped zone under LOCATION_OBJ_KEY and close.
                        Intent intent = new Intent();

                        // Adding values to bundle
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(LOCATION_OBJ_KEY, zone);

                        // Adding bundle to intent
                        intent.putExtras(bundle);

                        // Setting result and finish
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    AppLog.logError(TAG, e);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released here; getView uses context for inflating views and for typefaces.
        context = null;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem doneBtn = menu.findItem(R.id.action_done);
        // The Done item is shown only in multi-select.
        doneBtn.setVisible(multiSelect);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.visitor_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item that reaches this method returns selectedLocations under
        // LOCATION_LIST_KEY with RESULT_OK and closes the screen. In single mode that list is
        // null.
        Intent intent = new Intent();

        // Adding values to bundle
        Bundle bundle = new Bundle();
        bundle.putSerializable(LOCATION_LIST_KEY, selectedLocations);

        // Adding bundle to intent
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes every entry whose tid equals zone's, through the iterator so that removal during the
     * loop does not throw ConcurrentModificationException. It does nothing if zone or list is
     * null.
     */
    private void removeZone(ArrayList<ZoneEntity> list, ZoneEntity zone) {
        if (zone != null) {
            if (list != null) {
                Iterator<ZoneEntity> iterator = list.iterator();
                while (iterator.hasNext()) {
                    ZoneEntity z = iterator.next();
                    if (z.getTid() == zone.getTid()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When animations are off, passing 0, 0 skips the transition animation on leaving.
        if (UiUtils.isAnimationDisabled(this)) {
            overridePendingTransition(0, 0);
        }
    }
}
