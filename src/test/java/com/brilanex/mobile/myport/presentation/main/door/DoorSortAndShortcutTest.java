package com.brilanex.mobile.myport.presentation.main.door;

import static org.junit.Assert.assertEquals;
import static com.brilanex.mobile.myport.presentation.main.door.Doors.*;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The door sort order chosen in the settings, kept across a restart: "Most used" follows the doors' unlocks; the
 *  launcher shortcut to the first door. */
@RunWith(RobolectricTestRunner.class)
public class DoorSortAndShortcutTest {
    /** Opens the door's slider, unlocks it the given number of times (locking it again after each) and closes it. */
    private static void unlock(AppDriver app, String door, int times) throws Exception {
        tapText(app, door);
        for (int i = 0; i < times; i++) {
            slide(app, true);
            app.waitUntil("unlocked", () -> app.text(R.id.lbl_unlock).equals("Slide to lock"));
            slide(app, false);
            app.waitUntil("locked", () -> app.text(R.id.lbl_unlock).equals("Slide to unlock"));
        }
        app.tap(R.id.btn_close);
    }

    @Test
    public void mostUsedFollowsTheUnlocksAfterARestartAndTheShortcutUnlocksTheFirstDoor() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        app.backend.state.getJSONArray("sites").getJSONObject(0).getJSONArray("lockstates").getJSONObject(1).remove("refuse"); // the Garage Door opens
        tapText(app, app.app.getString(R.string.settings));
        tapText(app, "Sort by");
        app.screen(ActivitySortDoors.class);
        tapText(app, "Most used"); // no door used yet: the site's own order
        app.back();
        app.tap(R.id.tab_doors);
        app.waitUntil("the doors", () -> rows(app).size() == 4);
        assertEquals(List.of("Main Entrance", "Locked", "Garage Door", "Locked"), rows(app));
        unlock(app, "Garage Door", 2);
        unlock(app, "Main Entrance", 1);
        app.back();

        AppDriver again = AppDriver.launch();
        again.waitUntil("main screen", () -> again.screen().getClass().getSimpleName().equals("MainActivity"));
        again.tap(R.id.tab_doors);
        again.waitUntil("the doors", () -> rows(again).size() == 4);
        assertEquals(List.of("Garage Door", "Locked", "Main Entrance", "Locked"), rows(again));

        again.home(); // leaving the app publishes the shortcut to the first door
        ShortcutInfo shortcut = again.app.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(s -> s.getId().equals("lock_most_used")).findFirst().get();
        assertEquals("Garage Door", shortcut.getShortLabel().toString());
        again.open(shortcut.getIntent());
        again.waitUntil("the unlock", () -> "Door unlocked\nGarage Door".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, again.backend.requests("/102/standard-unlock").size());
    }
}
