/*
 * Shows the selected site's predefined elevator travels in a list and hands creating or editing
 * one to ActivitySettingsEditPredefined, then saves whatever that screen returns. onResume
 * resolves the site and calls loadTravels, which rereads travels and floors from DataHandler and
 * refreshes the adapter, add button, empty text and edit menu item. isNewTravel and
 * selectedPosition are set before the editor is launched and read in onActivityResult, so
 * saveTravel knows whether to append or replace. The adapter's edit mode swaps each row's enabled
 * switch for a delete button, and flipping a switch saves that row at once.
 */
package com.brilanex.mobile.myport.presentation.main.elevator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.ElevatorTravelEntity;
import com.brilanex.mobile.myport.model.FloorEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.custom.LinearLayoutManagerWrapper;
import com.brilanex.mobile.myport.presentation.main.sitemanager.SiteManagerActivity;

import java.util.ArrayList;

import ui.UiUtils;

public class ActivityPredefinedElevators extends BaseActivity {

    private static final String TAG = ActivityPredefinedElevators.class.getSimpleName();
    private DataHandler dataHandler;
    /**
     * Row index stored by the item click listener before the editor opens; onActivityResult passes
     * it to saveTravel as the index to replace, e.g. tapping the third row sets it to 2.
     */
    private int          selectedPosition;
    private SiteEntity site;
    /**
     * Set when the editor is launched, then overwritten by the "new-object" result extra;
     * saveTravel reads it to choose between addObject and updateObject.
     */
    private boolean isNewTravel;
    private Context context;
    private RecyclerView travelList;
    private TextView emptyView;
    private FloatingActionButton addButton;
    private ArrayList<ElevatorTravelEntity> travels;
    private ArrayList<FloorEntity> floors;
    private TravelAdapter adapter;
    /**
     * Read by onBindViewHolder for every row and flipped only by toggleEditMode.
     */
    private boolean editMode;
    private MenuItem editItem;
    private MenuItem sitesItem;

