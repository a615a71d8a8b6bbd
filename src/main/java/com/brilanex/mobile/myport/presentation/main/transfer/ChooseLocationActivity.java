/*
 * Lets the user pick one location from a list of LockEntity objects passed in the intent and
 * returns its tid to the caller. buildOptions sorts the locations into entry, exit, private and
 * public zone lists. It describes each visible row as a small JSONObject, either a header with
 * text or an item with a subType and a position. LocationAdapter turns those row descriptions back
 * into entities, both to draw the rows and to handle taps. A tap sets RESULT_OK with the location
 * id and select type and closes the screen. For the "to" direction it first stores the choice as
 * the last used seamless transfer. The toolbar title reads "transfer from" or "transfer to"
 * depending on the direction extra.
 */
package com.brilanex.mobile.myport.presentation.main.transfer;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import accessibility.AccessibilityUtils;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import com.google.android.material.appbar.AppBarLayout;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.SeamlessTransferTargetEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import androidx.core.content.ContextCompat;

import ui.UiUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChooseLocationActivity extends BaseActivity {
    private static final String TAG = ChooseLocationActivity.class.getSimpleName();

    /**
     * Intent extra keys. EXTRA_LOCATION_ID and EXTRA_SELECT_TYPE are written into the result
     * intent. EXTRA_SELECT_TYPE, EXTRA_LIST_DATA, EXTRA_SELECTED_GROUP_SERVER_ID and EXTRA_FROM_TO
     * are read from the launching intent.
     */
    public static String EXTRA_LOCATION_ID = "locationId";
    public static String EXTRA_LIST_DATA = "listdata";
    public static String EXTRA_SELECTED_GROUP_SERVER_ID = "selectedGroupServerId";
    public static String EXTRA_FROM_TO = "from-to";
    public static String EXTRA_SELECT_TYPE = "select-type";

    /**
     * Compared with fromTo. FROM_DIRECTION selects the "from" title, and any other value selects
     * "to".
     */
    public static int FROM_DIRECTION = 0;

    /**
     * Equals the default that onCreate uses for EXTRA_SELECT_TYPE; the value is passed back to the
     * caller unchanged.
     */
    public static int SELECT_TYPE_SINGLE = 1;

    /**
     * Only this direction makes a tap store the chosen location as the last used seamless
     * transfer.
     */
    public static int TO_DIRECTION = 2;

    /**
     * subType tags stored in item rows; each one names the list that the row's "pos" indexes, and
     * "all" means the full lockEntities list.
     */
    private static String SUB_TYPE_ENTRY = "entry";
    private static String SUB_TYPE_EXIT = "exit";
    private static String SUB_TYPE_PRIVATE = "private";
    private static String SUB_TYPE_PUBLIC = "public";
    private static String SUB_TYPE_ALL = "all";

    private Context context;

    private ArrayList<LockEntity> lockEntities;
    private int selectType;

    /**
     * One JSONObject per list row, in display order; a row's adapter position is its index here.
     */
    private ArrayList<JSONObject> options;

    /**
     * Filled by buildOptions; an entity lands in exactly one of these lists.
     */
    private ArrayList<LockEntity> entryZones;
    private ArrayList<LockEntity> exitZones;
    private ArrayList<LockEntity> privateZones;
    private ArrayList<LockEntity> publicZones;
    /**
     * True when item positions refer to the zone lists; false when they refer directly to
     * lockEntities.
     */
    private boolean grouped;

    /**
     * The tid of the currently chosen location; -1 means none, and the matching row shows a
     * checkmark.
     */
    private long selectedGroupServerId;
    private int fromTo;

    public ChooseLocationActivity() {
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_location_activity);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_2, TAG);
        context = this;

        // Without extras these fields keep their Java defaults, lockEntities stays null and the
        // list shows no rows.
        if (getIntent().getExtras() != null) {
            // The extra must be a serialized ArrayList of LockEntity for this unchecked cast to
            // hold.
            lockEntities = (ArrayList<LockEntity>) getIntent().getSerializableExtra(EXTRA_LIST_DATA);
            // Defaults: -1 marks no selection, 0 is FROM_DIRECTION, and 1 is SELECT_TYPE_SINGLE.
            selectedGroupServerId = getIntent().getLongExtra(EXTRA_SELECTED_GROUP_SERVER_ID, -1L);
            fromTo = getIntent().getIntExtra(EXTRA_FROM_TO, 0);
            selectType = getIntent().getIntExtra(EXTRA_SELECT_TYPE, 1);
        }

        ListView locationsList = (ListView) findViewById(R.id.option_list);
        locationsList.setBackgroundColor(getColor(R.color.backgroundPrimary));

        // When this is skipped, options stays null and the adapter reports zero rows.
        if (lockEntities != null) {
            buildOptions();
        }

        locationsList.setAdapter(new LocationAdapter());

        setupToolbar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter inflates rows with this context, so the list must not be drawn after
        // onDestroy.
        context = null;
    }

    // Sorts the locations into zone groups and builds the header and item rows of the list
    private void buildOptions() {
        // The sorted list replaces the original, so "all" positions and every zone list follow the
        // sorted order. The checks run in order, so an entity that is both entry and exit counts
        // only as entry, and anything not entry, exit or private counts as public.
        lockEntities = LockEntity.sort(lockEntities);
        entryZones = new ArrayList<>();
        exitZones = new ArrayList<>();
        privateZones = new ArrayList<>();
        publicZones = new ArrayList<>();
        options = new ArrayList<>();

        int i;
        for (i = 0; i < lockEntities.size(); i++) {
            LockEntity locationEntity = lockEntities.get(i);

            if (locationEntity.isEntryZone()) {
                entryZones.add(locationEntity);
            } else if (locationEntity.isExitZone()) {
                exitZones.add(locationEntity);
            } else if (locationEntity.isPrivateZone()) {
                privateZones.add(locationEntity);
            } else {
                publicZones.add(locationEntity);
            }
        }

        // Example: 2 entry, 0 exit, 1 private and 3 public locations give grouped rows: Entry
        // header, 2 items, Private header, 1 item, Public header, 3 items, which is 9 rows. With
        // only public locations the list is flat and has no header.
        if (privateZones.size() > 0 || entryZones.size() > 0 || exitZones.size() > 0) {
            grouped = true;
        } else {
            grouped = false;
        }

        // An exception stops the build, and the rows already added stay in options.
        try {
            if (grouped) {
                if (entryZones.size() > 0) {
                    options.add(createHeaderOption(R.string.entry));
                    for (i = 0; i < entryZones.size(); i++) {
                        options.add(createItemOption(SUB_TYPE_ENTRY, i));
                    }
                }
                if (exitZones.size() > 0) {
                    options.add(createHeaderOption(R.string.exit));
                    for (i = 0; i < exitZones.size(); i++) {
                        options.add(createItemOption(SUB_TYPE_EXIT, i));
                    }
                }
                if (privateZones.size() > 0) {
                    options.add(createHeaderOption(R.string.private_locations));
                    for (i = 0; i < privateZones.size(); i++) {
                        options.add(createItemOption(SUB_TYPE_PRIVATE, i));
                    }
                }
                if (publicZones.size() > 0) {
                    options.add(createHeaderOption(R.string.public_locations));
                    for (i = 0; i < publicZones.size(); i++) {
                        options.add(createItemOption(SUB_TYPE_PUBLIC, i));
                    }
                }
            } else {
                for (i = 0; i < lockEntities.size(); i++) {
                    options.add(createItemOption(SUB_TYPE_ALL, i));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * "pos" is the index into the list chosen by subType: a zone list when grouped, otherwise
     * lockEntities.
     */
    private JSONObject createItemOption(String subType, int pos) {
        final JSONObject option = new JSONObject();
        try {
            option.put("type", "item");
            option.put("pos", pos);
            option.put("subType", subType);
        } catch (Exception e) {

        }
        return option;
    }

    /**
     * The header text is resolved from resources now and stored as a plain string in the row.
     */
    private JSONObject createHeaderOption(int localizationId) {
        final JSONObject option = new JSONObject();
        try {
            option.put("type", "header");
            option.put("text", getString(localizationId));
        } catch (Exception e) {

        }
        return option;
    }

    /**
     * Reads options, grouped and the zone lists from the enclosing activity, so buildOptions must
     * have run before the list is drawn.
     */
    public class LocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null options list, when no list data was passed, gives an empty list instead of an
            // exception.
            return options == null ? 0 : options.size();
        }

        @Override
        public JSONObject getItem(int pos) {
            return options.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Each call inflates a new row layout, either header or item, and does not reuse
         * convertView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;
            try {
                JSONObject option = options.get(position);
                boolean isHeader = option.getString("type").equals("header");

                if (isHeader) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.visitor_options_header_item, parent, false);
                    // Header rows get AccessibilityUtils.unselectedDelegate instead of the
                    // selection-aware delegate used for items.
                    convertView.setAccessibilityDelegate(AccessibilityUtils.unselectedDelegate);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.transfer_location_item, parent, false);
                }
                row = convertView;

                if (isHeader) {
                    TextView titleView = (TextView) convertView.findViewById(R.id.textView);
                    titleView.setTypeface(UiUtils.getTypeface(context));
                    titleView.setText(option.getString("text"));
                } else {
                    ArrayList<LockEntity> objectList;
                    int pos;

                    // The same subType-to-list mapping as in itemClickListener. In grouped mode an
                    // unrecognised subType falls through to publicZones.
                    if (grouped) {
                        if (option.getString("subType").equals(SUB_TYPE_ENTRY)) {
                            objectList = entryZones;
                            pos = option.getInt("pos");
                        } else if (option.getString("subType").equals(SUB_TYPE_EXIT)) {
                            objectList = exitZones;
                            pos = option.getInt("pos");
                        } else if (option.getString("subType").equals(SUB_TYPE_PRIVATE)) {
                            objectList = privateZones;
                            pos = option.getInt("pos");
                        } else {
                            objectList = publicZones;
                            pos = option.getInt("pos");
                        }
                    } else {
                        objectList = lockEntities;
                        pos = option.getInt("pos");
                    }

                    final LockEntity locationEntity = objectList.get(pos);

                    TextView titleView = (TextView) convertView.findViewById(R.id.option_item_title);
                    titleView.setTypeface(UiUtils.getTypeface(context));
                    titleView.setText(locationEntity.getName());

                    ImageView checkmarkView = (ImageView) convertView.findViewById(R.id.option_item_checkmark);
                    boolean selected = false;
                    // Because -1 is checked first, a missing selection never matches a location
                    // tid.
                    if (selectedGroupServerId != -1L && selectedGroupServerId == locationEntity.getTid()) {
                        selected = true;
                    }
                    checkmarkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

                    // The view id carries the adapter position so that itemClickListener can find
                    // this row's option through v.getId().
                    convertView.setId(position);
                    convertView.setOnClickListener(itemClickListener);
                    // The accessibility delegate is given the same selected state as the
                    // checkmark.
                    convertView.setAccessibilityDelegate(new AccessibilityUtils.EnabledStateDelegate(selected));
                }
            } catch (Exception e) {

            }
            // Stays null if an exception occurs before the layout is inflated.
            return row;
        }

        /**
         * Shared by every item row. It resolves the tapped row to its LockEntity the same way
         * getView does, then returns that location as the result.
         */
        public final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject option = options.get(v.getId());
                    ArrayList<LockEntity> objectList;
                    int pos;

                    if (grouped) {
                        if (option.getString("subType").equals(SUB_TYPE_ENTRY)) {
                            objectList = entryZones;
                            pos = option.getInt("pos");
                        } else if (option.getString("subType").equals(SUB_TYPE_EXIT)) {
                            objectList = exitZones;
                            pos = option.getInt("pos");
                        } else if (option.getString("subType").equals(SUB_TYPE_PRIVATE)) {
                            objectList = privateZones;
                            pos = option.getInt("pos");
                        } else {
                            objectList = publicZones;
                            pos = option.getInt("pos");
                        }
                    } else {
                        objectList = lockEntities;
                        pos = option.getInt("pos");
                    }

                    LockEntity locationEntity = objectList.get(pos);
                    // Only the "to" direction persists the choice, together with the current
                    // select type, through DataHandler.
                    if (fromTo == TO_DIRECTION) {
                        SeamlessTransferTargetEntity lastUsedSeamlessTransfer = new SeamlessTransferTargetEntity(locationEntity, selectType);
                        DataHandler.getInstance().storeLastUsedSeamlessTransfer(lastUsedSeamlessTransfer);
                    }

                    // The caller receives the location tid and the unchanged select type; the
                    // activity then closes with RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_LOCATION_ID, locationEntity.getTid());
                    intent.putExtra(EXTRA_SELECT_TYPE, selectType);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {

                }
            }
        };
    }

    private void setupToolbar() {
        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title joins the "transfer" string with the lowercased "from" or "to" string,
        // separated by one space.
        actionBar.setTitle( getString( R.string.transfer ) + " " + getString( fromTo == FROM_DIRECTION ? R.string.from : R.string.to).toLowerCase() );
        toolbar.setTitleTextColor( ContextCompat.getColor(this, R.color.textPrimary));
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags keeps the toolbar fixed while the list scrolls.
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        // Back navigation through onBackPressed closes the screen without setting RESULT_OK.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Drawable drawable = ContextCompat.getDrawable(this, 2131230923);
        // The up-arrow drawable is tinted with the primary text color using SRC_ATOP before it
        // becomes the home indicator.
        drawable.setColorFilter( ContextCompat.getColor(this, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        // Draws the app bar above the list, which could otherwise be drawn over it.
        findViewById(R.id.appbar).bringToFront();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
