package com.brilanex.mobile.myport.presentation.publicMyPORT;

import static org.junit.Assert.assertTrue;


import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.main.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.SdkReader;

/** A lift reader that takes the guest's call and never answers: the SDK's timeout is shown and the journey closes. */
@RunWith(RobolectricTestRunner.class)
public class GuestCallNoAnswerTest {
    @Test
    public void aCallTheReaderNeverAnswersEndsInTheTimeoutError() throws Exception {
        AppDriver app = AppDriver.toLogin();
        app.tap(R.id.bLoginAsAGuest);
        SdkReader lift = new SdkReader("C0:FF:EE:00:09:02", 7, 902, 10, 0, 9, 2);
        lift.destinations.add(new Object[]{0, 10, "Lobby"});
        lift.destinations.add(new Object[]{4, 14, "Sky Bar"});
        lift.comeInRange();
        app.waitUntil("the lift's floors", () -> Ui.find(app.screen().getWindow().getDecorView(), "Sky Bar") != null);
        lift.silent = true;
        Ui.tap(app, "Sky Bar");
        app.waitUntil("the error", () -> "FailedTimeout".equals(app.dialog()));
        // the call went out in a session the reader opened
        assertTrue(lift.requests.stream().anyMatch(request -> request[0] == SdkReader.CALL));
        app.waitFor(PublicMainActivity.class);
    }
}
