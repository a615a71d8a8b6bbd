/*
 * Shows one visitor ticket from the intent. From here the user can validate the visitor's
 * identity, invite more people to the same group, delete the ticket or go back, and each of these
 * ends by returning a result to the caller. onCreate loads the ticket field, which the invite,
 * delete and back paths put into their results. Invite and delete also add an "action" string,
 * while back returns only reloadList and the group id. validateTicket calls the cloud API, and on
 * success updateValidationState switches the screen to validated and sets reloadList so the caller
 * refreshes.
 */
package com.brilanex.mobile.myport.presentation.main.visitor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.RecentTicket;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import java.text.DateFormat;
import java.util.Locale;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import app.cloud.CloudApi;

import androidx.core.content.ContextCompat;

import ui.UiUtils;

public class TicketInfoActivity extends BaseActivity {

    private final static String TAG = TicketInfoActivity.class.getSimpleName();

    /**
     * Key under which the ticket is both read from the starting intent and returned in invite and
     * delete results.
     */
    public static String TICKET_EXTRA_KEY = "ticket";

    private Context context;
    private RelativeLayout identityLayout;
    private RelativeLayout confirmationLayout;
    private RecentTicket ticket;
    /**
     * True only when the state is "validated", whether at load or after a successful confirmation;
     * closeWithResult reports it to the caller.
     */
    private boolean reloadList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_info_activity);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_2, TAG);
        context = this;
        setupToolbar();

        identityLayout = (RelativeLayout) findViewById(R.id.ticket_identity_layout);
        confirmationLayout = (RelativeLayout) findViewById(R.id.ticket_confirmation_layout);
        // The listener fields are set up during construction, so they already exist when they are
        // attached here.
        confirmationLayout.setOnClickListener(confirmClickListener);
        ((RelativeLayout) findViewById(R.id.leftBtn)).setOnClickListener(inviteClickListener);
        ((RelativeLayout) findViewById(R.id.rightBtn)).setOnClickListener(deleteClickListener);

        TextView toName = (TextView) findViewById(R.id.contact_name_txt);
        TextView contactDetails = (TextView) findViewById(R.id.contact_detail_txt);
        TextView ticketValidityTitle = (TextView) findViewById(R.id.ticket_validity_title);
        TextView ticketValidityDetails = (TextView) findViewById(R.id.ticket_validity_detail);
        TextView ticketLocationTitle = (TextView) findViewById(R.id.ticket_location_title);
        TextView ticketLocationDetails = (TextView) findViewById(R.id.ticket_location_detail);
        TextView ticketConfirmedInfo = (TextView) findViewById(R.id.ticket_confirmation_button);
        TextView inviteBtnText = (TextView) findViewById(R.id.btnAddTitle);
        TextView deleteBtnText = (TextView) findViewById(R.id.btnDeleteTitle);

        ticketValidityTitle.setTypeface(UiUtils.getTypeface(context));
        ticketLocationTitle.setTypeface(UiUtils.getTypeface(context));

        toName.setTypeface(UiUtils.getTypeface(context));
        contactDetails.setTypeface(UiUtils.getTypeface(context));
        ticketValidityDetails.setTypeface(UiUtils.getTypeface(context));
        ticketLocationDetails.setTypeface(UiUtils.getTypeface(context));
        ticketConfirmedInfo.setTypeface(UiUtils.getTypeface(context));

        inviteBtnText.setTypeface(UiUtils.getTypeface(context));
        deleteBtnText.setTypeface(UiUtils.getTypeface(context));

        // Receiving the Data
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // The ticket and all view text are read inside the try; if anything throws, it is
                // logged and the screen keeps whatever was set before the failure.
                ticket = (RecentTicket) extras.getSerializable(TICKET_EXTRA_KEY);

                if (ticket != null) {
                    toName.setText(ticket.getPersonName());
                    contactDetails.setText(ticket.getPhoneNumber());

                    if (ticket.getPhoneNumber() == null) {
                        // INVISIBLE rather than GONE keeps the row height when there is no phone
                        // number.
                        contactDetails.setVisibility(View.INVISIBLE);
                    }
                    ticketValidityDetails.setText(formatValidity(ticket));
                    ticketLocationDetails.setText(formatLocations(ticket));
                    // Sets the starting visibility of the identity and confirmation sections from
                    // the ticket's state.
                    updateValidationState(ticket.getValidationState());
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * Puts each location on its own line and drops the final character, so "Hall, Gate;" becomes
     * "Hall\nGate". A null value, or an empty string where substring(0, -1) throws, gives
     * "unknown".
     */
    private String formatLocations(RecentTicket recentTicket) {
        try {
            String locs = recentTicket.getLocationNames().replace(", ", "\n");
            return locs.substring(0, locs.length() - 1);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
            return "unknown";
        }
    }

    /**
     * Builds "<valid from> <date> <until> <date>", with a medium date and a short time in the
     * device locale.
     */
    private String formatValidity(RecentTicket recentTicket) {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        String validity = getString(R.string.ticket_valid_from);
        validity += " " + df.format(recentTicket.getValidFrom());
        validity += " " + getString(R.string.until);
        validity += " " + df.format(recentTicket.getValidTo());
        return validity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
    }

    /**
     * Tapping the confirmation section starts validateTicket.
     */
    View.OnClickListener confirmClickListener = this::onConfirmClick;

    View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing without a ticket. Otherwise it returns the ticket with action
            // "addUser", reloadList false and its group id, for the caller to act on.
            if (ticket != null) {

                AnalyticsTracker.trackFeature(Feature.VISITOR_TICKETS, "Invite more");

                Intent intent = new Intent();

                // Adding values to bundle
                Bundle bundle = new Bundle();
                bundle.putSerializable(TICKET_EXTRA_KEY, ticket);
                bundle.putString("action", "addUser");
                bundle.putBoolean("reloadList", false);
                bundle.putString("groupId", ticket.getGroupId());
                // Adding bundle to intent
                intent.putExtras(bundle);

                // Setting result and finish
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Delete is only carried out from the dialog's OK button, through
            // deleteConfirmListener.
            createConfirmDialog(getString(R.string.delete_ticket_question), deleteConfirmListener).show();
        }
    };

    private void onConfirmClick(View view) {
        validateTicket();
    }

    DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            // Returns the ticket with action "deleteTicket" and reloadList true, so the caller
            // refreshes its list after deleting.
            if (ticket != null) {
                Intent intent = new Intent();

                // Adding values to bundle
                Bundle bundle = new Bundle();
                bundle.putSerializable(TICKET_EXTRA_KEY, ticket);
                bundle.putString("action", "deleteTicket");
                bundle.putBoolean("reloadList", true);
                bundle.putString("groupId", ticket.getGroupId());
                // Adding bundle to intent
                intent.putExtras(bundle);

                // Setting result and finish
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * Builds a cancelable yes/no dialog in which OK runs okListener and Cancel only dismisses it.
     * It uses the context field, which is valid until onDestroy.
     */
    private AlertDialog createConfirmDialog(String msg, DialogInterface.OnClickListener okListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setTitle("myPORT").setCancelable(true).setPositiveButton(R.string.ok, okListener).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return builder.create();
    }

    /**
     * Result for back navigation: no action and no ticket, just reloadList and, when there is a
     * ticket, its group id.
     */
    private void closeWithResult(View view) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("reloadList", reloadList);
        if (ticket != null) {
            bundle.putString("groupId", ticket.getGroupId());
        }
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private void validateTicket() {
        // Shows progress while the current ticket is confirmed against the selected site. The
        // callback hides the progress and either marks the ticket validated or shows a general
        // error.
        UiUtils.showProgress(context);
        CloudApi.confirmTicket(ticket, DataHandler.getInstance().getSelectedSite(), new CloudApi.ResultCallback() {
            @Override
            public void onResult(Object resultData, boolean success) {
                UiUtils.hideProgress();
                if (success) {
                    updateValidationState("validated");
                } else {
                    UiUtils.showMessage(getString(R.string.general_error_message));
                }
            }
        });
    }

    /**
     * "required" shows the identity section and the confirm button, and "validated" shows the
     * identity section in green, hides the button and sets reloadList. Any other state hides both
     * sections and clears reloadList, while null leaves everything unchanged.
     */
    private void updateValidationState(String state) {
        if (state != null) {
            boolean required = state.equals("required");
            boolean validated = state.equals("validated");
            reloadList = validated;
            identityLayout.setVisibility(required || validated ? View.VISIBLE : View.GONE);
            updateValidationText(validated);
            confirmationLayout.setVisibility(required ? View.VISIBLE : View.GONE);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.visitor));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Scroll flags of 0 keep the toolbar fixed.
        layoutParams.setScrollFlags(0);
        toolbar.setLayoutParams(layoutParams);
        Drawable drawable = ContextCompat.getDrawable(this, 2131230923);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        // The back arrow runs closeWithResult, so leaving this way still tells the caller whether
        // to reload.
        toolbar.setNavigationOnClickListener(this::closeWithResult);
    }

    private void updateValidationText(boolean validated) {
        TextView ticketConfirmedTitle = (TextView) findViewById(R.id.ticket_identity_info);
        // Validated shows the validated text in the main green; otherwise it shows "validation
        // required" in the accent colour.
        ticketConfirmedTitle.setText(validated ? R.string.validated : R.string.validation_required);
        ticketConfirmedTitle.setTextColor(ContextCompat.getColor(this, validated ? R.color.mainGreen : R.color.accent));
        ticketConfirmedTitle.setTypeface(UiUtils.getTypeface(context));
    }
}
