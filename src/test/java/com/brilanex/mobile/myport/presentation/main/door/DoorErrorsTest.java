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

/** A remote unlock that the server refuses, and one that does not reach the server; a refused shortcut unlock. */
@RunWith(RobolectricTestRunner.class)
public class DoorErrorsTest {
    @Test
    public void refusedUnlockAndServerErrorShowUnlockFailed() throws Exception {
        AppDriver app = doors();
        tapText(app, "Garage Door"); // the stand-in's door that refuses
        slide(app, true);
        app.waitUntil("the refusal", () -> "Unlock failed".equals(ShadowToast.getTextOfLatestToast()));
        app.waitUntil("the knob back", () -> app.text(R.id.lbl_unlock).equals("Slide to unlock"));
        app.tap(R.id.btn_close);

        ShadowToast.reset();
        app.backend.failNext("/101/standard-unlock", 503);
        tapText(app, "Main Entrance");
        slide(app, true);
        app.waitUntil("the failure", () -> "Unlock failed".equals(ShadowToast.getTextOfLatestToast()));
        app.tap(R.id.btn_close);
        assertEquals(List.of("Garage Door", "Locked", "Main Entrance", "Locked"), rows(app));
    }

    @Test
    public void aRefusedShortcutUnlockSaysSoAndCloses() throws Exception {
        AppDriver app = doors(); // the Garage Door, first in the list, refuses
        app.home(); // leaving the app publishes the shortcut to the first door
        ShortcutInfo shortcut = app.app.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(s -> s.getId().equals("lock_most_used")).findFirst().get();
        app.open(shortcut.getIntent());
        app.waitUntil("the refusal", () -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        app.waitUntil("the shortcut screen closed", () -> !(app.screen() instanceof ActivityUnlockByShortcut));
    }
}
