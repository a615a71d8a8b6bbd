/*
 * A settings screen fragment that shows a fixed list of rows (app version, door sort order, data
 * reload) in a RecyclerView and reacts to taps on them. onCreateView inflates the layout, creates
 * the connectivity receiver and attaches a SettingsAdapter that reads the fragment's items list
 * and context directly. Each onResume registers the receiver and rebuilds items, so values changed
 * elsewhere, such as the door sort order, show up when the user returns. Taps reach the adapter's
 * clickListener, which reads the item id stored in the row's tag: id 5 opens the sort screen and
 * id 7 marks the reload row as updating.
 */
package com.brilanex.mobile.myport.presentation.main.more.settings;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.prefs.AppPreferences;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.LinearLayoutManagerWrapper;
import com.brilanex.mobile.myport.presentation.main.door.ActivitySortDoors;
import com.brilanex.mobile.myport.presentation.main.sip.SipCallActivity;

import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

import ui.UiUtils;

public class TabletPreferenceFragment extends Fragment
        implements DialogInterface.OnClickListener
{

    /**
     * Also passed as the label for the analytics feature event in onCreateView.
     */
    private static final String TAG  = TabletPreferenceFragment.class.getSimpleName();

    /**
     * Row kinds stored in SettingsItem.type: only TYPE_SWITCH changes how a row is bound, and
     * every other value, including the -1 used by headers, hides the switch.
     */
    private static int TYPE_PLAIN  = 0;
    private static int TYPE_SWITCH = 1;
    private static int TYPE_SORT   = 2;

    /**
     * Rebuilt as new objects on every resume, so a reload row's isUpdating flag is reset to false
     * each time.
     */
    private ArrayList<SettingsItem> items;

    /**
     * Context of the inflated root; the adapter and view holders use it for typefaces and colors.
     */
    private Context             context;
    private SettingsAdapter     adapter;
    private BroadcastReceiver   connectivityReceiver;

    private RelativeLayout layoutRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it.
        layoutRoot = (RelativeLayout)inflater.inflate(R.layout.activity_settings, container, false);
        context = layoutRoot.getContext();
        // Created once per view. It is registered in onResume() and unregistered in onPause(), so
        // every registration has a matching unregister call.
        connectivityReceiver = new MyBroadcastReceiver();
        setupRecyclerView();
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_2, TAG);

        return layoutRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try
        {
            Activity activity = getActivity();
            activity.unregisterReceiver(connectivityReceiver);
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SipCallActivity.openAppSettings(context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions first, then checks the audio permission
        // separately.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // Only the first result is checked. If the
        // user denied and no rationale may be shown, the system will not prompt again, so the
        // dialog sends the user to settings instead.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
                SipCallActivity.showRationaleDialog(context, this);
        }
    }

    /**
     * Builds "versionName.versionCode", for example name 2.3 with code 41 gives "2.3.41". Any
     * exception, such as the fragment being detached, yields "unknown".
     */
    private String getAppVersion() {
        try
        {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return packageInfo.versionName + "." + packageInfo.versionCode;
        }
        catch (Exception e)
        {
        }

        return "unknown";
    }

    private String getSortSetting() {
        // Reads the stored sort under "doorsort" and falls back to the localized "sort by
        // building" text when nothing is stored.
        return AppPreferences.getInstance(getContext()).getStringOr("doorsort", getString(R.string.sort_by_building));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Items are reloaded after every resume so the sort subtitle reflects a choice just made
        // in ActivitySortDoors.
        registerConnectivityReceiver();
        loadSettingsItems();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) layoutRoot.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // getColor(int) on a Context needs API 23 or later.
        recyclerView.setBackgroundColor(getActivity().getColor(R.color.backgroundPrimary));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManagerWrapper(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new SettingsAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadSettingsItems() {
        // The ids become row tags; the click handler acts only on 5 (sort) and 7 (reload), and
        // header rows use type -1.
        items = new ArrayList<>();

        items.add(new SettingsItem(true,  "myPORT", "", -1, 0));
        items.add(new SettingsItem(false, getString(R.string.current_version), getAppVersion(), TYPE_PLAIN, 1));
        items.add(new SettingsItem(true,  getString(R.string.visitor), "", -1, 2));
        items.add(new SettingsItem(true, getString(R.string.doors), "", -1, 4));
        items.add(new SettingsItem(false, getString(R.string.sort_by), getSortSetting(), TYPE_SORT, 5));
        items.add(new SettingsItem(true, getString(R.string.profile), "", -1, 6));
        items.add(new SettingsItem(false, getString(R.string.reload_data_info), "", TYPE_PLAIN, 7));

        adapter.notifyDataSetChanged();
    }

    private void openSortDoors() {
        Intent intent = new Intent(this.getContext(), ActivitySortDoors.class);
        // The current sort is passed under "selectedSort" so the sort screen can show which option
        // is selected.
        intent.putExtra("selectedSort", getSortSetting());

        startActivity(intent);
    }

    private void refreshData() {
    }

    private void registerConnectivityReceiver() {
        Activity activity = getActivity();
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the connectivity-change broadcast action; the receiver is registered on the
        // hosting activity, not the fragment.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        activity.registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * One list row: isHeader picks the header layout, and isUpdating starts false and is set only
     * by the reload click.
     */
    private static class SettingsItem
    {
        public String title;
        public String subtitle;
        public int type;
        public int id;
        public boolean isHeader;
        public boolean isUpdating;

        public SettingsItem(boolean settingsListHeader, String title, String subtitle, int type, int id) {
            this.isHeader = settingsListHeader;
            this.title = title;
            this.subtitle = subtitle;
            this.type = type;
            this.id = id;
        }
    }

    /**
     * Two view types: 1 for headers and 0 for normal rows, and onCreateViewHolder must use the
     * same numbers as getItemViewType.
     */
    private class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>
    {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // header rows carry no tag
                if (view.getTag() == null)
                    return;

                // The tag is the item id as a string, set on itemView in onBindViewHolder.
                int id = Integer.parseInt(view.getTag().toString());
                if (id == 7)
                {
                    // Looks the row up by id rather than by position; if several rows had id 7,
                    // the last one would win.
                    SettingsItem reloadItem = null;
                    for (SettingsItem item : items) {
                        if (item.id == 7)
                            reloadItem = item;
                    }

                    // While the row is marked updating, more taps do nothing, so refreshData is
                    // not started twice.
                    if (reloadItem == null || reloadItem.isUpdating) {
                        return;
                    }

                    // onBindViewHolder turns this subtitle the accent color because isUpdating is
                    // now true.
                    reloadItem.subtitle = getString(R.string.updating);
                    reloadItem.isUpdating = true;
                    adapter.notifyDataSetChanged();

                    refreshData();
                }
                else if (id == 5)
                    openSortDoors();
            }
        };

        public SettingsAdapter() {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return (items.get(position).isHeader) ? 1 : 0;
        }

        @Override
        public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int row) {
            if (row == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_header, parent, false);
                return new SettingsViewHolder(view);
            }
            else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item, parent, false);
                return new SettingsViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(SettingsViewHolder viewHolder, int position) {
            SettingsItem item = items.get(position);

            if (item.isHeader)
            {
                viewHolder.titleView.setText(item.title);
                viewHolder.titleView.setTypeface(UiUtils.getHeaderTypeface(context));
            }
            else
            {
                viewHolder.titleView.setText(item.title);
                viewHolder.subtitleView.setText(item.subtitle);
                // Rows being updated get the accent color; all others get the secondary text
                // color.
                viewHolder.subtitleView.setTextColor(ContextCompat.getColor(context, (item.isUpdating) ? R.color.accent : R.color.textSecondary));

                if (item.type == TYPE_SWITCH)
                {
                    viewHolder.switchView.setVisibility(View.VISIBLE);
                    viewHolder.switchView.setChecked(false);
                    // Switch rows tag the switch with the adapter position, not itemView with the
                    // id, so the click handler does not read this tag.
                    viewHolder.switchView.setTag("" + position);
                }
                else
                {
                    viewHolder.switchView.setVisibility(View.INVISIBLE);
                    // The click listener parses this tag to decide what the tap does.
                    viewHolder.itemView.setTag("" + item.id);
                }
            }
        }

        /**
         * Both item layouts must contain settings_title and settings_subtitle views, because
         * setTypeface is called on each with no null check.
         */
        public class SettingsViewHolder extends RecyclerView.ViewHolder
        {

            private final Switch switchView;
            private final TextView titleView;
            private final TextView subtitleView;


            public SettingsViewHolder(View view)
            {
                super(view);

                view.setClickable(true);

                Typeface typeface = UiUtils.getDefaultTypeface(context);

                switchView = (Switch)view.findViewById(R.id.settings_switch);
                titleView = (TextView)view.findViewById(R.id.settings_title);
                titleView.setTypeface(typeface);
                subtitleView = (TextView)view.findViewById(R.id.settings_subtitle);
                subtitleView.setTypeface(typeface);


                // Header holders get the listener too; it returns early for them because headers
                // are never tagged.
                view.setOnClickListener(clickListener);
            }

        }
    }

    /**
     * Receiver instance that the fragment registers for connectivity broadcasts between onResume
     * and onPause.
     */
    public static class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    }

}
