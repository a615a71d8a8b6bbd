package com.brilanex.mobile.myport.presentation.main.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.CloudBackend;

/** Visitor tickets on site HT-01, signed in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {
    /** Taps a row of a list of the screen on top (rows listen to taps themselves). */
    static void tapRow(AppDriver app, int listId, int row) throws Exception {
        ListView list = app.view(listId);
        list.getAdapter().getView(row, null, list).performClick();
        app.follow();
    }

    private static RecyclerView tickets(AppDriver app, int count) throws Exception {
        RecyclerView list = app.view(R.id.listView);
        app.waitUntil(count + " tickets", () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void ticketListOpensATicketWhoseIdentityIsConfirmed() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        app.tap(R.id.tab_visitor);
        tickets(app, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        app.follow();
        app.screen(TicketInfoActivity.class);
        assertEquals("Carla Gast", app.text(R.id.contact_name_txt));
        app.tap(R.id.ticket_confirmation_layout);
        app.waitUntil("the confirmation", () -> app.text(R.id.ticket_identity_info).equals(app.app.getString(R.string.validated)));
        assertEquals("{\"validationState\":\"validated\"}", app.backend.requests("ticket/").get(1).body);
    }

    @Test
    public void newTicketNeedsAVisitorThenIsCreatedAndShared() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        app.tap(R.id.tab_visitor);
        tickets(app, 1);
        app.tap(R.id.fabButtonPlus);
        app.tap(R.id.ticket_send_btn);
        assertEquals(app.app.getString(R.string.ticket_not_valid_number), app.dialog());

        app.type(R.id.contact_name_txt, "Dora Besuch");
        app.type(R.id.contact_detail_txt, "+41 79 123 45 67");
        tapRow(app, R.id.ticket_detail_list, 3);
        tapRow(app, R.id.option_list, 1); // one hour
        tapRow(app, R.id.ticket_detail_list, 4);
        app.type(R.id.edit_text, "See you at the reception");
        shadowOf(app.screen()).clickMenuItem(R.id.action_done);
        app.follow();
        Activity ticket = app.tap(R.id.ticket_send_btn);
        app.waitUntil("the share sheet", () -> !app.outside.isEmpty());
        Intent chooser = app.outside.get(0);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT); // the test phone has no telephony: shared, not texted
        assertEquals("+41791234567", share.getStringExtra("address"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("See you at the reception\n\n" + app.backend.base + "ticket/"));
        CloudBackend.Request sent = app.backend.requests("json").get(app.backend.requests("json").size() - 1);
        assertTrue(sent.body, sent.body.contains("\"expiredMinutes\":60") && sent.body.contains("\"text\":\"See you at the reception\""));

        shadowOf(ticket).receiveResult(chooser, Activity.RESULT_CANCELED, null); // back from the share sheet
        app.follow();
        tickets(app, 2);
    }
}
