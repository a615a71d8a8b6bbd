/*
 * Rings the app from the door station through the Intercom helper, accepts the call, toggles the
 * microphone and speaker, and opens the door from the call screen. It checks the audio state, the
 * unlock request and the confirmation toast.
 */
package com.brilanex.mobile.myport.presentation.main.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.Intercom;
import com.brilanex.mobile.myport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A visitor call from the door station, answered on the call screen. */
@RunWith(RobolectricTestRunner.class)
public class SipCallActivityTest {
    @Test
    public void answerSwitchAudioAndOpenTheDoor() throws Exception {
        Intercom intercom = Intercom.signIn();
        AppDriver app = intercom.app;
        intercom.ring();
        // Ringing alone makes the app contact the backend's proxy path.
        assertFalse(app.backend.requests("sh/httpproxy/").isEmpty());

        intercom.accept();
        // Waits until the door station records the first call as answered with 200.
        intercom.awaitDoor("call1 200");
        AudioManager audio = (AudioManager) app.app.getSystemService(Context.AUDIO_SERVICE);
        // Microphone and speaker both start off, and one tap on each turns both on.
        assertFalse(audio.isMicrophoneMute() || audio.isSpeakerphoneOn());
        app.tap(R.id.tbSipCallMicrophone);
        app.tap(R.id.tbSipCallSpeaker);
        assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());

        app.tap(R.id.bSipCallDoor);
        // Opening the door ends the call, seen by the door station as a BYE.
        intercom.awaitDoor("call1 BYE");
        assertEquals("PUT", app.backend.requests("/HT-01/101/standard-unlock").get(0).method);
        // The toast names the opened door through a formatted string resource.
        assertEquals(app.app.getString(R.string.sip_call_door_has_been_opened, "Main Entrance"), ShadowToast.getTextOfLatestToast());
    }
}
