package com.brilanex.mobile.myport.util.sip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brilanex.mobile.myport.Intercom;
import com.brilanex.mobile.myport.presentation.main.sip.SipCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SIP account from the first sync's SIP settings, and its end when the user removes the app's task. */
@RunWith(RobolectricTestRunner.class)
public class StopSipServiceTest {
    @Test
    public void removingTheTaskEndsTheCallAndTheRegistration() throws Exception {
        Intercom intercom = Intercom.signIn();
        intercom.ring();
        assertEquals("registered", intercom.door.events().get(0));

        // Android calls onTaskRemoved on the running service that the call screen started
        Intent started;
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started.getComponent() == null || !started.getComponent().getClassName().equals(StopSipService.class.getName()));
        StopSipService service = Robolectric.buildService(StopSipService.class, started).create().startCommand(0, 1).get();
        service.onTaskRemoved(new Intent(RuntimeEnvironment.getApplication(), SipCallActivity.class));
        intercom.awaitDoor("call1 603");
        intercom.awaitDoor("unregistered");
    }
}
