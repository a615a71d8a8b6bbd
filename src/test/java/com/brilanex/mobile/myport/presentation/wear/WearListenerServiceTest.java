/*
 * Tests the phone's answers to two watch messages, delivered straight to a created
 * WearListenerService. A lock message leads to a PUT on the door's unlock path. A config message
 * opens the lock-slot screen. The site id in the payload is looked up by name in the signed-in
 * data, so the message carries the id the phone holds.
 */
package com.brilanex.mobile.myport.presentation.wear;

import static org.junit.Assert.assertEquals;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.watch.WatchTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.CloudBackend;

/** The signed-in phone app answers the watch's messages as the data layer delivers them to WearListenerService. */
@RunWith(RobolectricTestRunner.class)
public class WearListenerServiceTest {
    @Test
    public void watchUnlocksADoorAndOpensTheWatchSlotsOnThePhone() throws Exception {
        AppDriver driver = AppDriver.signIn("anna@example.com", "harbour-7");
        // Stays -1 if no site has that name, and the payload would then carry -1.
        int siteId = -1;
        for (SiteEntity site : DataHandler.getInstance().getSiteList()) {
            if (site.getName().equals("Harbour Tower")) siteId = site.getSiteId();
        }
        WearListenerService listener = Robolectric.buildService(WearListenerService.class).create().get();

        // The payload joins the site id and two values with "|"; the latter two reappear in the
        // backend path "/101/standard-unlock".
        listener.onMessageReceived(WatchTests.message("/lock", siteId + "|101|standard-unlock"));
        // The unlock reaches the backend later, so the test polls the recorded requests.
        driver.waitUntil("the unlock reached the backend", () -> !driver.backend.requests("/101/standard-unlock").isEmpty());
        CloudBackend.Request unlock = driver.backend.requests("/101/standard-unlock").get(0);
        assertEquals("PUT", unlock.method);

        listener.onMessageReceived(WatchTests.message("/myport_config", "config-on-phone"));
        driver.follow();
        driver.screen(ActivityWearLock.class);
    }
}
