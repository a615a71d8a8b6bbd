/*
 * Lists a site's doors in two sections, favorites first and then the rest, and keeps each door's
 * open or locked state current by polling the cloud while the screen is resumed and the app is in
 * the foreground. onResume loads the lists from DataHandler, sorted by the saved preference, and
 * starts the poll loop: requestDoorStates asks for the site's lock states, and
 * onDoorStatesReceived stores them in doorStates and schedules the next request. Tapping a door
 * opens UnlockSliderActivity and registers receivers that turn its unlock and lock events into
 * cloud commands, and doorCommandCallback writes each returned state back. onActivityResult clears
 * the slider state, reloads the lists and restarts polling if it had stopped.
 */
package com.brilanex.mobile.myport.presentation.main.door;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.VideoCameraEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.fragment.BaseMainFragment;
import com.brilanex.mobile.myport.presentation.custom.LinearLayoutManagerWrapper;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import accessibility.AccessibilityUtils;
import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.cloud.ApiResponse;
import app.cloud.CloudApi;
import app.lifecycle.AppStateManager;
import app.notification.AppNotifications;
import app.prefs.AppPreferences;
import app.ui.util.ContextExtensionsKt;
import ui.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoorsFragment extends BaseMainFragment {
    /**
     * Used both as the log tag and as the analytics screen name and source value.
     */
    private static final String TAG = "DoorsFragment";

    /**
     * Set to the hosting activity in onCreateView and cleared in onDestroyView; the adapter,
     * preferences and pixel conversions all read it.
     */
    private Context context;
    /**
     * The fragment's own section lists; loadDoorLists fills them and hands the same list objects
     * to the adapter, and resetLists keeps them non-null from onCreateView on.
     */
    private ArrayList<LockEntity> favoriteLocks;
    private ArrayList<LockEntity> otherLocks;
    private TextView emptyText;
    /**
     * True from onResume until onPause, except that onPause keeps it true while a door is open in
     * the slider; canLoadDoors requires it and onResume skips reloading while it is still true.
     */
    private boolean resumed;
    /**
     * Site whose doors are shown; poll answers for any other site are discarded.
     */
    private int siteId;
    /**
     * Null until the first successful poll, after a site change, or when parsing fails; every row
     * then shows its state as unknown.
     */
    private JSONObject doorStates;     // all door states from server, indexed by tid
    /**
     * Null until loadDoorLists finishes its camera passes, so no camera icons show before that.
     */
    private Map<Long, VideoCameraEntity> cameraByLockTid;  // map of lock tids with its video cameras
    /**
     * Set when an unlock or release command is sent and cleared in its callback; while it is set,
     * polled states are not forwarded to the slider.
     */
    private boolean actionInProgress;

    // True while a poll request is outstanding or the next one is scheduled
    private boolean polling;

    // Door currently shown in the unlock slider
    private boolean awaitingUnlock;
    /**
     * Lock opened in the slider; non-null from the tap until onActivityResult, and onPause relies
     * on it to keep the fragment counted as resumed.
     */
    private LockEntity pendingLock;

    private RecyclerView recyclerView;
    /**
     * Package-private so AdapterRefresher can reach it; null until the first loadDoorLists call
     * creates it.
     */
    DoorsAdapter adapter;

    // ------------------------------------------------------------------------
    public DoorsFragment()
    {
    }

    // ------------------------------------------------------------------------
    @Override
    public boolean shouldShowToolbar() {
        return true;
    }

    // ------------------------------------------------------------------------
    private void resetLists() {
        // Replaces the lists rather than clearing them, so the list objects the adapter already
        // holds stay intact until setLists is called again.
        otherLocks = new ArrayList<>();
        favoriteLocks = new ArrayList<>();
        // The camera mapping is dropped as well, so no camera icons show until loadDoorLists
        // rebuilds it.
        cameraByLockTid = null;
    }

    // ------------------------------------------------------------------------
    private JSONObject parseDoorStates(JSONArray data) {
        // A null array gives null states, which makes every row show its state as unknown.
        if (data == null) {
            return null;
        }

        JSONObject states = null;
        try {
            states = new JSONObject();
            // Each entry is stored under its tid string, so a later entry with the same tid
            // replaces an earlier one.
            for (int index = 0; index < data.length(); ++index) {
                JSONObject lockState = data.getJSONObject(index);
                // isNull is true for a missing tid as well as a JSON null one, so both kinds of
                // entry are skipped.
                if (lockState.isNull("tid")) {
                    continue;
                }
                String tidString = lockState.getString("tid");
                states.put("" + tidString, lockState);

                // While the slider shows a door and no command is pending, each polled state for
                // that door is broadcast as doorStateUpdate; during a command, the command's own
                // reply is broadcast instead.
                if (awaitingUnlock && tidString.equals("" + pendingLock.getTid()) && !actionInProgress) {
                    saveDoorState(lockState);
                }
            }
        } catch(Exception exception) {
            // One malformed entry discards the whole result, so doorStates becomes null, although
            // broadcasts already sent for earlier entries stand.
            return null;
        }
        return states;
    }

    // ------------------------------------------------------------------------
    private void requestDoorStates() {
        // Stops the poll loop when the screen is paused, the app is in the background or there are
        // no doors; clearing polling lets onActivityResult restart it later.
        if (!canLoadDoors()) {
            polling = false;
            return;
        }
        polling = true;
        // The site id is captured so the answer can be matched against the site that was selected
        // when the request went out.
        final int id = siteId;
        CloudApi.fetchSiteLockState(id, (Object data, boolean isOk) ->
                onDoorStatesReceived(id, data, isOk));
    }

    // ------------------------------------------------------------------------
    private int getUsageCount(AppPreferences prefs, int siteId, long tid) {
        // Usage counts are stored per site and keyed by the tid as a string.
        return prefs.getUsedLockCount(siteId, String.valueOf(tid));
    }

    // ------------------------------------------------------------------------
    private void refreshDoorStates() {
        // Target of the delayed post in onDoorStatesReceived; each run sends one request, and the
        // next one is scheduled only after its answer arrives.
        requestDoorStates();
    }

    // ------------------------------------------------------------------------
    private void onDoorStatesReceived(int siteId, Object data, boolean isOk) {
        if (siteId != this.siteId) {
            // That loop ends here without scheduling another request.
            return; // answer belongs to a previously selected site
        }
        // The same checks as before the request, since the screen may have been paused or emptied
        // while the request was out.
        if (!canLoadDoors()) {
            polling = false;
            return;
        }
        // When no array comes back, the stored states are kept, and the next poll is still
        // scheduled below.
        final JSONArray jsonArray = ApiResponse.asJsonArray(isOk, data);
        if (jsonArray != null) {
            doorStates = parseDoorStates(jsonArray);
            // The whole list is refreshed on the UI thread because any row's state may have
            // changed.
            getActivity().runOnUiThread(new AdapterRefresher(this));
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // The next poll runs 1700 ms after this answer on the main looper, so requests within one
        // loop never overlap.
        handler.postDelayed(this::refreshDoorStates, 1700);
    }

    // ------------------------------------------------------------------------
    private void onLockEvent(String what, Intent intent, Object data) {
        try {
            // The event data is a JSON string carrying the door's tid; a missing tid gives 0, and
            // a parse or cast failure drops the event without sending a command.
            JSONObject json = new JSONObject((String)data);
            long tid = json.optLong("tid", 0);
            releaseDoor(tid);
        } catch (Exception e) {}
    }

    // ------------------------------------------------------------------------
    private void onUnlockEvent(String what, Intent intent, Object data) {
        try {
            // Parsed the same way as lock events, but sends an unlock command instead of a
            // release.
            JSONObject json = new JSONObject((String)data);
            long tid = json.optLong("tid", 0);
            unlockDoor(tid);
        } catch (Exception e) {}
    }

    // ------------------------------------------------------------------------
    public void releaseDoor(long tid) {
        // Marks a command as pending so polled states are not forwarded to the slider until
        // doorCommandCallback clears the flag.
        actionInProgress = true;
        CloudApi api = new CloudApi();
        api.releaseLock(tid, siteId, doorCommandCallback);
    }

    // ------------------------------------------------------------------------
    public void unlockDoor(long tid) {
        actionInProgress = true;
        // Unlocks are counted in analytics with this fragment as the source; releases are not
        // counted.
        AnalyticsTracker.trackFeature(Feature.REMOTE_DOORS, "Unlock");
        AnalyticsTracker.trackFeatureProperty(Feature.REMOTE_DOORS, Feature.EventProperty.SOURCE, TAG);
        CloudApi api = new CloudApi();
        api.unlockDoor(tid, siteId, doorCommandCallback);
    }

    // ------------------------------------------------------------------------
    CloudApi.DetailedCallback doorCommandCallback = new CloudApi.DetailedCallback() {
        @Override
        public void onResult(Object data, boolean isOk, String action, JSONObject json) {
            // Cleared for every reply, including failed or unrelated ones, and broadcast as an
            // actionInProgress event with the value false.
            actionInProgress = false;
            setActionInProgress(actionInProgress);

            boolean isUnlockCommand = "unlock".equals(action);
            boolean isUnlockForeverCommand = "unlockForever".equals(action);
            boolean isReleaseCommand = "release".equals(action);
            // Only replies to unlock, unlockForever and release commands go further; any other
            // reply ends here after the flag is cleared.
            if (!(isUnlockCommand || isUnlockForeverCommand || isReleaseCommand)) {
                return;
            }
            // A null result means the command failed; the toast text depends on whether the
            // command was a release.
            JSONObject result = ApiResponse.asJsonObjectChecked(isOk, data, true);
            if (result == null) {
                String message = getString(
                        (isReleaseCommand) ? R.string.release_failed : R.string.unlock_failed);
                UiUtils.showToast(message);
                return;
            }
            try {
                // The reply carries the door's new state and its tid (0 when missing); the state
                // updates the row and is broadcast to any open slider.
                JSONObject state = result.getJSONObject("state");
                long tid = result.optLong("tid", 0);
                applyDoorState(state, tid);
                saveDoorState(state);
            } catch (Exception e) {
                // Not critical
            }
        }
    };

    // ------------------------------------------------------------------------
    private void loadDoorLists() {
        // The adapter is created on the first load only; later loads just hand it new lists.
        if (adapter == null) {
            adapter = new DoorsAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
        resetLists();
        // Any exception below ends loading early, and the adapter then gets whatever the lists
        // hold at that point.
        try {
            DataHandler dataHandler = DataHandler.getInstance();
            ArrayList<LockEntity> favorites = LockEntity.getFavoriteLocks(siteId);
            ArrayList<LockEntity> locks = dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_LOCKS, siteId);
            locks = LockEntity.filterSelectedBuilding(locks, context);
            // The sort preference defaults to building order; a stored value matching none of the
            // three options leaves the locks in their stored order.
            String sort = AppPreferences.getInstance(context).getStringOr("doorsort", getString(R.string.sort_by_building));

            if (sort.equals(getString(R.string.sort_by_name))) {
                locks = DoorsFragment.sortByName(locks);
            } else if (sort.equals(getString(R.string.sort_by_building))) {
                locks = LockEntity.sort(locks);
            } else if (sort.equals(getString(R.string.sort_by_mostused))) {
                locks = sortByUsage(siteId, locks);
            }

            // Favorites follow the order of the sorted locks but keep the favorite's own entity,
            // and favorites missing from the filtered locks are left out; e.g., sorted tids [9, 4,
            // 7] with favorites [7, 9] give favoriteLocks [9, 7].
            for (LockEntity lock: locks) {
                for (LockEntity favorite: favorites) {
                    if (lock.getTid() == favorite.getTid()) {
                        favoriteLocks.add(favorite);
                        break;
                    }
                }
            }

            // Every lock whose tid is not among favoriteLocks goes to otherLocks in sorted order,
            // so no door appears in both sections.
            for (LockEntity lock: locks) {
                boolean isFavorite = false;
                for (LockEntity favorite: favoriteLocks) {
                    if (lock.getTid() == favorite.getTid()) {
                        isFavorite = true;
                        break;
                    }
                }
                if (!isFavorite) {
                    otherLocks.add(lock);
                }
            }

            // Cameras by lock tid
            Map<Long, VideoCameraEntity> map = new HashMap<>();

            // Determine cameras by zone of every lock
            Set<VideoCameraEntity> cameraFound = new HashSet<>();
            // Pass one matches a lock when its zone equals the camera's zone; if several cameras
            // share that zone, the last one in the list wins, because put overwrites.
            ArrayList<VideoCameraEntity> cameras = dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_VIDEO_CAMERAS, siteId);
            for (VideoCameraEntity camera: cameras) {
                long zoneId = camera.getZoneId();
                for (LockEntity lock: locks) {
                    if (lock.zone().getTid() == zoneId) {
                        map.put(lock.getTid(), camera);
                        cameraFound.add(camera);
                    }
                }
            }

            // ... and determine cameras by grant access zone of every lock
            for (VideoCameraEntity camera: cameras) {
                // Pass two looks only at cameras that matched no lock in pass one, and links them
                // through the lock's grant access zone.
                if (cameraFound.contains(camera)) {
                    continue;
                }
                // E.g., camera A in zone 5 and camera B in zone 7, and a lock L with zone 5 and
                // grant access zone 7: pass one gives L camera A, B is left for pass two, and
                // since L already has A, B is not stored.
                long zoneId = camera.getZoneId();
                for (LockEntity lock: locks) {
                    if (lock.grantAccessZone().getTid() == zoneId) {
                        long lockTid = lock.getTid();
                        if (!map.containsKey(lockTid)) {
                            // Only the first matching camera is stored
                            map.put(lockTid, camera);
                        }
                    }
                }
            }
            // Published only after both passes finish; an exception before this point leaves it
            // null.
            cameraByLockTid = map;
        } catch(Exception e) {}

        // Runs even after an exception, so the adapter always gets the current lists.
        adapter.setLists(favoriteLocks, otherLocks);
        adapter.notifyDataSetChanged();
    }

    // ------------------------------------------------------------------------
    private boolean canLoadDoors() {
        // Polling needs a resumed fragment, a foreground app and at least one door, since with no
        // doors there are no states to show.
        if (!resumed) {
            return false;
        }
        if (AppStateManager.getInstance().isInBackground()) {
            return false;
        }
        if (favoriteLocks.size() == 0 && otherLocks.size() == 0) {
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------------
    private void onSiteSelected() {
        // Reads the selected site and drops the previous site's states so rows show unknown until
        // the first poll, then reloads the lists and starts polling.
        final DataHandler data = DataHandler.getInstance();
        siteId = data.getSelectedSite();
        doorStates = null;
        loadDoorLists();
        requestDoorStates();
    }

    // ------------------------------------------------------------------------
    private static ArrayList<LockEntity> sortByName(ArrayList<LockEntity> input) {
        // Sorts the given list in place and returns the same list.
        Collections.sort(input, (lock1, lock2) -> DoorsFragment.compareByName(lock1, lock2));
        return input;
    }

    // ------------------------------------------------------------------------
    private ArrayList<LockEntity> sortByUsage(int siteId, ArrayList<LockEntity> input) {
        final AppPreferences prefs = AppPreferences.getInstance(context);
        // Collections.sort is stable, so doors with equal usage keep their stored order.
        Collections.sort(input, (lock1, lock2) -> DoorsFragment.this.compareByUsage(prefs, siteId, lock1, lock2));
        return input;
    }

    // ------------------------------------------------------------------------
    private static int compareByName(LockEntity lock1, LockEntity lock2) {
        String name1 = lock1.getName();
        String name2 = lock2.getName();
        // A missing name sorts after every named door.
        if (name1 == null) {
            return name2 == null ? 0 : 1;
        }
        if (name2 == null) {
            return -1;
        }
        // Case is ignored, so names that differ only in case compare as equal and keep their
        // relative order.
        return lock1.getName().compareToIgnoreCase(lock2.getName());
    }

    // ------------------------------------------------------------------------
    private int compareByUsage(AppPreferences prefs, int siteId, LockEntity lock1, LockEntity lock2) {
        // E.g., a count of 3 for lock1 and 8 for lock2 gives Integer.compare(8, 3) = 1, so lock2
        // sorts first.
        int use1 = getUsageCount(prefs, siteId, lock1.getTid());
        int use2 = getUsageCount(prefs, siteId, lock2.getTid());
        // The more often a door is used, the further in top of the list it is
        return Integer.compare(use2, use1);
    }

    // ------------------------------------------------------------------------
    private void notifyAdapterChanged() {
        // Called from applyDoorState on the UI thread after a single entry changes.
        adapter.notifyDataSetChanged();
    }

    // ------------------------------------------------------------------------
    // Remember the first lock of the list in the preferences
    private void saveFirstLock() {
        try {
            LockEntity lock;
            // Favorites come first in the list, so the first favorite wins; with both lists empty,
            // get(0) throws and the exception is only logged.
            if (favoriteLocks.size() > 0) {
                lock = favoriteLocks.get(0);
            } else {
                lock = otherLocks.get(0);
            }
            // Stored as site:tid:name, e.g. "12:345:Main gate"; a null name appears as "null".
            String lockAsString = "" + lock.getSiteId() + ":" + lock.getTid() + ":" + lock.getName();
            AppPreferences prefs = AppPreferences.getInstance(context);
            prefs.setString("first-lock-in-list", lockAsString);
        } catch(Exception e) {
            Log.w(TAG, e);
        }
    }

    // ------------------------------------------------------------------------
    private void setActionInProgress(boolean actionInProgress) {
        // Only broadcasts the flag as an app notification event; the fragment's own field is set
        // separately by the caller.
        AppNotifications.sendEvent("actionInProgress", actionInProgress);
    }

    // ------------------------------------------------------------------------
    private void saveDoorState(JSONObject state) {
        // Nothing is persisted here; the state only goes out as a doorStateUpdate event.
        AppNotifications.sendEvent("doorStateUpdate", state);
    }

    // ------------------------------------------------------------------------
    private void applyDoorState(JSONObject state, long tid) {
        if (state == null) {
            return;
        }

        // Before the first poll result there is no map to update, so the state is dropped here,
        // although the caller still broadcasts it.
        if (doorStates == null) {
            return;
        }
        try {
            // Replaces the tid's entry with the command's returned state and refreshes the list on
            // the UI thread.
            doorStates.put("" + tid, state);
            getActivity().runOnUiThread(() -> notifyAdapterChanged());
        } catch (Exception e) {
            // Not critical
        }
    }

    // ------------------------------------------------------------------------
    AppNotificationsReceiver unlockReceiver = new AppNotificationsReceiver(
            (what, intent, data) -> DoorsFragment.this.onUnlockEvent(what, intent, data));

    // ------------------------------------------------------------------------
    AppNotificationsReceiver lockReceiver = new AppNotificationsReceiver(
            (what, intent, data) -> DoorsFragment.this.onLockEvent(what, intent, data));

    // ====================================================================
    public class DoorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View types: 1 for section header rows, 2 for door rows.
         */
        private int headerViewType = 1;
        private int itemViewType = 2;
        /**
         * Recomputed on every getItemCount call; true only when both sections are non-empty, and
         * bindItem and the click handler then shift positions to skip the two header rows.
         */
        private boolean hasHeaders = false;
        /**
         * The adapter's own references, replaced by the fragment's lists in setLists.
         */
        private ArrayList<LockEntity> favoriteLocks = new ArrayList<>();
        private ArrayList<LockEntity> otherLocks = new ArrayList<>();

        // ----------------------------------------------------------------
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView headerText;

            // ------------------------------------------------------------
            public HeaderViewHolder(View itemView) {
                super(itemView);
                headerText = (TextView) itemView.findViewById(R.id.tvHeader);
                headerText.setTypeface(UiUtils.getTextTypeface(context));
                itemView.setAccessibilityDelegate(AccessibilityUtils.focusEventDelegate);
            }

            // ------------------------------------------------------------
            private void bindHeader(int position) {
                // Header rows exist only at position 0 and right after the last favorite, so
                // position 0 gets the favorites title and the other header gets the others title.
                if (position == 0) {
                    headerText.setText(getResources().getString(R.string.favorite_locks));
                } else {
                    headerText.setText(getResources().getString(R.string.other_locks));
                }
            }
        }

        // ----------------------------------------------------------------
        public class LockViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView stateText;
            ImageView stateIcon;
            ImageView cameraIcon;

            // ------------------------------------------------------------
            public LockViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.txtTitle);
                stateText = (TextView) itemView.findViewById(R.id.txtState);
                stateIcon = (ImageView) itemView.findViewById(R.id.imgState);
                cameraIcon = (ImageView) itemView.findViewById(R.id.imgCam);
                itemView.setClickable(true);
                // All rows share one click listener, which finds the door again through the view
                // id that bindItem sets.
                itemView.setOnClickListener(itemClickListener);
                titleText.setTypeface(UiUtils.getTitleTypeface(context));
                stateText.setTypeface(UiUtils.getTextTypeface(context));
                itemView.setAccessibilityDelegate(AccessibilityUtils.focusEventDelegate);
            }

            // ------------------------------------------------------------
            private void bindItem(int position) {
                LockEntity info;
                // With headers, e.g. 2 favorites and 3 others: position 0 is a header, 1–2 map to
                // favorites 0–1, 3 is a header, and 4–6 map to others 0–2 through position − (2 +
                // 2); without headers only one list is non-empty, so the position indexes that
                // list directly.
                if (hasHeaders && position <= favoriteLocks.size()) {
                    int index = position - 1;
                    info = favoriteLocks.get(index);
                } else if (hasHeaders && position > favoriteLocks.size()){
                    int index = position - (favoriteLocks.size() + 2);
                    info = otherLocks.get(index);
                } else if (position < favoriteLocks.size()) {
                    info = favoriteLocks.get(position);
                } else {
                    info = otherLocks.get(position);
                }

                titleText.setText(info.getName());
                Long tid;
                // Before any poll result the tid stays null, which shows the unknown icon and an
                // empty state text.
                if (doorStates != null) {
                    tid = info.getTid();
                } else {
                    tid = null;
                }

                stateIcon.setImageDrawable(drawableForState(tid));
                showDoorState(tid, stateText);

                cameraIcon.setVisibility(findCamera(info) == null ? View.INVISIBLE : View.VISIBLE);
                // The row position is stored as the view id so itemClickListener can map a tap
                // back to its door.
                itemView.setId(position);
            }
        }

        // ----------------------------------------------------------------
        private VideoCameraEntity findCamera(LockEntity lock) {
            // Null when the camera map is not built yet, the lock is null, or the lock has no
            // camera.
            if (cameraByLockTid == null || lock == null) {
                return null;
            }
            return cameraByLockTid.get(lock.getTid());
        }

        // ------------------------------------------------------------------------
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackFeature(Feature.REMOTE_DOORS, "Show door");
                int index = view.getId();
                // Positions of the two header rows are ignored; those rows exist only when both
                // sections are non-empty.
                if (favoriteLocks.size() > 0 && otherLocks.size() > 0) {
                    if (index == 0 || index == favoriteLocks.size() + 1) {
                        return;
                    }
                }
                ArrayList<LockEntity> locks;
                // Same position-to-list mapping as bindItem.
                if (hasHeaders && index <= favoriteLocks.size()) {
                    index -= 1;
                    locks = favoriteLocks;
                } else if (hasHeaders && index > favoriteLocks.size()) {
                    index -= (favoriteLocks.size() + 2);
                    locks = otherLocks;
                } else if (index < favoriteLocks.size()) {
                    locks = favoriteLocks;
                } else {
                    locks = otherLocks;
                }
                LockEntity lock = locks.get(index);

                DoorsFragment fragment = DoorsFragment.this;
                // The slider screen receives the rectangle of the clicked item as a cut-out.
                // If there is not enough space below the item, the list is moved up.

                int[] buttonLocationOnScreenArray = new int[2];
                // Window coordinates of the row; its drawing rect starts at 0,0, so adding these
                // offsets turns it into the row's rectangle in the window.
                view.getLocationInWindow(buttonLocationOnScreenArray);
                Rect windowRect = new Rect();
                view.getDrawingRect(windowRect);

                Rect windowVisibleDisplayFrame = new Rect();
                fragment.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);

                // Space the slider needs below the row: 180 dp in pixels.
                int sliderHeight = ContextExtensionsKt.dpToPxInt(context, 180);

                buttonLocationOnScreenArray[1] -= windowVisibleDisplayFrame.top; // relative to the visible display frame
                windowRect.left = buttonLocationOnScreenArray[0];
                windowRect.top = buttonLocationOnScreenArray[1];
                windowRect.right += buttonLocationOnScreenArray[0];
                windowRect.bottom += buttonLocationOnScreenArray[1];

                // E.g., a visible frame bottom of 1800 px, a row bottom of 1700 px and a slider of
                // 540 px leave 100 px, so the rectangle moves up by 440 px plus 15 dp and the list
                // moves to y = −440.
                int heightOfAreaUnderButton = windowVisibleDisplayFrame.bottom - windowRect.bottom;
                if (heightOfAreaUnderButton < sliderHeight) {
                    int moveUpBy = sliderHeight - heightOfAreaUnderButton;
                    windowRect.top -= (moveUpBy + ContextExtensionsKt.dpToPxInt(context, 15));
                    windowRect.bottom -= (moveUpBy + ContextExtensionsKt.dpToPxInt(context, 15));
                    // onActivityResult later animates the list back to 15 dp.
                    fragment.recyclerView.animate().y(heightOfAreaUnderButton - sliderHeight);
                }

                Intent intent = new Intent(fragment.context, UnlockSliderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lock);
                // The camera extra is added only when the door has a camera.
                if (findCamera(lock) != null) {
                    bundle.putSerializable("cam", findCamera(lock));
                }
                intent.putExtras(bundle);
                intent.putExtra("transparentRect", windowRect);
                try {
                    // The doorState extra holds the door's JSON state, or an empty string when no
                    // state is known, either because doorStates is null or because the tid has no
                    // entry.
                    JSONObject doorState = doorStates.getJSONObject(""+lock.getTid());
                    intent.putExtra("doorState", doorState.toString());
                } catch(Exception e) {
                    intent.putExtra("doorState", "");
                }

                // The receivers are registered before the slider starts and removed in
                // onActivityResult, or in onDestroy if no result came back.
                AppNotifications.registerReceiver("unlockDoor", unlockReceiver);
                AppNotifications.registerReceiver("lockDoor", lockReceiver);

                fragment.startActivityForResult(intent, 1);

                // The pending door keeps the fragment counted as resumed through onPause and makes
                // polled states for this door go to the slider.
                fragment.pendingLock = lock;
                fragment.awaitingUnlock = true;
            }
        };

        // ----------------------------------------------------------------
        public void setLists(ArrayList<LockEntity> favoriteLocks, ArrayList<LockEntity> otherLocks) {
            // Keeps the references themselves, so later changes the fragment makes to these list
            // objects are seen here.
            this.favoriteLocks = favoriteLocks;
            this.otherLocks = otherLocks;
        }

        // ----------------------------------------------------------------
        @Override
        public int getItemCount() {
            // Besides counting rows, it resets hasHeaders and shows or hides the empty-state text.
            hasHeaders = false;
            DataHandler dataHandler = DataHandler.getInstance();
            // Doors are listed only when the site has the remote door access feature.
            if (dataHandler.hasFeature(DataHandler.FEATURE_DOOR_ACCESS_REMOTE, siteId)) {
                int size = 0;
                if (favoriteLocks.size() <= 0 && otherLocks.size() <= 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getResources().getString(R.string.no_doors));
                    return size;
                }
                emptyText.setVisibility(View.INVISIBLE);
                if (favoriteLocks.size() > 0 && otherLocks.size() > 0) {
                    // With both sections present there is one header row above each, e.g. 2 + 3
                    // doors give 7 rows.
                    size = favoriteLocks.size() + otherLocks.size() + 2;
                    hasHeaders = true;
                } else if (favoriteLocks.size() <= 0 && otherLocks.size() > 0) {
                    size = otherLocks.size();
                } else {
                    size = favoriteLocks.size();
                }
                return size;
            }
            // Without the feature, the fragment's lists are replaced with empty ones, which also
            // makes canLoadDoors stop polling; the adapter's own lists are kept.
            resetLists();
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.feature_not_enabled));
            return 0;
        }

        // ----------------------------------------------------------------
        @Override
        public int getItemViewType(int position) {
            // Header rows sit at position 0 and right after the last favorite, and only when both
            // sections are non-empty.
            if (favoriteLocks.size() > 0 && otherLocks.size() > 0) {
                if (position == 0 || position == favoriteLocks.size() + 1) {
                    return headerViewType;
                } else {
                    return itemViewType;
                }
            }
            return itemViewType;
        }

        // ----------------------------------------------------------------
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every other view type gets a header row.
            if (viewType == itemViewType) {
                View itemView = LayoutInflater.from(context)
                        .inflate(R.layout.door_item, parent, false);
                return new LockViewHolder(itemView);
            }
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.header_item, parent, false);
            return new HeaderViewHolder(itemView);
        }

        // ----------------------------------------------------------------
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (getItemViewType(position) == itemViewType) {
                ((LockViewHolder) viewHolder).bindItem(position);
            } else {
                ((HeaderViewHolder) viewHolder).bindHeader(position);
            }
        }

        // ------------------------------------------------------------------------
        private Drawable drawableForState(Long tid) {
            int resource;
            // Falls back to the unknown icon when no states are loaded, when the door has no
            // entry, or when a needed field is missing or malformed.
            if (tid == null) {
                resource = R.drawable.door_state_unknown;
            } else {
                try {
                    JSONObject state = doorStates.getJSONObject(""+tid);
                    if (state != null) {
                        String uiState = state.optString("uiState");
                        // Without a uiState field, opened takes priority, then lockedUI selects
                        // the locked icon, and otherwise the row gets the same icon as the
                        // unlocked states.
                        if (uiState.equals("")) {
                            if (state.getBoolean("opened")) {
                                resource = R.drawable.door_state_open;
                            } else {
                                if (state.getBoolean("lockedUI")) {
                                    resource = R.drawable.door_state_locked;
                                } else {
                                    resource = R.drawable.door_locked_forever;
                                }
                            }
                        } else if (uiState.equals("opened")) {
                            resource = R.drawable.door_state_open;
                        } else if (uiState.equals("unlockedForever")) {
                            resource = R.drawable.door_locked_forever;
                        } else if (uiState.equals("unlocked")) {
                            resource = R.drawable.door_locked_forever;
                        } else {
                            resource = R.drawable.door_state_locked;
                        }
                    } else {
                        resource = R.drawable.door_state_unknown;
                    }
                } catch(Exception e) {
                    resource = R.drawable.door_state_unknown;
                }
            }
            return ContextCompat.getDrawable(context, resource);
        }

        // ------------------------------------------------------------------------
        private void showDoorState(Long tid, TextView textView) {
            String text;
            int color;
            // Text and color follow the same decisions as drawableForState: open uses the primary
            // text color, locked the accent color, unlocked the main green, and unknown an empty
            // text in the secondary color.
            if (tid == null) {
                text = "";
                color = R.color.textSecondary;
            } else {
                try {
                    JSONObject state = doorStates.getJSONObject("" + tid);
                    if (state != null) {
                        String uiState = state.optString("uiState");
                        if (uiState.equals("")) {
                            if (state.getBoolean("opened")) {
                                text = getResources().getString(R.string.door_state_open);
                                color = R.color.textPrimary;
                            } else {
                                if (state.getBoolean("lockedUI")) {
                                    text = getResources().getString(R.string.door_state_locked);
                                    color = R.color.accent;
                                } else {
                                    text = getResources().getString(R.string.door_state_unlocked);
                                    color = R.color.mainGreen;
                                }
                            }
                        } else if (uiState.equals("opened")) {
                            text = getResources().getString(R.string.door_state_open);
                            color = R.color.textPrimary;
                        } else if (uiState.equals("unlockedForever")) {
                            text = getResources().getString(R.string.door_state_unlocked);
                            color = R.color.mainGreen;
                        } else if (uiState.equals("unlocked")) {
                            text = getResources().getString(R.string.door_state_unlocked);
                            color = R.color.mainGreen;
                        } else {
                            text = getResources().getString(R.string.door_state_locked);
                            color = R.color.accent;
                        }
                    } else {
                        text = "";
                        color = R.color.textSecondary;
                    }
                } catch (Exception e) {
                    text = "";
                    color = R.color.textSecondary;
                }
            }
            textView.setText(text);
            // The color is a resource id, resolved against the current context.
            textView.setTextColor(ContextCompat.getColor(context, color));
        }
    } // adapter class


    // ------------------------------------------------------------------------
    //
    // U  I
    //
    // ------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RelativeLayout fragmentLayout = (RelativeLayout)inflater.inflate(R.layout.doors_fragment, container, false);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG);

        context = getActivity();

        // The lists exist from here on, so canLoadDoors and getItemCount can read them before the
        // first load.
        resetLists();

        recyclerView = (RecyclerView) fragmentLayout.findViewById(R.id.listView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(context));
        recyclerView.setBackgroundColor(
                ContextCompat.getColor(context, R.color.backgroundPrimary));

        emptyText = (TextView) fragmentLayout.findViewById(R.id.noitems);
        return fragmentLayout;
    }

    // ------------------------------------------------------------------------
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context = null;
    }

    // ------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers registered for the slider are released if it never returned a result here.
        if (awaitingUnlock) {
            AppNotifications.unregisterReceiver(unlockReceiver);
            AppNotifications.unregisterReceiver(lockReceiver);
        }
    }

    // ------------------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        // Stay resumed while a door is shown in the unlock slider
        if (pendingLock == null) {
            resumed = false;
        }

        // The first door of the list is remembered on every pause.
        saveFirstLock();
    }

    // ------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // Still being resumed means the slider just closed; onActivityResult, which Android calls
        // before onResume, has already reloaded, so nothing is repeated.
        if (resumed) {
            return;
        }
        resumed = true;
        // The adapter is null on the first resume until onSiteSelected creates it and sets it on
        // the list.
        recyclerView.setAdapter(adapter);
        onSiteSelected();
    }

    // ------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Slider state is cleared first, so the following onPause and onResume checks and polling
        // see no pending door.
        awaitingUnlock = false;
        pendingLock = null;
        // Moves the list back to 15 dp from the top, undoing any shift made for the slider.
        recyclerView.animate().y(ContextExtensionsKt.dpToPxInt(context, 15));
        AppNotifications.unregisterReceiver(unlockReceiver);
        AppNotifications.unregisterReceiver(lockReceiver);
        // Reloading also re-sorts the doors by the current preference.
        loadDoorLists();
        // Polling may have ended while the app was in the background behind the slider.
        if (!polling) {
            requestDoorStates();
        }
    }
}
