package com.brilanex.mobile.myport.watch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.Intercom;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.main.sonnerie.SonnerieActivity;
import com.brilanex.mobile.myport.presentation.wear.WearListenerService;
import com.brilanex.mobile.myport.presentation.wear.WearNotificationService;
import com.brilanex.mobile.myport.watch.basic.DataLayerListenerService;
import com.brilanex.mobile.myport.watch.sonnerie.WearSonnerieActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import wear.WearDataLayer;

/**
 * A doorbell push to Anna's signed-in phone rings on her watch, joined through the data layer: the watch's doorbell
 * asks the phone for the event, shows the door and the picture of the phone's answer, and unlocks that door.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WearDataLayer.class)
public class PhoneDoorbellOnWatchTest {
    @Test
    public void doorbellShowsTheSiteThenTheDoorItUnlocks() throws Exception {
        Intercom intercom = Intercom.signIn();
        AppDriver app = intercom.app;
        // Both apps run in this JVM, so each sees both nodes (and ignores the other's paths).
        WearDataLayer.connect("phone", "Anna's phone", WearListenerService.class);
        WearDataLayer.connect("watch", "Anna's watch", DataLayerListenerService.class);

        intercom.push("action", "notification", "id", "7", "server", "{\"name\":\"eu\"}");
        app.waitFor(SonnerieActivity.class);
        Intent toWatch;
        do toWatch = shadowOf((android.app.Application) app.app).getNextStartedService();
        while (!"action-sonnerie-event".equals(toWatch.getAction()));
        Robolectric.buildService(WearNotificationService.class, toWatch).create().startCommand(0, 1);

        app.waitFor(WearSonnerieActivity.class);
        assertEquals("Harbour Tower", app.text(R.id.site_name));
        app.waitUntil("the door's unlock", () -> !app.backend.requests("/HT-01/101/standard-unlock").isEmpty());
        assertEquals("Main Entrance", app.text(R.id.lock_name));
        Drawable picture = ((ImageView) app.view(R.id.snapshot)).getDrawable();
        assertEquals("the push's 4x3 picture", 4, picture.getIntrinsicWidth());
    }
}
