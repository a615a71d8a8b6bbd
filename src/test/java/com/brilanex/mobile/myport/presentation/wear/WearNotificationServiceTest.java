/*
 * Checks that an elevator allocation arriving as a push on the phone makes the app start a service
 * intent for the watch that carries the parsed allocation. The test signs in, feeds a data-only
 * RemoteMessage straight into a freshly created FCMMessagingService, and then drains the service
 * starts Robolectric recorded. It keeps the last one with the watch action and checks its
 * component and its Allocation extra.
 */
package com.brilanex.mobile.myport.presentation.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.model.Allocation;
import com.brilanex.mobile.myport.util.push.FCMMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;

/** An elevator allocation pushed to the signed-in phone is handed on to the watch by WearNotificationService. */
@RunWith(RobolectricTestRunner.class)
public class WearNotificationServiceTest {
    @Test
    public void pushedAllocationGoesOnToTheWatch() throws Exception {
        AppDriver.signIn("anna@example.com", "harbour-7");
        Map<String, String> push = new HashMap<>();
        push.put("action", "allocation");
        // The time stamp is the current UTC time in LocalDateTime's ISO-8601 text form.
        push.put("timeStamp", LocalDateTime.now(ZoneOffset.UTC).toString());
        push.put("siteid", "HT-01");
        push.put("car", "2");
        push.put("start", "0");
        push.put("destination", "7");
        push.put("allocation", "B");
        // Robolectric builds and creates the service so its lifecycle has run, and the message is
        // handed to onMessageReceived directly rather than through firebase-messaging's delivery.
        Robolectric.buildService(FCMMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("phone@fcm.example").setData(push).build());

        // Stays null if no started service has the watch action, which the assertion below reports
        // as "nothing for the watch".
        Intent toWatch = null;
        // getNextStartedService removes each intent it returns, so the loop drains the queue, and
        // the last matching intent wins if there are several.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("action-elevator-event".equals(started.getAction())) toWatch = started;
        }
        assertNotNull("nothing for the watch", toWatch);
        assertEquals(WearNotificationService.class.getName(), toWatch.getComponent().getClassName());
        // The expected "B#7" joins the car letter from the push's "allocation" field (B) with its
        // "destination" floor (7).
        Allocation allocation = (Allocation) toWatch.getSerializableExtra("allocation");
        assertEquals("B#7", allocation.getCarLetter() + "#" + allocation.getToFloor());
    }
}