    /**
     * New travel
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsTracker.trackFeature(Feature.ELEVATOR_TRAVEL, "Create");

            isNewTravel = true;
            Intent intent = new Intent(context, ActivitySettingsEditPredefined.class);
            startActivityForResult(intent, 0);
        }
    };

    /**
     * The travel goes under "elevator-call", the same key onActivityResult reads the edited travel
     * from.
     */
    private void showTravel(ElevatorTravelEntity travel) {
        AnalyticsTracker.trackFeature(Feature.ELEVATOR_TRAVEL, "Show travel");
        isNewTravel = false;
        Intent intent = new Intent(context, ActivitySettingsEditPredefined.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("elevator-call", travel);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void onEditSelected() {
        toggleEditMode();
    }

    private void openSiteManager() {
        Intent intent_sites = new Intent(context, SiteManagerActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing SiteManagerActivity in the task is brought
        // forward and the activities above it are closed, instead of a second copy being stacked.
        intent_sites.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent_sites);
    }

    /**
     * A new travel is appended and an existing one is replaced at position. Failures are logged,
     * shown as a toast, and the list is reloaded from storage.
     */
    private void saveTravel(ElevatorTravelEntity travel, int position) {
        // Writes under the site resolved in onResume; any exception, including one from a site
        // lookup that failed there, lands in the catch below.
        try {
            if (isNewTravel) {
                dataHandler.getUserSettings(site.getSiteId()).addObject(travel);
            } else {
                dataHandler.getUserSettings(site.getSiteId()).updateObject(travel, position);
            }
        } catch (Exception e) {
            Log.w(TAG, e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            // Reloading replaces the in-memory list with what storage holds, so a change already
            // applied to travels (such as a flipped enabled switch) is dropped from the screen
            // when the save fails.
            loadTravels();
        }
    }

    private void loadTravels() {
        // The body runs later on the main thread rather than inline, and an exception inside it is
        // only logged, which skips the view updates that follow it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override public void run() {
                try {
                    travels = dataHandler.getUserSettings(DataHandler.getInstance().getSelectedSite()).getElevators();
                    floors = dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_FLOORS,
                        DataHandler.getInstance().getSelectedSite());
                    // Created once and reused; it reads the travels and floors fields directly, so
                    // swapping those lists and notifying is enough to refresh it.
                    if (adapter == null) {
                        adapter = new TravelAdapter();
                    }
                    if (travelList != null) {
                        travelList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility((adapter.getItemCount() == 0) ? View.VISIBLE : View.INVISIBLE);
                    }
                    // This block decides the final state of the empty view: when the site lacks
                    // the elevator call feature, the add button is hidden and the "not enabled"
                    // text is shown even if travels exist.
                    if (!site.hasFeature(DataHandler.FEATURE_ELEVATOR_CALL)) {
                        addButton.setVisibility(View.INVISIBLE);
                        emptyView.setText(R.string.feature_not_enabled);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                        emptyView.setText(R.string.no_travels);
                        emptyView.setVisibility((adapter.getItemCount() > 0) ? View.INVISIBLE : View.VISIBLE);
                    }
                    // The delete/edit action is offered only when there is at least one travel.
                    editItem.setVisible(travels.size() > 0);
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        });
    }

    /**
     * Rebinds every row so onBindViewHolder swaps switch and delete button visibility; the title
     * reads done while editing and delete otherwise.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        adapter.notifyItemRangeChanged(0, travels.size());
        editItem.setTitle(editMode ? R.string.done : R.string.delete);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; any other result code leaves storage and the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            ElevatorTravelEntity value = (ElevatorTravelEntity) data.getSerializableExtra("elevator-call");
            // The editor's "new-object" flag overrides the value set at launch; if it is absent,
            // it defaults to false and the travel replaces the one at selectedPosition.
            isNewTravel = data.getBooleanExtra("new-object", false);

            saveTravel(value, selectedPosition);

            loadTravels();

            if (value != null) {
                Log.d(TAG, value.toString());
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elevator_settings_predefined_list);
        context = this;
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.elevator));
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.textPrimary));

        // Clearing the scroll flags keeps the toolbar fixed instead of scrolling away with the
        // list.
        AppBarLayout.LayoutParams par = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        par.setScrollFlags(0);
        toolbar.setLayoutParams(par);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_action_arrow_back_24dp);
        if ((drawable != null) && (actionBar != null)) {
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(drawable);
        }

        // Draws the app bar above the list.
        findViewById(R.id.appbar).bringToFront();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        travelList = findViewById(R.id.list);
        travelList.setHasFixedSize(true);
        travelList.setBackgroundColor(getColor(R.color.backgroundPrimary));
        LinearLayoutManager llm = new LinearLayoutManagerWrapper(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        travelList.setLayoutManager(llm);

        emptyView = findViewById(R.id.noitems);
        emptyView.setText(getString(R.string.no_travels));
        emptyView.setTypeface(UiUtils.getTypeface(context));

        addButton = findViewById(R.id.add_travel_btn);
        addButton.setOnClickListener(addClickListener);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.siteselector_menu, menu);

        // When the menu is built again, the icon that the previous sites item held is carried over
        // to the new item.
        if (sitesItem != null) {
            Drawable drawable = sitesItem.getIcon();
            sitesItem = menu.findItem(R.id.action_sites);
            sitesItem.setIcon(drawable);
        } else {
            sitesItem = menu.findItem(R.id.action_sites);
        }

        editItem = menu.findItem(R.id.action_edit);
        // Same rule as in loadTravels: the edit item shows only when there are travels.
        editItem.setVisible(travels.size() > 0);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sites) {
            openSiteManager();
        } else if (item.getItemId() == R.id.action_edit) {
            onEditSelected();
        }
        // Always delegates to super, also for the two items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override public void onResume() {
        super.onResume();

        // The site is resolved again on every resume, so a site chosen in the site manager is
        // picked up on return.
        dataHandler = DataHandler.getInstance();
        try {
            site = dataHandler.findSiteWithId(DataHandler.getInstance().getSelectedSite());
        } catch (Exception e) {
            Log.w(TAG, e);
        }

        loadTravels();
    }

    /**
     * Binds rows straight from the outer travels, floors and editMode fields, and routes clicks
     * back to the activity's methods.
     */
    public class TravelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override public RecyclerView.ViewHolder
        onCreateViewHolder(ViewGroup viewGroup, int position) {
            final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_predefined_call, viewGroup, false);
            TravelViewHolder vh = new TravelViewHolder(v);
            return vh;
        }

