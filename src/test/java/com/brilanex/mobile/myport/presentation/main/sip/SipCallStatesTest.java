package com.brilanex.mobile.myport.presentation.main.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.Intercom;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A call declined on the call screen, one the caller gives up (after a call the app counts itself in the background,
 * so this one comes as a notification), both in the call history, and a second call while one is up, whose visitor
 * is then transferred.
 */
@RunWith(RobolectricTestRunner.class)
public class SipCallStatesTest {
    @Test
    public void declinedCancelledAndSecondCalls() throws Exception {
        Intercom intercom = Intercom.signIn();
        AppDriver app = intercom.app;
        intercom.ring();
        intercom.decline();
        intercom.awaitDoor("call1 603");
        app.waitFor(MainActivity.class);

        intercom.ring();
        intercom.door.cancel();
        intercom.awaitDoor("call2 487");
        app.waitFor(MainActivity.class);
        assertEquals(app.app.getString(R.string.sip_call_disconnect_by_remote), ShadowToast.getTextOfLatestToast());

        app.tap(R.id.tab_activity);
        RecyclerView calls = app.view(R.id.rvHistory);
        assertEquals(2, calls.getAdapter().getItemCount());
        calls.findViewHolderForAdapterPosition(0).itemView.performClick();
        app.waitFor(ActivityCallHistoryDetail.class);
        assertEquals("Lobby door", app.text(R.id.tvItemCallHistoryName));
        app.back();

        intercom.ring();
        intercom.accept();
        intercom.awaitDoor("call3 200");
        int second = intercom.call();
        intercom.awaitDoor("call" + second + " 486");
        app.screen(SipCallActivity.class);
        assertEquals("Lobby door", app.text(R.id.tvSipCallFromPlace));

        // the visitor is sent on to the garage door
        app.tap(R.id.bSipCallTransfer);
        app.waitFor(StartTransferActivity.class);
        assertEquals("Garage Door", app.text(R.id.tvStartTransferDefaultDestination));
        app.tap(R.id.llStartTransferDefault);
        app.waitUntil("the transfer", () -> app.backend.requests("json/").stream().anyMatch(r -> r.body.contains("\"seamless\"")));
        assertTrue(app.backend.requests("json/").stream().anyMatch(r -> r.body.contains("\"seamless\"") && r.body.contains("102")));
    }
}
