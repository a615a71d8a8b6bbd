/*
 * Sends a doorbell push to the app through the Intercom helper and waits for the doorbell screen.
 * It checks the door name, location, visitor image and the door state fetched from the backend,
 * then unlocks through a confirmation dialog and waits for the unlock request.
 */
package com.brilanex.mobile.myport.presentation.main.sonnerie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.Intercom;
import com.brilanex.mobile.myport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The doorbell: the backend's push names a ring at a door, the app fetches it and opens the doorbell screen. */
@RunWith(RobolectricTestRunner.class)
public class SonnerieActivityTest {
    @Test
    public void ringShowsTheDoorPollsItsStateAndUnlocks() throws Exception {
        Intercom intercom = Intercom.signIn();
        AppDriver app = intercom.app;
        // The arguments alternate keys and values; the push carries only an id and a server, not
        // the door itself.
        intercom.push("action", "notification", "id", "7", "server", "{\"name\":\"eu\"}");
        app.waitFor(SonnerieActivity.class);
        assertEquals("Main Entrance", app.text(R.id.txtTitle));
        assertTrue(app.text(R.id.location_title).endsWith("Harbour Tower"));
        assertNotNull(((ImageView) app.view(R.id.visitor_calling_img)).getDrawable());
        // The state label fills in after the screen opens, so the test polls until it reads
        // locked, and a lockstate request must have been made.
        app.waitUntil("the door's state", () -> app.text(R.id.txtState).equals(app.app.getString(R.string.door_state_locked)));
        assertFalse(app.backend.requests("lockstate/").isEmpty());

        // Tapping the door panel asks first, and the dialog's positive button sends the unlock.
        app.tap(R.id.door_panel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitUntil("the unlock", () -> !app.backend.requests("/HT-01/101/standard-unlock").isEmpty());
    }
}