        @Override public int getItemCount() {
            // A null list counts as zero rows, so the empty view can show before loading finishes.
            return (travels == null) ? 0 : travels.size();
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ElevatorTravelEntity travel = travels.get(position);

            TravelViewHolder travelHolder = (TravelViewHolder) holder;

            FloorEntity floorFrom = travel.getFrom();
            FloorEntity floorTo = travel.getTo();

            travelHolder.timeText.setText(String.format("%s - %s", travel.getFromTimeLocalized(), travel.getToTimeLocalized()));
            // A missing endpoint becomes an empty string, e.g. only a destination gives " to "
            // followed by its name.
            travelHolder.floorText.setText(String.format("%s %s %s",
                (floorFrom != null) ? floorFrom.buildUniqueName(floors) : "",
                getString(R.string.to_location), (floorTo != null) ? floorTo.buildUniqueName(floors) : ""));
            travelHolder.daysText.setText(travel.getDaysDescription());

            // The row index is stored as the view id so the shared click listeners can find the
            // travel with getId; the ids stay correct only while rows are rebound after the list
            // changes, which is why deletion notifies the whole data set.
            travelHolder.itemView.setId(position);
            travelHolder.itemView.setClickable(true);
            travelHolder.itemView.setFocusable(true);
            travelHolder.itemView.setOnClickListener(onItemClick);

            travelHolder.deleteButton.setId(position);
            travelHolder.deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
            travelHolder.deleteButton.setOnClickListener(onDeleteClick);

            travelHolder.enabledSwitch.setVisibility(editMode ? View.GONE : View.VISIBLE);
            // The listener is removed before setChecked so that binding a recycled row does not
            // fire onEnabledChanged and save a travel the user never touched.
            travelHolder.enabledSwitch.setOnCheckedChangeListener(null);
            travelHolder.enabledSwitch.setChecked(travel.enabled());
            // The lambda captures the position at bind time.
            travelHolder.enabledSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> onEnabledChanged(position, buttonView, isChecked));
        }

        /**
         * Changes the in-memory travel, then forces isNewTravel to false so saveTravel updates it
         * in place at the given position.
         */
        private void onEnabledChanged(int position, CompoundButton compoundButton, boolean checked) {
            ElevatorTravelEntity travel = travels.get(position);
            if (travel != null) {
                try {
                    travel.setEnabled(checked);
                    isNewTravel = false;
                    travels.set(position, travel);
                    saveTravel(travel, position);
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Remembers the tapped index so the travel returned by the editor replaces this row.
         */
        View.OnClickListener onItemClick = new View.OnClickListener() {
            @Override public void onClick(View v) {
                ElevatorTravelEntity travel = travels.get(v.getId());
                if (travel != null) {
                    selectedPosition = v.getId();
                    showTravel(travel);
                }
            }
        };

        /**
         * Deletes the travel from storage by entity, then from the local list by index; a storage
         * error is only logged and the row is still removed from the screen.
         */
        View.OnClickListener onDeleteClick = new View.OnClickListener() {
            @Override public void onClick(View v) {
                int position = v.getId();
                ElevatorTravelEntity entity = travels.get(position);
                try {
                    dataHandler.getUserSettings(DataHandler.getInstance().getSelectedSite()).removeObject(entity);
                } catch (Exception e) {
                    Log.w(TAG, e);
                }

                travels.remove(position);
                // Deleting the last row while editing reloads from storage, which hides the edit
                // item and shows the empty view, and then leaves edit mode.
                if ((travels.size() == 0) && (isEditMode())) {
                    loadTravels();
                    toggleEditMode();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        public boolean isEditMode() {
            return editMode;
        }

        /**
         * Looks up the row's views once and applies the app typeface to its three labels.
         */
        public class TravelViewHolder extends RecyclerView.ViewHolder {
            TextView timeText;
            TextView floorText;
            TextView daysText;
            SwitchCompat enabledSwitch;
            RelativeLayout deleteButton;

            public TravelViewHolder(View v) {
                super(v);
                v.setClickable(true);
                v.setFocusable(true);

                timeText = v.findViewById(R.id.predefined_item_time);
                timeText.setTypeface(UiUtils.getTypeface(context));

                floorText = v.findViewById(R.id.predefined_item_floor);
                floorText.setTypeface(UiUtils.getTypeface(context));

                daysText = v.findViewById(R.id.predefined_item_days);
                daysText.setTypeface(UiUtils.getTypeface(context));

                enabledSwitch = v.findViewById(R.id.predefined_item_switch);
                deleteButton = v.findViewById(R.id.btnDelete);
            }
        }
    }
}
