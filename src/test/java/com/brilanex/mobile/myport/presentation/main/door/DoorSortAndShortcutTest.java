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

/** The door sort order chosen in the settings, kept across a restart; the launcher shortcut to the first door. */
@RunWith(RobolectricTestRunner.class)
public class DoorSortAndShortcutTest {
    @Test
    public void sortOrderHoldsAfterARestartAndTheShortcutUnlocksTheFirstDoor() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        tapText(app, app.app.getString(R.string.settings));
        tapText(app, "Sort by");
        app.screen(ActivitySortDoors.class);
        tapText(app, "Most used"); // no door used yet: the site's own order
        app.back();
        app.tap(R.id.tab_doors);
        app.waitUntil("the doors", () -> rows(app).size() == 4);
        assertEquals(List.of("Main Entrance", "Locked", "Garage Door", "Locked"), rows(app));
        app.back();

        AppDriver again = AppDriver.launch();
        again.waitUntil("main screen", () -> again.screen().getClass().getSimpleName().equals("MainActivity"));
        again.tap(R.id.tab_doors);
        again.waitUntil("the doors", () -> rows(again).size() == 4);
        assertEquals(List.of("Main Entrance", "Locked", "Garage Door", "Locked"), rows(again));

        again.home(); // leaving the app publishes the shortcut to the first door
        ShortcutInfo shortcut = again.app.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(s -> s.getId().equals("lock_most_used")).findFirst().get();
        assertEquals("Main Entrance", shortcut.getShortLabel().toString());
        again.open(shortcut.getIntent());
        again.waitUntil("the unlock", () -> "Door unlocked\nMain Entrance".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("PUT", last(again.backend, "/101/standard-unlock").method);
    }
}
