/*
 * Signs in to the doors tab through the Doors helper, checks the door list, then opens the unlock
 * slider for Main Entrance and slides it both ways, checking each step against the requests the
 * backend recorded. It then subscribes to doorbell calls through a confirmation dialog, checks the
 * posted body, and marks the door as a favourite. Each step waits on shown text or recorded
 * requests before asserting.
 */
package com.brilanex.mobile.myport.presentation.main.door;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.brilanex.mobile.myport.presentation.main.door.Doors.*;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The doors tab: the site's doors with their states; the unlock slider with its camera image, doorbell and favourite. */
@RunWith(RobolectricTestRunner.class)
public class DoorsTest {
    @Test
    public void doorListShowsTheStatesAndTheSliderUnlocksLocksAndSubscribes() throws Exception {
        AppDriver app = doors();
        // rows collects every visible non-empty TextView in order, so each door name is followed
        // by its state label.
        assertEquals(List.of("Garage Door", "Locked", "Main Entrance", "Locked"), rows(app));

        tapText(app, "Main Entrance");
        app.screen(UnlockSliderActivity.class);
        // The image arrives after the screen opens, so this polls until the ImageView holds a
        // BitmapDrawable of exactly 64 by 48; any other drawable counts as not loaded yet.
        app.waitUntil("the camera image", () -> {
            ImageView camera = app.view(R.id.cam_img);
            Bitmap image = camera.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) camera.getDrawable()).getBitmap() : null;
            return image != null && image.getWidth() == 64 && image.getHeight() == 48; // the stand-in's camera.png
        });
        slide(app, true);
        app.waitUntil("unlocked", () -> app.text(R.id.lbl_unlock).equals("Slide to lock"));
        // last fails with a message if no matching request exists, and otherwise takes the newest
        // one.
        assertEquals("PUT", last(app.backend, "/101/standard-unlock").method);
        app.tap(R.id.btn_close);
        // Once the slider closes, only Main Entrance shows the new state.
        assertEquals(List.of("Garage Door", "Locked", "Main Entrance", "Unlocked"), rows(app));

        tapText(app, "Main Entrance");
        slide(app, false);
        app.waitUntil("locked", () -> app.text(R.id.lbl_unlock).equals("Slide to unlock"));
        assertEquals("PUT", last(app.backend, "/101/release").method);
        // The tap opens a dialog, and its positive button confirms the subscription.
        app.tap(R.id.btn_subscription); // doorbell calls for this door
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success is read from the resource id the button's background was created from, as
        // recorded by Robolectric's drawable shadow.
        app.waitUntil("the doorbell subscription", () -> background(app, R.id.btn_subscription) == R.drawable.icon_doorbell_selected);
        // The body is compared as a whole string, so field order and values must match exactly.
        assertEquals("{\"type\":\"Sonnerie\",\"siteId\":\"HT-01\",\"tid\":101,\"enabled\":true}", app.backend.requests("subscription/").stream().filter(r -> r.method.equals("POST")).findFirst().get().body);
        app.tap(R.id.btn_fav);
        app.tap(R.id.btn_close);
        // Favouriting moves Main Entrance under its own heading, above the other doors.
        assertEquals(List.of("Favorite doors", "Main Entrance", "Locked", "Other doors", "Garage Door", "Locked"), rows(app));
    }

    private static int background(AppDriver app, int id) {
        return shadowOf(app.view(id).getBackground()).getCreatedFromResId();
    }
}
