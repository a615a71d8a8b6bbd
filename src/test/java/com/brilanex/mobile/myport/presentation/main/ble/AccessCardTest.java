/*
 * Follows the access card from push to door. A cloud message is fed straight into the app's
 * Firebase messaging service. It has to open the badge overlay for the card's site. After the
 * overlay is closed, unlocking from the home list has to send exactly that card to the reader in
 * range and report the door as opened.
 */
package com.brilanex.mobile.myport.presentation.main.ble;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.util.push.FCMMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import device.BleReader;

/** The access card: pushed by the cloud, shown as a badge, and sent to the reader at the door. */
@RunWith(RobolectricTestRunner.class)
public class AccessCardTest {
    @Test
    public void theCardIsShownAsABadgeAndPublishedToTheDoorReader() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        // The returned reader is kept so the cards it receives can be checked below.
        BleReader door = app.doorInRange(-45);

        // the cloud pushes the user's card, as Firebase delivers it
        Robolectric.buildService(FCMMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("cloud")
                .addData("action", "cloudcard").addData("card", "04A1B2C3D4E5").addData("siteid", "HT-01")
                .addData("alert", "Your badge").addData("expiredMinutes", "30").build());
        // Runs what the push queued, so that the overlay screen is on top.
        app.follow();
        app.screen(BadgeOverlayActivity.class);
        assertEquals("Harbour Tower", app.text(R.id.site_name));
        app.tap(R.id.btn_close);

        RecyclerView doors = app.view(R.id.rvHomeFloorList);
        // Closing the overlay returns to the home list, whose door row must be laid out again
        // before it can be clicked.
        app.waitUntil("the door listed again", () -> doors.getChildCount() == 1);
        doors.getChildAt(0).findViewById(R.id.bItemLockSimpleUnlock).performClick();
        // Equality with a one-element list means the reader got this card and no other card.
        app.waitUntil("the card at the reader", () -> door.cards.equals(Collections.singletonList("04A1B2C3D4E5")));
        app.waitUntil("the door opened", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The success alert names the door, unlike the failure message the history test expects
        // without a card.
        assertEquals("Main Entrance has been opened",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
