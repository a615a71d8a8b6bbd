/*
 * Tests visitor tickets. The one listed ticket is opened and its visitor's identity is confirmed.
 * A new ticket is then filled through the contact pick, the option lists, the date picker and the
 * message editor, created, and handed to the share sheet. Outside activities such as the
 * permission dialog, the contacts app and the chooser do not run. Their intents queue in
 * app.outside, and the test answers them in order with receiveResult, so each remove(0) must match
 * the request the form made. The backend's recorded requests are then read back to check what was
 * sent.
 */
package com.brilanex.mobile.myport.presentation.main.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.AppDriver;
import com.brilanex.mobile.myport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import backend.CloudBackend;
import device.PhoneContacts;

/** Visitor tickets on site HT-01, signed in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {
    /** Taps a row of a list of the screen on top (rows listen to taps themselves). */
    static void tapRow(AppDriver app, int listId, int row) throws Exception {
        // Creates a fresh row view with getView and clicks it, so the row must carry its own click
        // listener. The adapter position is the only selector.
        ListView list = app.view(listId);
        list.getAdapter().getView(row, null, list).performClick();
        app.follow();
    }

    private static RecyclerView tickets(AppDriver app, int count) throws Exception {
        RecyclerView list = app.view(R.id.listView);
        // The adapter must already be set when this is polled, and the count must match exactly.
        app.waitUntil(count + " tickets", () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void ticketListOpensATicketWhoseIdentityIsConfirmed() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        app.tap(R.id.tab_visitor);
        // Holder 0 exists once the list has laid out its one ticket; clicking its item view opens
        // the ticket info screen.
        tickets(app, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        app.follow();
        app.screen(TicketInfoActivity.class);
        assertEquals("Carla Gast", app.text(R.id.contact_name_txt));
        // Tapping the confirmation row sends the validation, and the screen then shows the
        // localized "validated" text.
        app.tap(R.id.ticket_confirmation_layout);
        app.waitUntil("the confirmation", () -> app.text(R.id.ticket_identity_info).equals(app.app.getString(R.string.validated)));
        // Takes the second request recorded under "ticket/" and checks its exact body.
        assertEquals("{\"validationState\":\"validated\"}", app.backend.requests("ticket/").get(1).body);
    }

    @Test
    public void newTicketNeedsAVisitorThenIsFilledThroughItsPickersCreatedAndShared() throws Exception {
        AppDriver app = AppDriver.signIn("anna@example.com", "harbour-7");
        app.tap(R.id.tab_visitor);
        tickets(app, 1);
        app.tap(R.id.fabButtonPlus);
        // An empty form is refused with a dialog saying the number is not valid.
        app.tap(R.id.ticket_send_btn);
        assertEquals(app.app.getString(R.string.ticket_not_valid_number), app.dialog());

        // the visitor from the phone's contacts: the user allows access, picks her, then one of her details
        PhoneContacts contacts = PhoneContacts.install();
        Uri dora = contacts.add("Dora Besuch");
        contacts.phone(dora, Phone.TYPE_MOBILE, "+41 79 123 45 67");
        contacts.email(dora, Email.TYPE_WORK, "dora@example.org");
        // tap returns the form activity, and that activity receives both results below.
        Activity form = app.tap(R.id.contact_button);
        // The permission is granted on the shadow first, so the app's own permission check agrees
        // with the granted result it is handed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The two extras are parallel arrays: one permission name and its grant result.
        shadowOf(form).receiveResult(app.outside.remove(0), Activity.RESULT_OK, new Intent() // Android's permission dialog
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_CONTACTS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        app.follow();
        shadowOf(form).receiveResult(app.outside.remove(0), Activity.RESULT_OK, new Intent().setData(dora)); // the contacts app's pick
        app.follow();
        app.screen(ContactDetailsActivity.class);
        tapRow(app, R.id.option_list, 0); // her mobile number
        assertEquals("Dora Besuch", app.text(R.id.contact_name_txt));

        // Detail rows, in order: 0 destination, 1 additional location, 2 start date, 3 duration, 4
        // message.
        tapRow(app, R.id.ticket_detail_list, 0);
        assertEquals(0, app.view(R.id.appbar).getTop()); // the app bar on top
        tapRow(app, R.id.option_list, 1); // destination: Offices (by floor: Reception, Offices, Roof Terrace)
        tapRow(app, R.id.ticket_detail_list, 1);
        tapRow(app, R.id.option_list, 1); // additional: Roof Terrace (the destination is not offered)
        // The additional-location list stays open after a pick, so it is closed with done from the
        // menu.
        shadowOf(app.screen()).clickMenuItem(R.id.action_done);
        app.follow();
        tapRow(app, R.id.ticket_detail_list, 2);
        assertEquals(0, app.view(R.id.appbar).getTop());
        app.tap(R.id.device_date_layout);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The picker is the latest dialog. It is set to tomorrow, and the same Calendar later
        // builds the expected start date.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.follow();
        shadowOf(app.screen()).clickMenuItem(R.id.action_done);
        app.follow();
        tapRow(app, R.id.ticket_detail_list, 3);
        tapRow(app, R.id.option_list, 1); // one hour
        tapRow(app, R.id.ticket_detail_list, 4);
        app.type(R.id.edit_text, "See you at the reception");
        shadowOf(app.screen()).clickMenuItem(R.id.action_done);
        app.follow();
        // Returns the ticket screen, which later receives the chooser's result.
        Activity ticket = app.tap(R.id.ticket_send_btn);
        // Creating the ticket queues a chooser intent in outside rather than starting it.
        app.waitUntil("the share sheet", () -> !app.outside.isEmpty());
        Intent chooser = app.outside.get(0);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT); // the test phone has no telephony: shared, not texted
        // The address is the picked mobile number with its spaces removed: "+41 79 123 45 67"
        // becomes "+41791234567".
        assertEquals("+41791234567", share.getStringExtra("address"));
        // The text is the message, a blank line, and then a link starting with the backend's base
        // and "ticket/".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("See you at the reception\n\n" + app.backend.base + "ticket/"));
        CloudBackend.Request sent = app.backend.requests("json").get(app.backend.requests("json").size() - 1);
        // "One hour" from the duration list is sent as 60 minutes.
        assertTrue(sent.body, sent.body.contains("\"expiredMinutes\":60") && sent.body.contains("\"text\":\"See you at the reception\""));
        // locations holds two ids, one for the destination and one for the additional location.
        // start begins with tomorrow's date and then "T", so only the date part is checked.
        assertTrue(sent.body, sent.body.contains("\"locations\":[202,203]")
                && sent.body.contains("\"start\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + "T"));

        // Cancelling the chooser returns to the list, which then shows two tickets.
        shadowOf(ticket).receiveResult(chooser, Activity.RESULT_CANCELED, null); // back from the share sheet
        app.follow();
        tickets(app, 2);
    }
}
