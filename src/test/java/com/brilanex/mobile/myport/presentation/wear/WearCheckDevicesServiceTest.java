package com.brilanex.mobile.myport.presentation.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.prefs.AppPreferences;
import wear.WearDataLayer;

/**
 * WearCheckDevicesService, started with its commands as Android starts a service: of two watches in reach only one
 * has the app, so it reports the app on some with that watch's name; asked to open the store on the other, it sends
 * the store page there and reports the companion's answer (none here, so failed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WearDataLayer.class)
public class WearCheckDevicesServiceTest {
    @Test
    public void findsTheWatchWithoutTheAppAndOpensTheStoreOnIt() {
        Application app = RuntimeEnvironment.getApplication();
        WearDataLayer.connect("w1", "Watch One", null, "verify_remote_myport_wear_app");
        WearDataLayer.connect("w2", "Watch Two", null);
        WearCheckDevicesService service = Robolectric.buildService(WearCheckDevicesService.class).create().get();

        service.onStartCommand(command(WearCheckDevicesService.CMD_CHECK_DEVICES), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent status = lastStatus(app);
        assertEquals(WearCheckDevicesService.STATE_INSTALLED_ON_SOME, status.getIntExtra(WearCheckDevicesService.EXTRA_STATUS, -1));
        assertEquals("Watch One", status.getStringExtra(WearCheckDevicesService.EXTRA_INFO));
        assertTrue(AppPreferences.getInstance(app).getBoolean(WearCheckDevicesService.EXTRA_HAS_WEAR_WITH_MYPORT));
        assertTrue(AppPreferences.getInstance(app).getBoolean(WearCheckDevicesService.EXTRA_HAS_WEAR_WITHOUT_MYPORT));

        service.onStartCommand(command(WearCheckDevicesService.CMD_OPEN_PLAYSTORE_ON_WEAR), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WearCheckDevicesService.RESULT_PLAYSTORE_FAILED, lastStatus(app).getIntExtra(WearCheckDevicesService.EXTRA_STATUS, -1));
    }

    private static Intent command(String cmd) {
        return new Intent().putExtra(WearCheckDevicesService.EXTRA_COMMAND, cmd);
    }

    private static Intent lastStatus(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(WearCheckDevicesService.ACTION_WEAR_STATUS, last.getAction());
        return last;
    }
}
