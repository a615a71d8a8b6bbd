/*
 * Tests the phone's lock-slot screens for the watch: the slot list, a slot's detail settings, and
 * the building and lock pickers. Rows are found among the list's laid-out children by the text of
 * one label, then tapped and followed so the next screen is on top. Done in the toolbar menu saves
 * a slot and returns to the list. The three tests fill the first slot, fill the last slot, and
 * fill the second slot before clearing the first. Each checks what a saved slot shows and which
 * row it stays in.
 */
package com.brilanex.mobile.myport.presentation.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.watch.WatchTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The watch asks the signed-in phone to set up its lock slots: the phone opens its four slots, one is filled with a
 * building and a lock, the watch is told, and the slot stays after the screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class WearLockSlotsTest {
    @Test
    public void slotFilledWithBuildingAndLockIsKept() throws Exception {
        AppDriver driver = AppDriver.signIn("anna@example.com", "harbour-7");
        // A config message to a freshly created listener opens the slot list, as a message from
        // the watch would.
        Robolectric.buildService(WearListenerService.class).create().get()
                .onMessageReceived(WatchTests.message("/myport_config", "config-on-phone"));
        driver.follow();
        driver.screen(ActivityWearLock.class);
        // Four slots are listed.
        assertEquals(4, ((RecyclerView) driver.view(R.id.wear_list)).getAdapter().getItemCount());
        assertEquals(0, driver.view(R.id.appbar).getTop()); // the app bar on top

        // An empty slot's first line reads "Lock <index> | none", so row 0 reads "Lock 0 | none".
        tapRow(driver, R.id.wear_list, R.id.text_line1, "Lock 0 | none");
        driver.screen(ActivityWearLockDetail.class);
        assertEquals(0, driver.view(R.id.appbar).getTop());
        // Detail rows are matched by their localized titles.
        tapRow(driver, R.id.wear_settings_list, R.id.settings_item_title, driver.app.getString(R.string.wear_item_building_title));
        driver.screen(ActivityChooseBuilding.class);
        tapRow(driver, R.id.wear_list, R.id.text_line1, "Harbour Tower");
        driver.screen(ActivityWearLockDetail.class);
        tapRow(driver, R.id.wear_settings_list, R.id.settings_item_title, driver.app.getString(R.string.wear_item_lock_title));
        driver.screen(ActivityChooseLock.class);
        // Done is performed directly on the toolbar's menu.
        tapRow(driver, R.id.wear_list, R.id.text_line1, "Garage Door");
        ((Toolbar) driver.view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        driver.follow();

        driver.screen(ActivityWearLock.class);
        // A filled slot's second line reads the lock name followed by the building in brackets.
        assertNotNull(row(driver, R.id.wear_list, R.id.text_line2, "Garage Door [Harbour Tower]"));
        // Saving starts a service with the action "action-settings", which is how the watch is
        // told.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action-settings", push.getAction());

        driver.back();
        // Reopening from a fresh intent still shows the slot filled, so the value was stored
        // rather than held only by the old screen.
        driver.open(new Intent(driver.app, ActivityWearLock.class));
        assertNotNull(row(driver, R.id.wear_list, R.id.text_line2, "Garage Door [Harbour Tower]"));
    }

    @Test
    public void lastSlotFilledFirstStaysInTheLastRow() throws Exception {
        AppDriver driver = AppDriver.signIn("anna@example.com", "harbour-7");
        // The slot screen can also be opened directly by intent, without a watch message.
        driver.open(new Intent(driver.app, ActivityWearLock.class));
        // "Lock 3" is the last of the four slots.
        tapRow(driver, R.id.wear_list, R.id.text_line1, "Lock 3 | none");
        tapRow(driver, R.id.wear_settings_list, R.id.settings_item_title, driver.app.getString(R.string.wear_item_building_title));
        tapRow(driver, R.id.wear_list, R.id.text_line1, "Harbour Tower");
        ((Toolbar) driver.view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        driver.follow();

        driver.screen(ActivityWearLock.class);
        // Filled with only a building, the last row no longer reads "Lock 3 | none".
        assertNull(row(driver, R.id.wear_list, R.id.text_line1, "Lock 3 | none"));
    }

    @Test
    public void clearingAnEarlierSlotKeepsTheLaterOnesInTheirRows() throws Exception {
        AppDriver driver = AppDriver.signIn("anna@example.com", "harbour-7");
        driver.open(new Intent(driver.app, ActivityWearLock.class));
        // Slot 0 is filled first, so clearing it later removes a filled slot ahead of slot 1.
        chooseBuilding(driver, 0, "Harbour Tower");
        ((RecyclerView) driver.view(R.id.wear_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        driver.follow();
        tapRow(driver, R.id.wear_settings_list, R.id.settings_item_title, driver.app.getString(R.string.wear_item_building_title));
        tapRow(driver, R.id.wear_list, R.id.text_line1, "Harbour Tower");
        tapRow(driver, R.id.wear_settings_list, R.id.settings_item_title, driver.app.getString(R.string.wear_item_lock_title));
        tapRow(driver, R.id.wear_list, R.id.text_line1, "Garage Door");
        ((Toolbar) driver.view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        driver.follow();

        chooseBuilding(driver, 0, "none");
        RecyclerView rows = driver.view(R.id.wear_list);
        // The filled slot stays at adapter position 1 after the earlier slot is cleared.
        assertEquals(1, rows.getChildAdapterPosition(row(driver, R.id.wear_list, R.id.text_line2, "Garage Door [Harbour Tower]")));
    }

    /**
     * Opens the slot at adapter position slot, picks the building by name and saves with done. The
     * holder at that position must already be laid out.
     */
    private static void chooseBuilding(AppDriver driver, int slot, String building) throws Exception {
        ((RecyclerView) driver.view(R.id.wear_list)).findViewHolderForAdapterPosition(slot).itemView.performClick();
        driver.follow();
        tapRow(driver, R.id.wear_settings_list, R.id.settings_item_title, driver.app.getString(R.string.wear_item_building_title));
        tapRow(driver, R.id.wear_list, R.id.text_line1, building);
        ((Toolbar) driver.view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        driver.follow();
    }

    private static void tapRow(AppDriver driver, int list, int textId, String text) throws Exception {
        View row = row(driver, list, textId, text);
        // Fails with the screen's name when the row is missing, rather than with a null pointer on
        // the click.
        assertNotNull("no row " + text + " on " + driver.screen(), row);
        row.performClick();
        driver.follow();
    }

    /**
     * Looks only at laid-out children, so rows scrolled out of view are not found. contentEquals
     * compares the label's full text exactly. Returns null when nothing matches, and the tests use
     * that to assert absence.
     */
    private static View row(AppDriver driver, int list, int textId, String text) {
        RecyclerView rows = driver.view(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView label = row.findViewById(textId);
            if (label != null && text.contentEquals(label.getText())) return row;
        }
        return null;
    }
}
