/*
 * Drives the push messaging service through three messages in order, all sharing one signed-in
 * Intercom and its fake backend. A new token goes through firebase-messaging's own broadcast
 * processor, and the backend must then see a POST for that token. After that, a message with an
 * unknown action must leave the app on MainActivity, and an allocation must open
 * AllocationActivity.
 */
package com.brilanex.mobile.myport.util.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.Intercom;
import com.brilanex.mobile.myport.presentation.main.MainActivity;
import com.brilanex.mobile.myport.presentation.main.allocation.AllocationActivity;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

/** Push messages as firebase-messaging hands them to the app: a new token, an elevator allocation, an unknown kind. */
@RunWith(RobolectricTestRunner.class)
public class FCMMessagingServiceTest {
    @Test
    public void newTokenAllocationAndUnknownMessages() throws Exception {
        Intercom intercom = Intercom.signIn();
        AppDriver app = intercom.app;
        // firebase-messaging hands a new token to the messaging service (started, as for a high-priority message)
        new FcmBroadcastProcessor(app.app).startMessagingService(app.app, new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "push-token-2").addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        // Robolectric records service starts without running them, so the service is started here
        // before the token can be registered.
        intercom.startMessagingService();
        // Waits until exactly two requests on the androiddevice path have reached the backend.
        app.waitUntil("the token's registration", () -> app.backend.requests("androiddevice/").size() == 2);
        assertEquals("POST", app.backend.requests("/push-token-2/320001").get(0).method);

        intercom.push("action", "unknown", "siteid", "HT-01");
        // follow returns the screen the app is on, and an unknown action must leave that screen as
        // the main one.
        assertTrue(app.follow() instanceof MainActivity);

        // withNano(0) cuts the time stamp to whole seconds, so its text has no fraction.
        intercom.push("action", "allocation", "timeStamp", LocalDateTime.now(ZoneOffset.UTC).withNano(0).toString(),
                "car", "1", "start", "0", "destination", "2", "siteid", "HT-01", "allocation", "A");
        app.waitFor(AllocationActivity.class);
    }
}
