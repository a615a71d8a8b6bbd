package com.brilanex.mobile.sdk.api.nfc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.access.SdkFacade;

/** A reader's command that the card doesn't know (READ BINARY) gets the error status word while emulation is on. */
@RunWith(RobolectricTestRunner.class)
public class NfcUnknownCommandTest {
    @Test
    public void unknownCommandIsRefused() throws Exception {
        NfcCardEmulator card = NfcCardEmulatorTest.startTapMode(new SdkFacade(RuntimeEnvironment.getApplication()));
        assertEquals("6F00", NfcCardEmulatorTest.reply(card, "00B0000010"));
    }
}
