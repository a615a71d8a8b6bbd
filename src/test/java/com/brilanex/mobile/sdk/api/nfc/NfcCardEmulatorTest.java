package com.brilanex.mobile.sdk.api.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;

import app.access.DistanceLimit;
import app.access.InteractionMode;
import app.access.SdkFacade;
import app.access.Settings;
import beacon.cache.BleProtocol;
import kotlin.collections.SetsKt;
import kotlinx.coroutines.Dispatchers;

/**
 * NFC card emulation as a caller of the SDK runs it (the app itself starts the SDK in BLE mode only): the Tap mode
 * turns it on and off, and a reader's APDUs reach NfcCardEmulator as Android hands them to a HostApduService.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcCardEmulatorTest {
    /** A reader's SELECT of an application id (the code names none and accepts any). */
    static final String SELECT = "00A40400" + "07" + "F0000000000001";

    /** A phone with NFC on and host card emulation; the SDK started in Tap mode; the service Android binds. */
    static NfcCardEmulator startTapMode(SdkFacade sdk) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        sdk.sendSettings(new Settings(null, SetsKt.setOf(InteractionMode.Tap), false, false, "en", new LinkedHashSet<>(),
                null, new DistanceLimit(-90, -35), Dispatchers.getMain()), null);
        sdk.requestStatus(null);
        NfcCardEmulator card = Robolectric.buildService(NfcCardEmulator.class).create().get();
        awaitReply(card, SELECT, "9000");
        return card;
    }

    static String reply(NfcCardEmulator card, String apdu) {
        return NfcCardEmulator.ApduUtils.bytesToHex(NfcCardEmulator.Companion,
                card.processCommandApdu(BleProtocol.INSTANCE.hexToBytes(apdu), null)).toUpperCase();
    }

    /** The SDK works on its own thread: waits up to 10 s for the reply. */
    static void awaitReply(NfcCardEmulator card, String apdu, String expected) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !reply(card, apdu).equals(expected)
                && System.currentTimeMillis() < end; ) Thread.sleep(50);
        assertEquals(expected, reply(card, apdu));
    }

    @Test
    public void tapModeTurnsCardEmulationOnAndOff() throws Exception {
        SdkFacade sdk = new SdkFacade(RuntimeEnvironment.getApplication());
        NfcCardEmulator card = startTapMode(sdk);
        // the nonce command: the identity key is the code's placeholder, so no identity can be encrypted
        assertEquals("0000", reply(card, "00820000" + "10" + "00112233445566778899AABBCCDDEEFF"));
        sdk.requestStop(null);
        awaitReply(card, SELECT, "6F00");
    }
}
