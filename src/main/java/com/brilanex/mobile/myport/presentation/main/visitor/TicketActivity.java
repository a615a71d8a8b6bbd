/*
 * Builds and sends a visitor ticket: the guest's name and phone number or e-mail come from two
 * text fields, and the remaining settings are edited through a fixed seven-row list covering
 * destination, additional locations, valid from, duration, message, validation toggle and
 * validation text. All edits go into the single `ticket` field. Rows either open a helper activity
 * through startActivityForResult or flip state in place, and onActivityResult routes each result
 * by request code back into the ticket before refreshing the adapter. The send button copies the
 * inputs into the ticket, validates it and posts it through CloudApi. On success the returned link
 * is handed to an SMS or share intent, and when that intent comes back the activity finishes with
 * a reload result for its caller.
 */
package com.brilanex.mobile.myport.presentation.main.visitor;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.RecentTicket;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.Ticket;
import com.brilanex.mobile.myport.model.ZoneEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import accessibility.AccessibilityUtils;
import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.cloud.ApiResponse;
import app.cloud.CloudApi;
import app.prefs.AppPreferences;
import app.toast.ToastHelper;
import ui.UiUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TicketActivity extends BaseActivity {

    private static final String TAG = "TicketActivity";
    /**
     * Request code for the READ_CONTACTS runtime permission prompt, matched in
     * onRequestPermissionsResult rather than in onActivityResult.
     */
    private static final int RC_READ_CONTACTS_PERMISSIONS = 112;
    /**
     * View tags that bindRow and bindValidFromRow pass to findViewWithTag to locate the label and
     * value TextViews inside whichever row layout was inflated.
     */
    public static String TITLE_TAG = "title";
    public static String VALUE_TAG = "value";
    public static String VALUE2_TAG = "value2"; // second value of the valid from row
    /**
     * Request codes for the helper activities; onActivityResult dispatches on these only when the
     * result code is RESULT_OK.
     */
    private static final int RC_PICK_CONTACT = 100;
    private static final int RC_PICK_LOCATION = 102;
    private static final int RC_PICK_ADDITIONAL_LOCATIONS = 103;
    private static final int RC_PICK_VALID_FROM = 104;
    private static final int RC_PICK_DURATION = 106;
    private static final int RC_USER_TEXT_EDIT = 107;
    private static final int RC_VALIDATION_TEXT_EDIT = 108;
    private static final int RC_CONTACT_DETAILS = 111;

    /**
     * RC_EMAIL and RC_SEND_SMS are handled in the non-OK branch of onActivityResult, where either
     * one finishes this activity with a reload result.
     */
    private static final int RC_EMAIL = 110;
    private static final int RC_SEND_SMS = 109;

    private EditText personNameInput;
    private EditText phoneInput;
    /**
     * The ticket being edited, shared by every row: getDetailText reads it to render values and
     * each result handler writes into it. The send callback assigns the same object back here
     * after a successful upload.
     */
    private RecentTicket ticket;
    /**
     * Set to this activity in onCreate and cleared in onDestroy; used for inflating rows, building
     * intents, typefaces and progress dialogs.
     */
    private Context context;
    private ListView detailList;
    private ImageView contactButton;
    /**
     * Built once in onCreate by createDurationLabels and indexed by the ticket's duration type in
     * getDurationText and onDurationResult.
     */
    private String[] durationLabels;
    // if this site is not using local time
    private boolean siteNotLocalTimeZone;

    /**
     * Starts the contact picker right away only if READ_CONTACTS is already granted; otherwise
     * checkContactsPermission shows the system prompt, and pickContact runs later from
     * onRequestPermissionsResult once the user grants it.
     */
    View.OnClickListener contactClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (checkContactsPermission()) {
                pickContact();
            }
        }

    };

    /**
     * Collects the current input into the ticket, validates it and either uploads it or shows the
     * validation message; nothing is sent when validateTicket returns a message.
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            ticket.setPersonName(personNameInput.getText().toString());
            ticket.setPhoneNumber(phoneInput.getText().toString());
            // getDetailText(4) substitutes the default message text when the user text is blank,
            // so the ticket carries that default rather than an empty message.
            ticket.setUserText(getDetailText(4));
            // getDetailText(5) yields "free" when the state is null, so the tracked and stored
            // value is never null.
            String validationState = getDetailText(5);
            ticket.setValidationState(validationState);
            AnalyticsTracker.trackFeatureProperty(Feature.VISITOR_TICKETS, Feature.EventProperty.VALIDATION, validationState);
            // When the validation text is blank, getDetailText(6) returns the validation label
            // string, and that label is what gets stored on the ticket.
            ticket.setValidationText(getDetailText(6));

            // A null validFrom means "now" in the list; it is fixed to the current time here
            // because isTicketExpired passes it to Calendar.setTime and isValidityRangeValid needs
            // both ends of the range.
            if (ticket.getValidFrom() == null) {
                ticket.setValidFrom(new Date());
            }

            // Must run before validation so the phone pattern sees digits only; for example "+12
            // (345) 678-90" becomes "+1234567890", which matches "+" followed by 8 to 15 digits.
            normalizePhoneNumber();

            String ticketValidationResultMessage = validateTicket(ticket);

            if (ticketValidationResultMessage == null) {
                sendTicket(ticket);
            } else {
                UiUtils.showMessage(ticketValidationResultMessage);
            }
        }

    };

    /**
     * Creates a blank ticket for the currently selected site, using the first ticket location of
     * that site as the destination, "now" as the start and "free" validation. An exception, such
     * as get(0) on an empty location list, is logged and the partly filled ticket is still
     * returned.
     */
    private RecentTicket createDefaultTicket() {

        RecentTicket ticket = new RecentTicket(null, null, null, context);

        try {
            int siteId = DataHandler.getInstance().getSelectedSite();
            ticket.setSiteId(siteId);
            ZoneEntity location = (ZoneEntity) DataHandler.getInstance().getTicketLocations(siteId).get(0);
            ticket.setLocation(location);
            ticket.setValidFrom(null);
            ticket.setValidationState("free");

        } catch (Exception e) {
            Log.w(TAG, e);
        }

        return ticket;
    }

    /**
     * Shows a progress dialog, uploads the ticket for the selected site and hides the progress in
     * the callback before examining the response.
     */
    private void sendTicket(final RecentTicket ticket) {

        UiUtils.showProgress(context);

        CloudApi serverApi = new CloudApi();
        serverApi.createTicket(ticket, DataHandler.getInstance().getSelectedSite(), new CloudApi.DetailedCallback() {
            @Override
            public void onResult(Object responseObj, boolean success, String message, JSONObject jsonObject) {

                UiUtils.hideProgress();

                // Only a succeeded ApiResponse yields a result object; a failure or a null result
                // both take the error branch below and mark the ticket with errorOccured.
                ApiResponse apiResponse = ApiResponse.create(success, responseObj);
                JSONObject responseJson = null;
                if (apiResponse.isSucceeded()) {
                    responseJson = apiResponse.getResult();
                }

                if (responseJson == null) {
                    UiUtils.showMessage(getString(R.string.ticket_error));
                    ticket.setErrorOccured(true);
                } else {
                    // The opt* getters do not throw on missing keys, so a partial response still
                    // continues; a missing ticket id becomes 0.
                    String link = responseJson.optString("shareUri");
                    ticket.setLink(link);
                    String visitorUri = responseJson.optString("vistorUri");
                    ticket.setVisitorUri(visitorUri);

                    int ticketId = responseJson.optInt("ticketid", 0);
                    ticket.setServerTicketId(ticketId);
                    ticket.setErrorOccured(false);
                    // The field is reassigned because sendSms reads the link through this.ticket
                    // rather than through its parameter.
                    TicketActivity.this.ticket = ticket;

                    // The share chooser is used when the composer preference is on or the contact
                    // detail is an e-mail address; otherwise an SMS is composed to the number.
                    if (TicketActivity.isVisitorComposerEnabled(context) || isValidEmail(ticket.getPhoneNumber())) {
                        shareTicket(ticket);
                    } else {
                        sendSms(ticket);
                    }
                }
            }
        });
    }

    /**
     * Renders the additional-location count for row 1, e.g. three stored locations that include
     * the main one give "2", and zero gives the "none" string.
     */
    private String getLocationCountText(RecentTicket ticket) {
        int locations = countLocations(ticket);
        String text = locations == 0 ? getString(R.string.none) : String.valueOf(locations);
        return text;
    }

    /**
     * Picks a row layout by list position. Row 2 gets the two-value layout only when the site's
     * zone differs from the device zone, and that check must come first because row 2 also matches
     * the single-value branch. Positions outside 0 to 6 return null.
     */
    private ViewGroup inflateItemLayout(int rowType, ViewGroup container) {
        LayoutInflater li;

        ViewGroup layout = null;
        if (rowType == 2 && siteNotLocalTimeZone) {
            li = LayoutInflater.from(context);
            layout = (ViewGroup) li.inflate(R.layout.ticket_detail_double_value_list_item, container, false);

        } else if (rowType == 0 || rowType == 1 || rowType == 2 || rowType == 3) {
            // single layout
            li = LayoutInflater.from(context);
            layout = (ViewGroup) li.inflate(R.layout.ticket_detail_singel_list_item, container, false);
        } else if (rowType == 4 || rowType == 6) {
            // double layout
            li = LayoutInflater.from(context);
            layout = (ViewGroup) li.inflate(R.layout.ticket_detail_double_list_item, container, false);
        } else if (rowType == 5) {
            li = LayoutInflater.from(context);
            layout = (ViewGroup) li.inflate(R.layout.ticket_detail_switch_list_item, container, false);
        }

        return layout;
    }

    /**
     * Maps a row position to its display text. Index 10 is not a list row but the site-time second
     * value of row 2, requested only by bindValidFromRow.
     */
    private String getDetailText(int i) {

        switch (i) {

            case 0:
                return getFirstLocationName(ticket);
            case 1:
                return getLocationCountText(ticket);
            case 2:
                return formatValidFrom(ticket.getValidFrom(), siteNotLocalTimeZone);
            case 10:
                return formatSiteTime(ticket.getValidFrom(), getSiteTimeZone());
            case 3:
                return getDurationText(ticket);
            case 4:
                String userText = ticket.getUserText();
                return getUserTextOrDefault(userText);
            case 5:
                return getValidationStateOrFree(ticket.getValidationState());
            case 6:
                return getValidationTextOrDefault(ticket.getValidationText());
            default:
                return "-";
        }
    }

    /**
     * Formats the date with UiUtils.DATE_FORMAT and the time with UiUtils.TIME_FORMAT, both
     * converted into the given zone and joined by a space.
     */
    private String formatDateAndTimeWithZone(Date date, TimeZone timeZone) {

        DateFormat dateFormat = new SimpleDateFormat(UiUtils.DATE_FORMAT);
        dateFormat.setTimeZone(timeZone);
        String text = dateFormat.format(date);

        DateFormat timeFormat = new SimpleDateFormat(UiUtils.TIME_FORMAT);
        timeFormat.setTimeZone(timeZone);
        text += " " + timeFormat.format(date);
        return text;
    }

    /**
     * Looks up the preset label for the duration type, clamping an index past the end to the last
     * label (e.g. type 9 uses labels[6]). For the custom type the label is replaced by the
     * formatted validTo, or by an empty string when no end date is set.
     */
    private String getDurationText(RecentTicket ticket) {
        Date validTo = ticket.getValidTo();
        int durationType = ticket.getDurationType();

        String durationText = durationLabels[durationType < durationLabels.length ? durationType : durationLabels.length - 1];
        if (ticket.getDurationType() == Ticket.TicketDurationType.TicketDurationCustom.ordinal()) {
            durationText = validTo == null ? "" : new SimpleDateFormat(UiUtils.DATE_TIME_FORMAT,
                    Locale.getDefault()).format(validTo);
        }

        return durationText;

    }

    /**
     * Seven labels whose positions are the duration type values used as indexes in getDurationText
     * and onDurationResult, so their order must stay aligned with those values.
     */
    private String[] createDurationLabels() {
        String[] labels = new String[7];

        labels[0] = getString(R.string.thirty_minutes);
        labels[1] = getString(R.string.one_hour);
        labels[2] = getString(R.string.four_hours);
        labels[3] = getString(R.string.eight_hours);
        labels[4] = getString(R.string.twelve_hours);
        labels[5] = getString(R.string.twentyfour_hours);
        labels[6] = getString(R.string.ticket_valid_to);

        return labels;
    }

    /**
     * Location names come as one comma-separated string; only the first name is shown for row 0,
     * and any exception, such as a null name string, yields "unknown".
     */
    private String getFirstLocationName(RecentTicket ticket) {

        try {
            String txt = ticket.getLocationNames();
            String[] names = txt.split(",");
            return names[0];
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Uses the locale's SHORT date style plus UiUtils.TIME_FORMAT, both in the given zone; this
     * compact form is used for both lines of the two-value valid-from row.
     */
    private String formatDateShortAndTime(Date d, TimeZone tz) {

        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        df.setTimeZone(tz);
        String text = df.format(d);
        DateFormat timeFormat = new SimpleDateFormat(UiUtils.TIME_FORMAT);
        timeFormat.setTimeZone(tz);
        text += " " + timeFormat.format(d);
        return text;
    }

    /**
     * Looks up the ticket's site to get its time zone for the site-time line.
     */
    private TimeZone getSiteTimeZone() {
        SiteEntity siteEntity = DataHandler.getInstance().findSiteWithId(ticket.getSiteId());
        return siteEntity.getTimeZone();
    }

    /**
     * Turns a contact phone type into a localized label appended after "#" in getPhoneEntries;
     * unknown types fall back to the "other" label.
     */
    private String getPhoneTypeLabel(int phoneType) {

        int res;
        switch (phoneType) {
            case CommonDataKinds.Phone.TYPE_MAIN:
                res = R.string.phone_main;
                break;
            case CommonDataKinds.Phone.TYPE_MOBILE:
                res = R.string.phone_mobile;
                break;
            case CommonDataKinds.Phone.TYPE_HOME:
                res = R.string.phone_home;
                break;
            case CommonDataKinds.Phone.TYPE_WORK:
                res = R.string.phone_work;
                break;
            case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                res = R.string.phone_work_mobile;
                break;
            case CommonDataKinds.Phone.TYPE_OTHER:
                res = R.string.phone_other;
                break;
            default:
                res = R.string.phone_other;
        }
        return getString(res);
    }

    /**
     * E-mail types reuse the phone label strings; any type other than home, work or mobile is
     * labelled "other".
     */
    private String getEmailTypeLabel(int emailType) {
        int res;
        switch (emailType) {
            case CommonDataKinds.Email.TYPE_HOME:
                res = R.string.phone_home;
                break;
            case CommonDataKinds.Email.TYPE_WORK:
                res = R.string.phone_work;
                break;
            case CommonDataKinds.Email.TYPE_MOBILE:
                res = R.string.phone_mobile;
                break;
            default:
                res = R.string.phone_other;
        }
        return getString(res);
    }

    /**
     * A blank or whitespace-only message is shown as the default ticket message text.
     */
    private String getUserTextOrDefault(String userText) {
        if (userText == null || userText.trim().length() == 0) {
            return getString(R.string.ticket_message);
        }
        return userText;
    }

    /**
     * A null date is shown as "now". When isoTime is true (the site is in another zone) the
     * device-zone time is tagged as local and uses the short format so it fits beside the site
     * time; otherwise the full date and time patterns are used.
     */
    private String formatValidFrom(Date d, boolean isoTime) {
        String txt = null;

        if (d == null) {
            txt = getString(R.string.now);

        } else {
            if (isoTime) {
                txt = "(" + getString(R.string.local_time) + ") " + formatDateShortAndTime(d, TimeZone.getDefault());
            } else {
                txt = formatDateAndTimeWithZone(d, TimeZone.getDefault());
            }
        }
        return txt;
    }

    /**
     * A null start is shown as the current moment in the site's zone, so the site line gives a
     * concrete time even while the local line reads "now".
     */
    private String formatSiteTime(Date d, TimeZone tz) {
        Date d2 = d == null ? new Date() : d;
        String txt = formatDateShortAndTime(d2, tz);
        txt = "(" + getString(R.string.site_time) + ") " + txt;
        return txt;
    }

    /**
     * Null is treated as "free"; the toggle and switch compare only against "required".
     */
    private String getValidationStateOrFree(String validationState) {
        if (validationState == null) {
            return "free";
        }
        return validationState;
    }

    /**
     * A blank validation text is displayed as the validation label string.
     */
    private String getValidationTextOrDefault(String validationText) {
        if (validationText == null || validationText.trim().length() == 0) {
            return getString(R.string.validation_text_label);
        }
        return validationText;
    }

    /**
     * Replaces the whole additional-location list with what the picker returned and redraws the
     * rows so the count in row 1 updates.
     */
    private void onLocationsResult(Intent data) {

        Bundle bundle = data.getExtras();

        ArrayList locations = (ArrayList) bundle.getSerializable(LocationActivity.LOCATION_LIST_KEY);
        ticket.setLocations(locations);

        TicketAdapter adapter = (TicketAdapter) detailList.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the text fields and the ticket in step; the send listener reads the fields again
     * anyway, so both must hold the same values.
     */
    private void fillContact(String contactName, String contactDetail) {
        personNameInput.setText(contactName);
        ticket.setPersonName(contactName);
        phoneInput.setText(contactDetail);
        ticket.setPhoneNumber(contactDetail);
    }

    /**
     * Used when the contact details screen returned a name only: the detail field is cleared and
     * focused so the user can type a number or address.
     */
    private void fillNameOnly(String contactName) {
        personNameInput.setText(contactName);
        ticket.setPersonName(contactName);
        phoneInput.requestFocusFromTouch();
        phoneInput.setText("");
    }

    /**
     * A missing pick type arrives as -1 and is treated like a full pick, so both name and detail
     * are filled.
     */
    private void onContactDetailsResult(Intent data) {
        int pickType = data.getIntExtra(ContactDetailsActivity.PICK_TYPE_KEY, -1);
        String contactName = data.getStringExtra(ContactDetailsActivity.CONTACT_NAME_KEY);
        String contactDetail = data.getStringExtra(ContactDetailsActivity.CONTACT_DETAIL_KEY);

        if (pickType == ContactDetailsActivity.PICK_TYPE_NAME_ONLY) {
            fillNameOnly(contactName);
        } else {
            fillContact(contactName, contactDetail);
        }
    }

    /**
     * For the custom type the chosen end date is stored only when one was returned; preset types
     * leave validTo as it was. The type itself is stored afterwards in every case, then the rows
     * are redrawn.
     */
    private void onDurationResult(Intent data) {

        int durationType = data.getIntExtra(DurationActivity.DURATION_TYPE_KEY, -1);
        AnalyticsTracker.trackFeatureProperty(Feature.VISITOR_TICKETS, Feature.EventProperty.DURATION, durationLabels[durationType]);
        Bundle bundle = data.getExtras();
        Date validTo = (Date) bundle.getSerializable(DurationActivity.VALID_TO_KEY);

        if (Ticket.TicketDurationType.TicketDurationCustom.ordinal() == durationType) {
            // custom valid to = Ticket valid to
            if (validTo != null) {
                ticket.setValidTo(validTo);
            }
        }

        ticket.setDurationType(durationType);

        TicketAdapter adapter = (TicketAdapter) detailList.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the single destination chosen in the picker and redraws the rows so row 0 shows its
     * name.
     */
    private void onLocationResult(Intent data) {
        Bundle bundle = data.getExtras();

        ZoneEntity location = (ZoneEntity) bundle.getSerializable(LocationActivity.LOCATION_OBJ_KEY);
        ticket.setLocation(location);

        TicketAdapter adapter = (TicketAdapter) detailList.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the picked contact's lookup key and name, then gathers its phone and e-mail entries as
     * "value#label" strings. Exactly one phone with no e-mail, or exactly one e-mail with no
     * phone, is filled in directly with the label stripped at "#". Every other combination,
     * including no entries at all or e.g. two phones and one e-mail, opens ContactDetailsActivity
     * to let the user choose.
     */
    private void onContactPicked(Intent data) {
        // The permission can be revoked while the picker is open, so it is checked again before
        // querying contacts.
        if (!hasContactsPermission()) {
            return;
        }
        Uri uri = data.getData();
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);

        if (cursor.moveToFirst()) {
            String lookup = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
            String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
            ArrayList<String> phoneNumbers = getPhoneEntries(lookup);
            ArrayList<String> emails = getEmailEntries(lookup);
            String contactDetail = null;
            if (phoneNumbers.size() == 1 && emails.size() == 0) {
                contactDetail = phoneNumbers.get(0).split("#")[0];
            } else if (phoneNumbers.size() == 0 && emails.size() == 1) {
                contactDetail = emails.get(0).split("#")[0];
            } else {
                // Closed here because the early return skips the close at the end of the method.
                cursor.close();
                startContactDetails(lookup, name, phoneNumbers, emails);
                return;
            }

            fillContact(name, contactDetail);
        }
        cursor.close();
    }

    /**
     * Stores the edited message text and redraws so row 4 shows it, or the default if it was
     * cleared.
     */
    private void onUserTextResult(Intent data) {
        String text = data.getStringExtra(EditTextActivity.TEXT_KEY);
        ticket.setUserText(text);
        TicketAdapter adapter = (TicketAdapter) detailList.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * The presence of EXTRA_VALID_FROM_NOW means "now", which is stored as null. A missing date falls back to
     * the current time.
     */
    private void onValidFromResult(Intent data) {
        Bundle bundle = data.getExtras();

        if (bundle.containsKey(ValidFromActivity.EXTRA_VALID_FROM_NOW)) {
            ticket.setValidFrom(null);
        } else {
            Date validFrom = (Date) bundle.getSerializable(ValidFromActivity.EXTRA_VALID_FROM);
            validFrom = validFrom == null ? new Date() : validFrom;
            ticket.setValidFrom(validFrom);
        }

        TicketAdapter adapter = (TicketAdapter) detailList.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the edited validation text and redraws row 6.
     */
    private void onValidationTextResult(Intent data) {

        String text = data.getStringExtra(EditTextActivity.TEXT_KEY);
        ticket.setValidationText(text);
        TicketAdapter adapter = (TicketAdapter) detailList.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Any failure, such as an unknown site id, counts as local time, which selects the
     * single-value valid-from layout and omits the zone from the valid-from picker.
     */
    private boolean isSiteNotLocalTimeZone() {
        boolean validSite = false;
        try {
            int logSiteId = ticket.getSiteId();
            SiteEntity logSite = DataHandler.getInstance().findSiteWithId(logSiteId);
            validSite = logSite.isLocalTimeZone();
        } catch (Exception e) {
            // site not found
            return false;
        }
        // true if the site is NOT in the local time zone
        return !validSite;
    }

    /**
     * Checks the runtime grant only, without prompting.
     */
    private boolean hasContactsPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requires both ends and a strictly later end; equal start and end dates fail.
     */
    private boolean isValidityRangeValid(RecentTicket ticket) {
        Date validTo = ticket.getValidTo();
        Date validFrom = ticket.getValidFrom();
        return validFrom != null && validTo != null && validTo.after(validFrom);
    }

    /**
     * @param s the string that should be verified as email.
     * @return true if s is an email otherwise false.
     */
    private boolean isValidEmail(String s) {
        return !TextUtils.isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /**
     * Adds the preset duration to validFrom and reports expiry if now is past that point; e.g. a
     * start of 09:00 with one hour expires at 10:00, so sending at 10:05 fails. Custom durations
     * are never reported expired here because validateTicket checks their range instead. validFrom
     * must be non-null, which the send listener ensures.
     */
    private boolean isTicketExpired(RecentTicket ticket) {

        GregorianCalendar ticketExpi = new GregorianCalendar();
        ticketExpi.setTime(ticket.getValidFrom());

        switch (Ticket.TicketDurationType.values()[ticket.getDurationType()]) {

            case TicketDuration30min:
                ticketExpi.add(Calendar.MINUTE, 30);
                break;
            case TicketDuration1hour:
                ticketExpi.add(Calendar.HOUR_OF_DAY, 1);
                break;
            case TicketDuration4hour:
                ticketExpi.add(Calendar.HOUR_OF_DAY, 4);
                break;
            case TicketDuration8hour:
                ticketExpi.add(Calendar.HOUR_OF_DAY, 8);
                break;
            case TicketDuration12hour:
                ticketExpi.add(Calendar.HOUR_OF_DAY, 12);
                break;
            case TicketDuration24hour:
                ticketExpi.add(Calendar.HOUR_OF_DAY, 24);
                break;
            case TicketDurationCustom:
                return false;
        }

        Date expi;
        Date now = new Date();

        expi = ticketExpi.getTime();
        return now.after(expi);
    }

    /**
     * Opens this app's page in system settings so a permanently denied contacts permission can be
     * granted by hand; the parameters only match the dialog button listener signature.
     */
    private void openAppSettings(DialogInterface dialog, int id) {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.brilanex.mobile.myport")));
    }

    /**
     * Removes every hyphen, space and parenthesis from the stored number; a null number is left as
     * is.
     */
    private void normalizePhoneNumber() {
        String number = ticket.getPhoneNumber();
        if (number != null) {
            number = number.replaceAll("[- ()]+", "");
            ticket.setPhoneNumber(number);
        }
    }

    /**
     * One row descriptor: the label string is resolved once at construction, and readOnly rows get
     * no click listener.
     */
    private class ListItem {

        private final String label;
        private final boolean readOnly;

        public ListItem(int labelId, int itemId, boolean readOnly) {
            label = getString(labelId);
            this.readOnly = readOnly;
        }

        public String getLabel() {
            return label;
        }

        public boolean isReadOnly() {
            return readOnly;
        }

    }

    /**
     * Serves the fixed seven-row list. A row's position doubles as its layout type, its
     * getDetailText index and its view id, and each getView call inflates and binds a fresh row.
     */
    public class TicketAdapter extends BaseAdapter {

        private final List<ListItem> items;

        public TicketAdapter(ArrayList<ListItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Shared by every editable row and by the validation switch; it dispatches on the view id,
         * which getView and bindValidationSwitch set to the row position. Exceptions from opening
         * a screen are logged and shown in a toast.
         */
        public final View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {
                    switch (view.getId()) {
                        case 0: { // location
                            openDestinationPicker();
                            break;
                        }

                        case 1: { // additional-location
                            openLocationPicker();
                            break;
                        }

                        case 2: { // valid from
                            openValidFromPicker();
                            break;
                        }

                        case 3: { // duration
                            openDurationPicker();
                            break;
                        }

                        case 4: { // message
                            openUserTextEditor();
                            break;
                        }

                        case 5: { // validation toggle
                            toggleValidationState();
                            break;
                        }

                        case 6: { // validation text
                            openValidationTextEditor();
                            break;
                        }

                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };

        /**
         * Binds the common label and value first, then applies the row-specific extras for the
         * switch row, the validation text row and the two-value valid-from row.
         */
        @Override
        public View getView(int position, View convert, ViewGroup container) {

            ListItem item = items.get(position);
            ViewGroup layout = bindRow(position, container);

            if (position == 5) {
                bindValidationSwitch(layout);

            } else if (position == 6) {
                updateValidationTextVisibility(layout);

            } else if (position == 2 && siteNotLocalTimeZone) {
                // valid from - 2 textviews
                bindValidFromRow(layout);
            }

            // The id is set after binding because itemClickListener switches on it to decide which
            // screen to open.
            layout.setId(position);

            layout.setClickable(true);
            layout.setFocusable(true);

            // Read-only rows, which are the first four when copying a ticket, get an accessibility
            // delegate instead of a click listener.
            if (!item.isReadOnly()) {
                layout.setOnClickListener(itemClickListener);
            } else {
                layout.setAccessibilityDelegate(AccessibilityUtils.unclickableDelegate);
            }
            return layout;
        }

        /**
         * Inflates the layout for the row and fills the title tag with the row label and, where
         * the layout has one, the value tag with getDetailText for the same index.
         */
        private ViewGroup bindRow(int index, ViewGroup container) {
            ListItem item = items.get(index);

            ViewGroup layout = inflateItemLayout(index, container);

            TextView title = (TextView) layout.findViewWithTag(TITLE_TAG);
            title.setId(index);
            title.setTypeface(UiUtils.getTypeface(context));
            title.setText(item.getLabel());

            TextView value = (TextView) layout.findViewWithTag(VALUE_TAG);

            if (value != null) {
                value.setId(index);
                value.setTypeface(UiUtils.getTypeface(context));
                value.setText(getDetailText(index));
            }

            return layout;
        }

        /**
         * Opens the location screen in multi-select mode with the site's locations, the current
         * main location and the current extra locations, passing an empty list when none are set;
         * the result is handled by onLocationsResult.
         */
        private void openLocationPicker() {

            try {
                int logSiteId = ticket.getSiteId();
                ArrayList<ZoneEntity> ticketLocations = DataHandler.getInstance().getTicketLocations(logSiteId);
                if (ticketLocations != null) {
                    Intent intent = new Intent(context, LocationActivity.class);
                    intent.putExtra(LocationActivity.LIST_DATA_KEY, ticketLocations);
                    intent.putExtra(LocationActivity.SELECTED_GROUP_ID_KEY, ticket.getLocation());
                    intent.putExtra(LocationActivity.SELECTED_LOCATIONS_KEY,
                            ticket.getLocations() == null ? new ArrayList() : ticket.getLocations());
                    intent.putExtra(LocationActivity.ALLOW_MULTIPLE_LOCATIONS_KEY, true);
                    startActivityForResult(intent, RC_PICK_ADDITIONAL_LOCATIONS);
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }

        /**
         * Passes the current duration, site, start, end and zone flag so the duration screen can
         * show and check the existing range.
         */
        private void openDurationPicker() {
            Intent intent = new Intent(context, DurationActivity.class);
            intent.putExtra(DurationActivity.DURATION_TYPE_KEY, ticket.getDurationType());
            intent.putExtra(DurationActivity.SITE_ID_KEY, ticket.getSiteId());
            intent.putExtra(DurationActivity.VALID_FROM_KEY, ticket.getValidFrom());
            intent.putExtra(DurationActivity.VALID_TO_KEY, ticket.getValidTo());
            intent.putExtra(DurationActivity.NOT_LOCAL_TIME_ZONE_KEY, siteNotLocalTimeZone);
            startActivityForResult(intent, RC_PICK_DURATION);
        }

        /**
         * Opens the same location screen in single-select mode for the main destination; nothing
         * opens when the site has no location list, and exceptions are logged.
         */
        private void openDestinationPicker() {

            try {
                int logSiteId = ticket.getSiteId();
                ArrayList<ZoneEntity> ticketLocations = DataHandler.getInstance().getTicketLocations(logSiteId);

                if (ticketLocations != null) {
                    Intent intent = new Intent(context, LocationActivity.class);
                    intent.putExtra(LocationActivity.LIST_DATA_KEY, ticketLocations);
                    intent.putExtra(LocationActivity.SELECTED_GROUP_ID_KEY, ticket.getLocation());
                    startActivityForResult(intent, RC_PICK_LOCATION);
                }

            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }

        /**
         * The editor starts with getDetailText(4), so a blank message opens prefilled with the
         * default text.
         */
        private void openUserTextEditor() {

            Intent intent = new Intent(context, EditTextActivity.class);
            intent.putExtra(EditTextActivity.MODE_KEY, EditTextActivity.MODE_USER_TEXT);
            intent.putExtra(EditTextActivity.TITLE_KEY, getString(R.string.user_text_label));
            intent.putExtra(EditTextActivity.TEXT_KEY, getDetailText(4));
            startActivityForResult(intent, RC_USER_TEXT_EDIT);
        }

        /**
         * Passes the current range and the site's maximum ticket length in days; the site's zone
         * id is added only when that zone differs from the device's.
         */
        private void openValidFromPicker() {
            int logSiteId = ticket.getSiteId();
            SiteEntity site = DataHandler.getInstance().findSiteWithId(logSiteId);
            Intent intent = new Intent(context, ValidFromActivity.class);
            intent.putExtra(ValidFromActivity.EXTRA_TYPE, ValidFromActivity.EXTRA_VALID_FROM);
            intent.putExtra(ValidFromActivity.EXTRA_VALID_FROM, ticket.getValidFrom());
            intent.putExtra(ValidFromActivity.EXTRA_VALID_TO, ticket.getValidTo());
            intent.putExtra(ValidFromActivity.EXTRA_TICKET_MAX_DURATION, site.getTicketMaxDurationDays());

            // site is NOT in the local time zone
            if (siteNotLocalTimeZone) {
                intent.putExtra(ValidFromActivity.EXTRA_TIMEZONE, site.getTimeZone().getID());
            }

            startActivityForResult(intent, RC_PICK_VALID_FROM);
        }

        /**
         * Fills the two-value layout: the first value is the start in device time (index 2) and
         * the second is the same start in the site's zone (index 10).
         */
        private void bindValidFromRow(ViewGroup layout) {

            TextView tvLabel = (TextView) layout.findViewWithTag(TITLE_TAG);
            tvLabel.setText(getString(R.string.ticket_valid_from));
            tvLabel.setTypeface(UiUtils.getTypeface(context));

            TextView value = (TextView) layout.findViewWithTag(VALUE_TAG);
            value.setText(getDetailText(2));
            value.setTypeface(UiUtils.getTypeface(context));

            // valid from in the site time zone
            TextView value2 = (TextView) layout.findViewWithTag(VALUE2_TAG);
            value2.setText(getDetailText(10));
            value2.setTypeface(UiUtils.getTypeface(context));
        }

        /**
         * Switches "required" to "free" and anything else to "required", then redraws so the
         * switch and the visibility of row 6 follow.
         */
        private void toggleValidationState() {
            String validationStateDetail = getDetailText(5);

            ticket.setValidationState(validationStateDetail != null && validationStateDetail.equals("required")
                    ? "free" : "required");

            notifyDataSetChanged();
        }

        /**
         * The switch gets id 5 and the shared listener so tapping the switch itself toggles the
         * state just like tapping the row; its checked state is recomputed from the ticket on
         * every bind.
         */
        private void bindValidationSwitch(ViewGroup layout) {

            Switch sw = (Switch) layout.findViewById(R.id.ticket_item_switch);
            sw.setId(5);
            sw.setOnClickListener(itemClickListener);
            String validationStateDetail = getDetailText(5);

            boolean isValidationRequiredOn = false;
            if (validationStateDetail != null) {
                isValidationRequiredOn = validationStateDetail.equals("required");
            }
            sw.setChecked(isValidationRequiredOn);
        }

        private void openValidationTextEditor() {
            Intent intent = new Intent(context, EditTextActivity.class);
            intent.putExtra(EditTextActivity.MODE_KEY, EditTextActivity.MODE_VALIDATION_TEXT);
            intent.putExtra(EditTextActivity.TITLE_KEY, getString(R.string.validation_text_label));
            intent.putExtra(EditTextActivity.TEXT_KEY, ticket.getValidationText());
            startActivityForResult(intent, RC_VALIDATION_TEXT_EDIT);
        }

        /**
         * Row 6 is INVISIBLE rather than GONE when validation is off, so it keeps its space in the
         * list.
         */
        private void updateValidationTextVisibility(ViewGroup layout) {
            String validationStateDetail = getDetailText(5);
            boolean isValidationRequiredOn = validationStateDetail.equals("required");
            layout.setVisibility(isValidationRequiredOn ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * Queries e-mail rows for the contact with this lookup key and returns each as
     * "address#typeLabel"; the part after "#" is stripped in onContactPicked.
     */
    public ArrayList<String> getEmailEntries(String contactId) {
        final String[] PROJECTION = new String[]{
                Contacts.LOOKUP_KEY,
                CommonDataKinds.Email.TYPE,
                CommonDataKinds.Email.ADDRESS,
        };
        ArrayList<String> emailEntries = new ArrayList<String>();
        Cursor emails = getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, PROJECTION, Contacts.LOOKUP_KEY + " = ?",
                new String[]{contactId}, null);
        int typeIndex = emails.getColumnIndex(CommonDataKinds.Email.TYPE);
        int nameIndex = emails.getColumnIndex(CommonDataKinds.Email.ADDRESS);
        while (emails.moveToNext()) {
            int type = emails.getInt(typeIndex);
            String typeLabel = getEmailTypeLabel(type);
            String label = emails.getString(nameIndex) + "#" + typeLabel;
            emailEntries.add(label);
        }
        emails.close();
        return emailEntries;
    }


    /**
     * Same as getEmailEntries but for phone numbers, returning each as "number#typeLabel".
     */
    public ArrayList<String> getPhoneEntries(String contactId) {
        final String[] PROJECTION = new String[]{
                Contacts.LOOKUP_KEY,
                CommonDataKinds.Phone.TYPE,
                CommonDataKinds.Phone.NUMBER,
        };

        ArrayList<String> phoneEntries = new ArrayList<String>();

        Cursor phones = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, PROJECTION, Contacts.LOOKUP_KEY + " = ?",
                new String[]{contactId}, null);
        int typeIndex = phones.getColumnIndex(CommonDataKinds.Phone.TYPE);
        int nameIndex = phones.getColumnIndex(CommonDataKinds.Phone.NUMBER);

        while (phones.moveToNext()) {
            int type = phones.getInt(typeIndex);
            String typeLabel = getPhoneTypeLabel(type);
            String label = phones.getString(nameIndex) + "#" + typeLabel;
            phoneEntries.add(label);
        }
        phones.close();
        return phoneEntries;
    }


    /**
     * Routes each helper's result to its handler; results other than RESULT_OK are ignored except
     * for the SMS and share screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == RC_PICK_CONTACT) {
                onContactPicked(data);

            } else if (requestCode == 101 ||
                    requestCode == RC_CONTACT_DETAILS) {
                onContactDetailsResult(data);

            } else if (requestCode == RC_PICK_LOCATION) {
                onLocationResult(data);

            } else if (requestCode == RC_PICK_ADDITIONAL_LOCATIONS) {
                onLocationsResult(data);

            } else if (requestCode == RC_PICK_VALID_FROM) {
                onValidFromResult(data);

            } else if (requestCode == RC_PICK_DURATION) {

                onDurationResult(data);

            } else if (requestCode == RC_USER_TEXT_EDIT) {
                onUserTextResult(data);
            } else if (requestCode == RC_VALIDATION_TEXT_EDIT) {
                onValidationTextResult(data);
            }
        } else if (requestCode == RC_SEND_SMS
                || requestCode == RC_EMAIL) {
            finishWithReload(data);
        }
    }

    /**
     * Returns a reload flag and the ticket's group id to the caller, then closes this screen.
     */
    private void finishWithReload(Intent data) {

        Intent intent = new Intent();
        Bundle dataBundle = new Bundle();
        dataBundle.putBoolean("reloadList", true);
        dataBundle.putString("groupId", ticket.getGroupId());
        intent.putExtras(dataBundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Order matters here: the views and durationLabels must exist before the adapter renders, and
     * the ticket must be settled before siteNotLocalTimeZone is computed from its site id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_2, TAG);
        context = this;
        personNameInput = (EditText) findViewById(R.id.contact_name_txt);
        phoneInput = (EditText) findViewById(R.id.contact_detail_txt);

        personNameInput.setTypeface(UiUtils.getTypeface(context));
        phoneInput.setTypeface(UiUtils.getTypeface(context));

        detailList = (ListView) findViewById(R.id.ticket_detail_list);

        contactButton = (ImageView) findViewById(R.id.contact_button);
        contactButton.setOnClickListener(contactClickListener);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.ticket_send_btn);
        fab.setOnClickListener(sendClickListener);

        durationLabels = createDurationLabels();
        boolean copy = false;

        Bundle bundle = getIntent().getExtras();

        // A "ticket" extra means an existing ticket is being copied; its title extra is applied to
        // the toolbar.
        if (bundle != null) {
            ticket = (RecentTicket) bundle.getSerializable("ticket");
            String title = bundle.getString("title");

            setupToolbar(title);
        }

        // Without a ticket extra a default ticket is created, and the "create ticket" title
        // overrides any title set above.
        if (ticket == null) {
            ticket = createDefaultTicket();
            setupToolbar(getString(R.string.create_ticket));

        } else {
            // copy ticket, reset message to default text
            ticket.setUserText(getString(R.string.ticket_message));
            // A copied ticket keeps its locations and times but starts with the default message,
            // empty validation text and free validation.
            ticket.setValidationText("");
            ticket.setValidationState("free");

            copy = true;
        }

        // Computed once; the adapter and pickers read this flag instead of looking the site up
        // again.
        siteNotLocalTimeZone = isSiteNotLocalTimeZone();

        // Positions 0 to 6 must match the indexes used by getDetailText, inflateItemLayout and
        // itemClickListener; the second constructor argument is that same position.
        final ArrayList<ListItem> listItems = new ArrayList<ListItem>();
        listItems.add(new ListItem(R.string.destination, 0, copy));
        listItems.add(new ListItem(R.string.additional_locations, 1, copy));
        listItems.add(new ListItem(R.string.ticket_valid_from, 2, copy));
        listItems.add(new ListItem(R.string.duration, 3, copy));
        // Message and validation rows stay editable even when copying, while the first four rows
        // become read-only for a copy.
        listItems.add(new ListItem(R.string.message, 4, false));
        listItems.add(new ListItem(R.string.validate_identity, 5, false));
        listItems.add(new ListItem(R.string.text, 6, false));

        TicketAdapter listAdapter = new TicketAdapter(listItems);
        detailList.setAdapter(listAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference held in the field once the activity is gone.
        context = null;
    }

    /**
     * Installs the toolbar as action bar with the given title, fixes it in place by clearing its
     * scroll flags, tints the up arrow with the primary text color and makes navigation behave
     * like Back.
     */
    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.textPrimary));

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);

        Drawable upArrow = androidx.core.content.ContextCompat.getDrawable(TicketActivity.this, 2131230923);
        upArrow.setColorFilter(androidx.core.content.ContextCompat.getColor(TicketActivity.this, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Returns true only when the permission is already granted; otherwise it starts the request
     * and returns false, and the picker opens later from onRequestPermissionsResult.
     */
    private boolean checkContactsPermission() {
        if (hasContactsPermission()) {
            return true;
        }

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                RC_READ_CONTACTS_PERMISSIONS);

        return false;
    }

    /**
     * On a grant the contact picker opens immediately; on a denial where the system will no longer
     * show its own rationale, a dialog points the user to app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == RC_READ_CONTACTS_PERMISSIONS) {
            if (grantResults.length > 0) {
                int permissionResult = grantResults[0];
                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                } else if (permissionResult == PackageManager.PERMISSION_DENIED) {
                    // Should we show an explanation?
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                        // Never ask again selected, or device policy prohibits the app from having that
                        // permission.
                        showPermissionRationale();
                    }
                }
            }
        }
    }

    /**
     * Starts the system contact picker; the chosen contact URI comes back under RC_PICK_CONTACT
     * and is read in onContactPicked.
     */
    private void pickContact() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        pickContactIntent.setType("vnd.android.cursor.dir/contact");
        startActivityForResult(pickContactIntent, RC_PICK_CONTACT);
    }

    /**
     * Offers Cancel, which just dismisses, or Settings, which opens this app's system settings
     * page.
     */
    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("myPORT");
        builder.setMessage(R.string.grant_contacts_permission);
        builder.setIcon(R.drawable.baseline_contacts_black_18dp);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.settings, (dialog, id) -> openAppSettings(dialog, id));
        builder.show();
    }

    /**
     * True when UiUtils reports the composer is preferred or the "visitor_composer" preference is
     * set, which defaults to false.
     */
    public static boolean isVisitorComposerEnabled(Context context) {
        return UiUtils.isComposerPreferred(context) || AppPreferences.getInstance(context).getBooleanOr("visitor_composer", false);
    }

    /**
     * Checks in order: expiry, then the range of a custom duration, then an empty contact, then
     * its format. The contact must match the e-mail pattern or "+" followed by 8 to 15 digits, so
     * "0791234567" fails and "+41791234567" passes. Returns null when every check passes,
     * otherwise the first failing check's message.
     */
    private String validateTicket(RecentTicket ticket) {
        int messageId = 0;
        if (isTicketExpired(ticket)) {
            messageId = R.string.ticket_not_valid;
        } else if (ticket.getDurationType() == Ticket.TicketDurationType.TicketDurationCustom.ordinal()
                && !isValidityRangeValid(ticket)) {
            messageId = R.string.ticket_duration_date_not_valid;
        } else if (ticket.getPhoneNumber() == null || ticket.getPhoneNumber().trim().length() == 0) {
            // phone/e-mail
            messageId = R.string.ticket_not_valid_number;
        } else {
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(ticket.getPhoneNumber()).matches() &&
                    !Pattern.compile("\\+[0-9]{8,15}$").matcher(ticket.getPhoneNumber()).matches()) {
                messageId = R.string.ticket_incorrect_email_phone;
            } else {
                return null;
            }
        }
        return getString(messageId);
    }

    /**
     * Counts extra locations, excluding the main location when its id is also in the list; e.g.
     * ids [A, B, C] with main B give 2, and a null or empty list gives 0.
     */
    private int countLocations(RecentTicket ticket) {
        if (ticket.getLocations() == null || ticket.getLocations().size() == 0) {
            return 0;
        } else {
            boolean main = ticket.getLocations().contains(ticket.getLocation().getTid());
            int size = ticket.getLocations().size();
            if (main) {
                --size;
            }
            return size;
        }
    }

    /**
     * Opens the default SMS app, when one is known, addressed to the number with the message, a
     * blank line and the ticket link; the body goes in both sms_body and EXTRA_TEXT. Any exception
     * is shown as a toast, and the SMS app's return arrives under RC_SEND_SMS.
     */
    private void sendSms(RecentTicket ticket) {

        try {
            String link = this.ticket.getLink();
            String txt = ticket.getUserText() + "\n\n" + link;
            String nr = ticket.getPhoneNumber();

            Log.d(TAG, "sending sms");
            String uri = "smsto:" + nr;

            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
            intent.putExtra("sms_body", txt);
            intent.putExtra("compose_mode", true);
            intent.putExtra(Intent.EXTRA_TEXT, txt);
            intent.setAction(Intent.ACTION_SENDTO);

            String pn = Telephony.Sms.getDefaultSmsPackage(context);
            if (pn != null) {
                intent.setPackage(pn);
            }
            startActivityForResult(intent, RC_SEND_SMS);
        } catch (Exception e) {
            String msg = getString(R.string.error) + " : " + e.getMessage();
            ToastHelper.showToastTextOnMain(context, msg, Toast.LENGTH_LONG);
        }
    }

    private void shareTicket(RecentTicket ticket) {

        Intent shareIntent = null;
        String nr = ticket.getPhoneNumber();

        // An "@" marks an e-mail address, which is sent through ACTION_SEND with the address in
        // EXTRA_EMAIL.
        if (nr.contains("@")) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{nr});
        } else {
            // For a number, the server's visitor URI is used as the target, with a tel scheme
            // rewritten to smsto; if the URI is null no intent is built and nothing is shared.
            String visitorUri = ticket.getVisitorUri();
            if (visitorUri != null) {
                if (visitorUri.startsWith("tel")) {
                    visitorUri = visitorUri.replace("tel", "smsto");
                }

                shareIntent = new Intent(Intent.ACTION_SEND, Uri.parse(visitorUri));
                shareIntent.putExtra(Intent.EXTRA_USER, nr);
                shareIntent.putExtra("address", nr);
            }
        }

        if (shareIntent != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ticket_subject));
            shareIntent.putExtra(Intent.EXTRA_TEXT, ticket.getUserText() + "\n\n" + ticket.getLink());
            // setDataAndType keeps the data URI while setting the text/plain type, since setType
            // alone would clear the data.
            shareIntent.setDataAndType(shareIntent.getData(), "text/plain");
            // A chooser titled with the app name lets the user pick the sending app; its return is
            // handled under RC_EMAIL.
            startActivityForResult(Intent.createChooser(shareIntent,
                    getString(R.string.app_name)), RC_EMAIL);
        }
    }

    /**
     * Passes the lookup key, name and all "value#label" phone and e-mail entries as string arrays;
     * the user's choice returns under RC_CONTACT_DETAILS and is applied by onContactDetailsResult.
     */
    private void startContactDetails(String contactId, String name,
                                     ArrayList<String> phones, ArrayList<String> emails) {
        Intent intent = new Intent(context, ContactDetailsActivity.class);
        intent.putExtra(ContactDetailsActivity.CONTACT_LOOKUP_KEY, contactId);
        intent.putExtra(ContactDetailsActivity.CONTACT_NAME_KEY, name);
        String[] pa = new String[phones.size()];
        pa = phones.toArray(pa);
        intent.putExtra(ContactDetailsActivity.PHONE_NUMBERS_KEY, pa);
        String[] ea = new String[emails.size()];
        ea = emails.toArray(ea);
        intent.putExtra(ContactDetailsActivity.EMAILS_KEY, ea);

        startActivityForResult(intent, RC_CONTACT_DETAILS);
    }
}
