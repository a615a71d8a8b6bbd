/*
 * Drives elevator features against the backend after sign-in: a pushed allocation opens the
 * allocation screen, which follows the car to the caller's floor, or closes when the car's state
 * can't be had. A predefined travel is built through the floor and day pickers, then checked again
 * on a later sign-in, and an elevator notification switch is turned off and read back. Tests run
 * in name order because c_ reads the travel that b_ saved. The private helpers reach screens the
 * way a user would, each ending with follow so the app's posted work runs.
 */
package com.brilanex.mobile.myport.presentation.main.elevator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.DataSyncManager;
import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.main.MainActivity;
import com.brilanex.mobile.myport.presentation.main.allocation.AllocationActivity;
import com.brilanex.mobile.myport.presentation.main.more.settings.ElevatorNotificationsActivity;
import com.brilanex.mobile.myport.util.push.FCMMessagingService;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/** Elevator calls, predefined travels and elevator notifications on site HT-01, signed in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ElevatorsTest {
    /** The cloud announces an allocated car by push, as FCM delivers it. */
    private static void pushAllocation(AppDriver app, int car) throws Exception {
        // Creates the messaging service through Robolectric and hands it a data message directly,
        // stamped with the current UTC time.
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage.Builder("myport")
                .addData("action", "allocation").addData("siteid", "HT-01").addData("allocation", "A")
                .addData("car", String.valueOf(car)).addData("start", "0").addData("destination", "2")
                .addData("timeStamp", LocalDateTime.now(ZoneOffset.UTC).toString()).build());
        // Lets the work started by the message run, so the allocation screen can start.
        app.follow();
    }

    /**
     * Runs the navigation menu's action for the item id without opening the drawer.
     */
    private static void drawer(AppDriver app, int item) throws Exception {
        ((NavigationView) app.view(R.id.nvMainActivity)).getMenu().performIdentifierAction(item, 0);
        app.follow();
    }

    /**
     * Builds the row's view from the adapter and clicks that view, so only a click listener set on
     * the row itself reacts, not the ListView's item listener.
     */
    private static void tapRow(AppDriver app, int listId, int row) throws Exception {
        ListView list = app.view(listId);
        list.getAdapter().getView(row, null, list).performClick();
        app.follow();
    }

    /**
     * Clicks an item of the latest dialog's list, passing the index as both position and id.
     */
    private static void pickItem(AppDriver app, int which) throws Exception {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        app.follow();
    }

    @Test
    public void a_allocatedCarTravelsToTheCallerAndALostCarClosesTheScreen() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        app.backend.state.getJSONArray("sites").getJSONObject(0).getJSONObject("elevators").getJSONObject("1").put("target", 0); // called at the lobby panel
        // The first entry is an empty marker added when the allocation screen starts; it also
        // keeps a second screen from attaching another watcher.
        List<String> floors = new ArrayList<>(); // the car's floors the screen shows
        ((android.app.Application) app.app).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) {
                if (!(a instanceof AllocationActivity) || !floors.isEmpty()) return;
                floors.add("");
                ((TextView) a.findViewById(R.id.tvAllocationCurrentFloorNumber)).addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int i, int b, int c) { }
                    public void onTextChanged(CharSequence s, int i, int b, int c) { }
                    // A new text is added only when it differs from the last one, so a poll that
                    // leaves the floor unchanged records nothing.
                    public void afterTextChanged(Editable s) { if (!floors.get(floors.size() - 1).equals(s.toString())) floors.add(s.toString()); }
                });
            }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        pushAllocation(app, 1);
        app.screen(AllocationActivity.class);
        assertEquals("A", app.text(R.id.tvAllocationElevatorName));
        app.assertInWindow(R.id.tvAllocationStopText);
        String arrived = app.app.getString(R.string.allocation_elevator_arrived);
        app.waitUntil("the arrival", () -> app.text(R.id.tvAllocationLoadingDescription).equals(arrived));
        // The list is checked only after the arrival text shows, so every floor change has been
        // seen by then.
        assertEquals(List.of("", "2", "1", "0"), floors); // from floor 3 down to the lobby, a floor a poll

        app.back();
        pushAllocation(app, 7); // a car the site's server does not know: its state can't be had
        app.screen(AllocationActivity.class);
        // With the car's state unavailable, the screen gives way to the main screen.
        app.waitFor(MainActivity.class);
        // Exactly three state requests for car 7 must reach the backend before the screen closes,
        // so a different retry count fails here.
        assertEquals(3, app.backend.requests("elevatorstate/").stream().filter(r -> r.path.endsWith("/7/")).count());
    }

    @Test
    public void b_predefinedTravelIsCreatedWithItsDays() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        drawer(app, R.id.itNavDrawerMenuElevatorTravels);
        app.screen(ActivityPredefinedElevators.class);
        // The app bar is checked at the top both before and after the pickers.
        assertEquals(0, app.view(R.id.appbar).getTop()); // the app bar on top
        app.tap(R.id.add_travel_btn);
        // Rows 0 and 1 open floor dialogs for the start and the destination, and row 4 leads to
        // the days screen.
        tapRow(app, R.id.option_list, 0);
        pickItem(app, 0); // Lobby
        tapRow(app, R.id.option_list, 1);
        pickItem(app, 2); // Roof Terrace
        tapRow(app, R.id.option_list, 4);
        assertEquals(0, app.view(R.id.appbar).getTop());
        // Picks the days at rows 0 and 2 before confirming with the days screen's done item.
        tapRow(app, R.id.days_list, 0);
        tapRow(app, R.id.days_list, 2);
        shadowOf(app.screen(ActivityPredefinedElevatorsDays.class)).clickMenuItem(R.id.action_done);
        app.follow();
        shadowOf(app.screen(ActivitySettingsEditPredefined.class)).clickMenuItem(R.id.action_done);
        app.follow();
        app.screen(ActivityPredefinedElevators.class);
        // The new travel is listed at once, while the saving request is awaited separately.
        assertEquals(1, ((RecyclerView) app.view(R.id.list)).getAdapter().getItemCount());
        app.waitUntil("the travel saved", () -> app.backend.requests("usersetting/").stream().anyMatch(r -> r.body.contains("Roof Terrace")));
    }

    @Test
    public void c_predefinedTravelIsKeptAcrossARestart() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        drawer(app, R.id.itNavDrawerMenuElevatorTravels);
        RecyclerView list = app.view(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        // Runs pending layout so a view holder exists for position 0.
        app.follow();
        String floors = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.predefined_item_floor)).getText().toString();
        assertTrue(floors, floors.contains("Lobby") && floors.contains("Roof Terrace"));
    }

    /**
     * Searches only the rows that are laid out, so the named row must be on screen; a missing row
     * fails with an AssertionError.
     */
    private static SwitchCompat switchOf(AppDriver app, String row) throws Exception {
        RecyclerView list = app.view(R.id.rvChooseSite);
        app.follow();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvpSettingsItemName);
            if (name != null && name.getText().toString().equals(row)) return list.getChildAt(i).findViewById(R.id.swSettings);
        }
        throw new AssertionError("no row " + row);
    }

    @Test
    public void d_elevatorNotificationsAreSavedAndShownAgain() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        // as a user would, once the app has loaded: a save's reload is dropped while another sync runs
        app.waitUntil("the syncs done", () -> !DataSyncManager.isRunning());
        drawer(app, R.id.itNavDrawerMenuSettings);
        RecyclerView settings = app.view(R.id.rvSettings);
        app.follow();
        // Every row whose name equals the notifications title is clicked.
        for (int i = 0; i < settings.getChildCount(); i++) {
            TextView name = settings.getChildAt(i).findViewById(R.id.tvpSettingsItemName);
            if (name != null && name.getText().toString().equals(app.app.getString(R.string.push_notifications_title))) settings.getChildAt(i).performClick();
        }
        app.follow();
        app.screen(ElevatorNotificationsActivity.class);
        // North Wing starts enabled, and the click turns it off before the toolbar's end button
        // saves.
        assertTrue(switchOf(app, "North Wing").isChecked());
        switchOf(app, "North Wing").performClick();
        app.tap(R.id.tvCustomToolbarEndButton);
        // The screen closing is taken as the sign that the save finished.
        app.waitUntil("the saved subscriptions", () -> !(app.screen() instanceof ElevatorNotificationsActivity));
        assertTrue(app.backend.state.getJSONArray("users").getJSONObject(0).getJSONArray("subscription").toString().contains("\"enabled\":false"));

        // The settings list is looked up again on the screen the save returned to, and the
        // notifications screen is opened anew to see the saved switch state.
        settings = app.view(R.id.rvSettings);
        for (int i = 0; i < settings.getChildCount(); i++) {
            TextView name = settings.getChildAt(i).findViewById(R.id.tvpSettingsItemName);
            if (name != null && name.getText().toString().equals(app.app.getString(R.string.push_notifications_title))) settings.getChildAt(i).performClick();
        }
        app.follow();
        assertTrue(!switchOf(app, "North Wing").isChecked());
    }
}
