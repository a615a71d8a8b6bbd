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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.Ticket;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import java.util.Date;

import accessibility.AccessibilityUtils;
import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import ui.UiUtils;

/**
 * Picks the duration of a visitor ticket: one of the fixed durations, or a custom end date chosen
 * in ValidFromActivity. Returns the duration type ordinal and, for a custom duration, the end date.
 */
public class DurationActivity extends BaseActivity {

    private static final String TAG = DurationActivity.class.getSimpleName();

    public static final String DURATION_TYPE_KEY = "durationType";
    public static final String VALID_TO_KEY = "validTo";
    public static final String VALID_FROM_KEY = "validFrom";
    public static final String SITE_ID_KEY = "siteId";
    public static final String NOT_LOCAL_TIME_ZONE_KEY = "notLocalTimeZone";

    private static final int RC_PICK_VALID_TO = 1;

    private Context context;
    private int durationType;
    private int siteId;
    private Date validFrom;
    private Date validTo;
    private boolean notLocalTimeZone;
    private String[] labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duration_activity);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3, TAG);
        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            durationType = extras.getInt(DURATION_TYPE_KEY, 0);
            siteId = extras.getInt(SITE_ID_KEY);
            validFrom = (Date) extras.getSerializable(VALID_FROM_KEY);
            validTo = (Date) extras.getSerializable(VALID_TO_KEY);
            notLocalTimeZone = extras.getBoolean(NOT_LOCAL_TIME_ZONE_KEY);
        }

        // Same order as Ticket.TicketDurationType, custom last.
        labels = new String[]{
                getString(R.string.thirty_minutes),
                getString(R.string.one_hour),
                getString(R.string.four_hours),
                getString(R.string.eight_hours),
                getString(R.string.twelve_hours),
                getString(R.string.twentyfour_hours),
                getString(R.string.ticket_valid_to)};

        setupToolbar();

        ListView list = findViewById(R.id.option_list);
        list.setAdapter(new DurationAdapter());
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getString(R.string.duration));
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_action_arrow_back_24dp);
            if (drawable != null) {
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
                ab.setHomeAsUpIndicator(drawable);
            }
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void returnResult(int type, Date customValidTo) {
        Intent intent = new Intent();
        intent.putExtra(DURATION_TYPE_KEY, type);
        if (customValidTo != null) {
            intent.putExtra(VALID_TO_KEY, customValidTo);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The custom end date is picked in ValidFromActivity, in site time when the site is not in
     * the device time zone, and limited to the site's maximum ticket duration.
     */
    private void openValidToPicker() {
        Intent intent = new Intent(context, ValidFromActivity.class);
        intent.putExtra(ValidFromActivity.EXTRA_TYPE, ValidFromActivity.EXTRA_VALID_TO);
        intent.putExtra(ValidFromActivity.EXTRA_VALID_FROM, validFrom);
        intent.putExtra(ValidFromActivity.EXTRA_VALID_TO, validTo);
        SiteEntity site = DataHandler.getInstance().findSiteWithId(siteId);
        if (site != null) {
            intent.putExtra(ValidFromActivity.EXTRA_TICKET_MAX_DURATION, site.getTicketMaxDurationDays());
            if (notLocalTimeZone) {
                intent.putExtra(ValidFromActivity.EXTRA_TIMEZONE, site.getTimeZone().getID());
            }
        }
        startActivityForResult(intent, RC_PICK_VALID_TO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_PICK_VALID_TO && resultCode == Activity.RESULT_OK && data != null) {
            Date date = (Date) data.getSerializableExtra(ValidFromActivity.EXTRA_VALID_TO);
            if (date != null) {
                returnResult(Ticket.TicketDurationType.TicketDurationCustom.ordinal(), date);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
    }

    public class DurationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.visitor_options_item, parent, false);
            TextView title = row.findViewById(R.id.option_item_title);
            title.setTypeface(UiUtils.getTypeface(context));
            title.setText(labels[position]);

            boolean selected = position == durationType;
            ImageView checkmark = row.findViewById(R.id.option_item_checkmark);
            checkmark.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            row.setAccessibilityDelegate(new AccessibilityUtils.EnabledStateDelegate(selected));

            row.setOnClickListener(v -> onDurationClick(position));
            return row;
        }

        private void onDurationClick(int position) {
            if (position == Ticket.TicketDurationType.TicketDurationCustom.ordinal()) {
                openValidToPicker();
            } else {
                returnResult(position, null);
            }
        }
    }
}
