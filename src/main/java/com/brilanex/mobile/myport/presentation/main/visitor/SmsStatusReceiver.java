/*
 * Turns the sent and delivered broadcasts for an outgoing SMS into toasts. The action picks the
 * branch, and getResultCode picks the message. Each failure case also passes the TICKET_ID_EXTRA
 * value, or -1 when it is absent, to handleTicketId.
 */
package com.brilanex.mobile.myport.presentation.main.visitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.brilanex.mobile.myport.R;

public class SmsStatusReceiver extends BroadcastReceiver {

    /**
     * SEND_TO_EXTRA holds the recipient shown in the success toast, and TICKET_ID_EXTRA holds the
     * ticket id as an int.
     */
    public static String SEND_TO_EXTRA = "sendto";
    public static String TICKET_ID_EXTRA = "ticketid";

    /**
     * onReceive compares the incoming action with these two strings to tell a sent report from a
     * delivery report.
     */
    public static String ACTION_SMS_SENT = "sms.status.sent";
    public static String ACTION_SMS_DELIVERED = "sms.status.delivered";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ACTION_SMS_SENT)) {
            // Result codes not listed here, such as other SmsManager errors, produce no toast.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // With SEND_TO_EXTRA present, the toast is the "send to" text, a space and the
                    // recipient; without it, the toast is the generic ticket-sent text.
                    String sendto = (intent.hasExtra(SEND_TO_EXTRA)) ? context.getString(R.string.ticket_sms_send_to) + " " + intent.getStringExtra(SEND_TO_EXTRA) : context.getString(R.string.ticket_send);
                    Toast.makeText(context, sendto, Toast.LENGTH_LONG).show();
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Toast.makeText(context, "SMS generic failure", Toast.LENGTH_LONG).show();
                    handleTicketId(intent.getIntExtra(TICKET_ID_EXTRA, -1));
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Toast.makeText(context, "SMS no service", Toast.LENGTH_LONG).show();
                    handleTicketId(intent.getIntExtra(TICKET_ID_EXTRA, -1));
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Toast.makeText(context, "SMS null PDU", Toast.LENGTH_LONG).show();
                    handleTicketId(intent.getIntExtra(TICKET_ID_EXTRA, -1));
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Toast.makeText(context, "SMS radio off", Toast.LENGTH_LONG).show();
                    handleTicketId(intent.getIntExtra(TICKET_ID_EXTRA, -1));
                    break;
            }
        } else if (intent.getAction().equals(ACTION_SMS_DELIVERED)) {
            // On a delivery report, RESULT_OK shows a short confirmation, while RESULT_CANCELED
            // shows a longer not-delivered toast and passes on the ticket id.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(context, context.getString(R.string.sms_delivered), Toast.LENGTH_SHORT).show();
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(context, context.getString(R.string.sms_not_delivered), Toast.LENGTH_LONG).show();
                    handleTicketId(intent.getIntExtra(TICKET_ID_EXTRA, -1));
                    break;
            }
        }
    }

    private void handleTicketId(int ticketId) {
    }
}
