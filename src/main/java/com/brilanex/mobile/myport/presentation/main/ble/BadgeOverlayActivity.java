/*
 * Full-screen badge overlay that shows the site matching the svId extra and, when the expiration
 * extra is positive, the time at which a ticket stops being valid. One notification receiver,
 * built in the constructor, is registered for "hideBadge" in onCreate. That notification and the
 * close button both go through unregisterAndFinish, which hides the badge, unregisters the
 * receiver and finishes, and onDestroy unregisters the same receiver again.
 */
package com.brilanex.mobile.myport.presentation.main.ble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import app.notification.AppNotifications;

import ui.UiUtils;

/**
 * Overlay showing the site name and ticket expiration of a badge.
 * Closes on the close button or on the "hideBadge" notification.
 */
public class BadgeOverlayActivity extends BaseActivity {

    public final static String TAG = "BadgeOverlayActivity";

    AppNotificationsReceiver notificationReceiver;

    public BadgeOverlayActivity() {
        super();
        // Created once per instance so the same receiver object can be registered in onCreate and
        // unregistered later; its callback ignores the notification's name, intent and object.
        notificationReceiver = new AppNotificationsReceiver((name, intent, object) -> onNotificationReceived(name, intent, object));
    }

    private void unregisterAndFinish() {
        // dismiss the badge, unregister receiver and finish
        AppNotifications.hideBadge();
        AppNotifications.unregisterReceiver(notificationReceiver);
        finish();
    }

    private void onNotificationReceived(String name, Intent intent, Object object) {
        unregisterAndFinish();
    }
    private void onCloseClicked(View v) {
        unregisterAndFinish();
    }

    @Override
    protected void onDestroy() {
        AppNotifications.unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badgeoverlay);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG);

        // Subscribe receiver to close
        AppNotifications.registerReceiver("hideBadge", notificationReceiver);

        // Set listeners
        Button btn = findViewById(R.id.btn_close);
        btn.setOnClickListener(v -> onCloseClicked(v));

        TextView siteName = findViewById(R.id.site_name);
        TextView itemExpiration = findViewById(R.id.expiration);

        siteName.setTypeface(UiUtils.getBoldTypeface(this));
        itemExpiration.setTypeface(UiUtils.getRegularTypeface(this));

        Bundle data = getIntent().getExtras();
        String svId = "" ;
        int expiration = 0;
        // svId stays "" when the extra is missing, and the site name view is only changed when a
        // site is found for the id.
        if(data.getString("svId") != null) svId = data.getString("svId", "");
        expiration = data.getInt("expiration", 0);

        SiteEntity site = DataHandler.getInstance().findSiteWithSvid(svId);
        if(site != null) {
            siteName.setVisibility(View.VISIBLE);
            siteName.setText(site.getName());
        }

        // expiration is a count of seconds from now; zero, a negative value or a missing extra
        // leaves the expiration view untouched.
        if(expiration > 0) {
            itemExpiration.setVisibility(View.VISIBLE);
            final Calendar cal = Calendar.getInstance();
            final long now = cal.getTimeInMillis();
            // The cast to long happens before multiplying by 1000 so the product cannot overflow
            // int: 3600 gives now plus 3,600,000 ms, one hour ahead, while 3,000,000 seconds times
            // 1000 would already exceed the int range.
            final Date expirationDate = new Date(now +
                    ( ( ((long)expiration) )*1000));
            itemExpiration.setText(this.getString(R.string.ticket_valid_to) + new SimpleDateFormat(UiUtils.DATE_FORMAT).format(expirationDate));
        }

    }
}
