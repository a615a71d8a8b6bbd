package com.brilanex.mobile.myport.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.wear.WearListenerService;
import com.brilanex.mobile.myport.watch.basic.CardUIActivity;
import com.brilanex.mobile.myport.watch.basic.DataLayerListenerService;
import com.brilanex.mobile.myport.watch.basic.WatchLauncherActivity;
import com.brilanex.mobile.myport.watch.verifyremoteapp.VerifyRemoteAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import data.CardStore;
import storage.PhoneAppCheck;
import wear.WearDataLayer;

/**
 * The watch, connected to Dora's signed-in phone through the data layer, gets from the phone's WearListenerService
 * the flags (/myport_info), the beacons of her sites with their cloud cards (/myport_beacons) and the site names
 * (/myport_sites); its BLE unlock then publishes her site's card to the site's reader, and the card screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WearDataLayer.class)
public class PhoneDataOnWatchTest {
    @Test
    public void watchUnlocksWithTheCardAndSiteThePhoneSent() throws Exception {
        AppDriver driver = AppDriver.signIn("dora@example.com", "garage-4");
        WearDataLayer.thisDevice(DataLayerListenerService.class);
        WearDataLayer.connect("phone", "Dora's phone", WearListenerService.class, PhoneAppCheck.CAPABILITY);

        // The watch app starts: it finds the phone app and shows the phone's flags (Dora's site calls no elevator).
        driver.open(new Intent(driver.app, WatchLauncherActivity.class));
        driver.screen(VerifyRemoteAppActivity.class);
        assertEquals(driver.app.getString(R.string.verifyremoteapp_state_phoneapp, "Dora's phone"), driver.text(R.id.installed_on_phone_check));
        TextView elevator = driver.view(R.id.elevator_check);
        driver.waitUntil("the phone's flags", () -> shadowOf(elevator.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.ic_cc_clear);
        driver.waitUntil("the site's cloud card", () -> CardStore.getInstance(driver.app).getCard("4", "cloudcard") != null);

        // At the garage reader (Garage Row's iBeacon 4/102) the watch publishes the site's card from the backend.
        BluetoothGatt gatt = WatchTests.readerCloseBy(WatchTests.scanFromFace(), 4, 102);
        byte[] handshake = new byte[19];
        handshake[1] = 16;
        WatchTests.indicate(gatt, handshake);
        String publish = new String(WatchTests.lastFrame(gatt, new byte[16]), StandardCharsets.UTF_8);
        assertTrue(publish, publish.contains("0B1C2D3E4F50"));
        WatchTests.indicate(gatt, new byte[]{2, 16, 0});

        CardUIActivity card = driver.waitFor(CardUIActivity.class);
        assertEquals(driver.app.getColor(R.color.lock_green), ((ColorDrawable) card.findViewById(R.id.unlock_layout).getBackground()).getColor());
        // It asked the phone for the site names; woken again, it shows the site.
        driver.follow();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(card);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(card);
        assertEquals("Garage Row", driver.text(R.id.infotext));

        // Out of the phone's reach, the check screen, shown again, tells that the phone can't be reached.
        WearDataLayer.disconnect("phone");
        driver.back();
        driver.screen(VerifyRemoteAppActivity.class);
        driver.waitUntil("the phone out of reach", () -> shadowOf(elevator.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.ic_cloud_off_white_24dp);
    }
}
