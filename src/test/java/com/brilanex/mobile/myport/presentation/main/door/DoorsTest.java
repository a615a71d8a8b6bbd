package com.brilanex.mobile.myport.presentation.main.door;

import static org.junit.Assert.assertEquals;
import static com.brilanex.mobile.myport.presentation.main.door.Doors.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The doors tab: the site's doors with their states, and the unlock slider with its camera image. */
@RunWith(RobolectricTestRunner.class)
public class DoorsTest {
    @Test
    public void doorListShowsTheStatesAndTheSliderUnlocksAndLocks() throws Exception {
        AppDriver app = doors();
        assertEquals(List.of("Garage Door", "Locked", "Main Entrance", "Locked"), rows(app));

        tapText(app, "Main Entrance");
        app.screen(UnlockSliderActivity.class);
        app.waitUntil("the camera image", () -> {
            ImageView camera = app.view(R.id.cam_img);
            Bitmap image = camera.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) camera.getDrawable()).getBitmap() : null;
            return image != null && image.getWidth() == 64 && image.getHeight() == 48; // the stand-in's camera.png
        });
        slide(app, true);
        app.waitUntil("unlocked", () -> app.text(R.id.lbl_unlock).equals("Slide to lock"));
        assertEquals("PUT", last(app.backend, "/101/standard-unlock").method);
        app.tap(R.id.btn_close);
        assertEquals(List.of("Garage Door", "Locked", "Main Entrance", "Unlocked"), rows(app));

        tapText(app, "Main Entrance");
        slide(app, false);
        app.waitUntil("locked", () -> app.text(R.id.lbl_unlock).equals("Slide to unlock"));
        assertEquals("PUT", last(app.backend, "/101/release").method);
    }
}
