package com.brilanex.mobile.myport.presentation.main.visitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import java.util.ArrayList;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import ui.UiUtils;

/**
 * Lets the user pick one phone number or e-mail address of a contact, or the name only. Entries
 * come in as "value#label" and the chosen value goes back under CONTACT_DETAIL_KEY.
 */
public class ContactDetailsActivity extends BaseActivity {

    private static final String TAG = ContactDetailsActivity.class.getSimpleName();

    public static final String CONTACT_LOOKUP_KEY = "contactLookup";
    public static final String CONTACT_NAME_KEY = "contactName";
    public static final String CONTACT_DETAIL_KEY = "contactDetail";
    public static final String PHONE_NUMBERS_KEY = "phoneNumbers";
    public static final String EMAILS_KEY = "emails";
    public static final String PICK_TYPE_KEY = "pickType";
    public static final int PICK_TYPE_PHONE = 0;
    public static final int PICK_TYPE_EMAIL = 1;
    public static final int PICK_TYPE_NAME_ONLY = 2;

    private Context context;
    private String contactName;
    /**
     * One row per entry: {value, label, pick type}. The name-only row is last.
     */
    private final ArrayList<String[]> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_details_activity);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3, TAG);
        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            contactName = extras.getString(CONTACT_NAME_KEY);
            addRows(extras.getStringArray(PHONE_NUMBERS_KEY), PICK_TYPE_PHONE);
            addRows(extras.getStringArray(EMAILS_KEY), PICK_TYPE_EMAIL);
        }
        rows.add(new String[]{contactName, getString(R.string.contact_name_only), String.valueOf(PICK_TYPE_NAME_ONLY)});

        setupToolbar();

        ListView list = findViewById(R.id.option_list);
        list.setAdapter(new DetailsAdapter());
    }

    private void addRows(String[] entries, int pickType) {
        if (entries == null) {
            return;
        }
        for (String entry : entries) {
            // "value#label"; the value itself holds no '#'.
            String[] parts = entry.split("#", 2);
            rows.add(new String[]{parts[0], parts.length > 1 ? parts[1] : "", String.valueOf(pickType)});
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(contactName);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_action_arrow_back_24dp);
            if (drawable != null) {
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
                ab.setHomeAsUpIndicator(drawable);
            }
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void returnResult(String[] row) {
        int pickType = Integer.parseInt(row[2]);
        Intent intent = new Intent();
        intent.putExtra(PICK_TYPE_KEY, pickType);
        intent.putExtra(CONTACT_NAME_KEY, contactName);
        if (pickType != PICK_TYPE_NAME_ONLY) {
            intent.putExtra(CONTACT_DETAIL_KEY, row[0]);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
    }

    public class DetailsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.ticket_detail_double_list_item, parent, false);
            String[] item = rows.get(position);

            TextView title = row.findViewWithTag(TicketActivity.TITLE_TAG);
            title.setTypeface(UiUtils.getTypeface(context));
            title.setText(item[0]);

            TextView value = row.findViewWithTag(TicketActivity.VALUE_TAG);
            value.setTypeface(UiUtils.getTypeface(context));
            value.setText(item[1]);

            row.setClickable(true);
            row.setFocusable(true);
            row.setOnClickListener(v -> returnResult(item));
            return row;
        }
    }
}
