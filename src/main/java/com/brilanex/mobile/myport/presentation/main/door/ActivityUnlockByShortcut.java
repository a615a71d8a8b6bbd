/*
 * Unlocks one door from a shortcut launch and then closes. onCreate reads the "sitename" and "tid"
 * extras, then posts work to the main looper that looks up the site and sends an unlock request
 * through CloudApi. unlockCallback shows either a success image with a vibration and a toast
 * naming the lock, or an unknown-state image with a failure toast, and finishes in both cases. If
 * there are no extras, or if sitename or tid is missing, no request is sent and the progress bar
 * is left spinning without the screen closing.
 */
package com.brilanex.mobile.myport.presentation.main.door;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.toast.ToastHelper;
import app.cloud.ApiResponse;
import app.cloud.CloudApi;

import org.json.JSONObject;

/*
    This is where a shortcut unlock settles. It unlocks a door by shortcut and
    then closes.
    This has no responsibility for login.
 */
public class ActivityUnlockByShortcut extends BaseActivity {
    private static final String TAG = "ActivityUnlockByShortcut";

    private ImageView lockStatusImage;
    private ProgressBar progressBar;

    /**
     * The activity itself, used as the context for toasts raised from the callback.
     */
    private Context appContext;

    private void finishAfterDelay(int mDelay) {
        finish();
    }

    /**
     * Any exception, such as missing extras, yields "", and the success toast then shows the title
     * followed by an empty line.
     */
    private String getLockName() {
        try {
            return (getIntent().getExtras().getString("lockname"));
        } catch (Exception e) {
            Log.d(TAG, "no lockname available (exc:" + e.getMessage() + ")");
            return "";
        }
    }

    private void sendUnlockRequest(SiteEntity foundSite, String tid) {
        AnalyticsTracker.trackFeature(Feature.REMOTE_DOORS, "Unlock");
        AnalyticsTracker.trackFeatureProperty(Feature.REMOTE_DOORS, Feature.EventProperty.SOURCE, "Shortcut");
        // send the unlock request
        CloudApi api = new CloudApi();
        // tid must parse as a decimal long. A NumberFormatException thrown here reaches the catch
        // in onCreate, which shows "failed" and closes the screen.
        api.unlockDoor(Long.parseLong(tid), foundSite.getSiteId(), unlockCallback);
    }

    CloudApi.DetailedCallback unlockCallback = new CloudApi.DetailedCallback() {

        @Override
        public void onResult(Object response, boolean success, String action, JSONObject reqBody) {
            String title = null;
            String content = null;
            // The response counts as success only when the action is "unlock" and
            // asJsonObjectChecked returns non-null. Every other case goes to the failure branch.
            if ("unlock".equals(action) && ApiResponse.asJsonObjectChecked(success, response, true) != null) {

                // The progress bar is hidden only on success. On failure it stays visible until
                // the screen closes.
                progressBar.setVisibility(View.INVISIBLE);
                lockStatusImage.setImageResource(2131230899);

                Vibrator v = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                v.vibrate(50);

                title = getString(R.string.unlock_success);
                content = getLockName();
                // For example, with lockname "Front" the toast reads the unlock_success text, then
                // a newline, then "Front".
                ToastHelper.showToastTextOnMain(appContext, title + "\n" + content, 1);
            } else {
                lockStatusImage.setImageResource(R.drawable.door_state_unknown);

                title = "failed";
                ToastHelper.showToastTextOnMain(appContext, title, 1);
            }

            // Both branches reach this call, so one response always ends the activity.
            finishAfterDelay(2000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlockbyshortcut);

        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG);

        appContext = this;

        // Black navigation bar, with the layout drawn under a transparent status bar.
        getWindow().setNavigationBarColor(0xff000000);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                             WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(0x00000000);

        lockStatusImage = findViewById(R.id.lock_status_img);
        progressBar = findViewById(R.id.progressBar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Runs later on the main thread, after onCreate has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);

                    try {
                        String sitename = extras.getString("sitename");
                        String lockname = extras.getString("lockname");
                        String tid = extras.getString("tid");

                        // lockname is not required, and getLockName reads it again only after a
                        // successful unlock.
                        if (sitename != null && tid != null) {
                            SiteEntity foundSite = DataHandler.getInstance().findSiteWithSvid(sitename);
                            sendUnlockRequest(foundSite, tid);
                        }
                    } catch ( Exception e) {
                        Log.d(TAG, e.getMessage());
                        // Any exception from the site lookup, from parsing the tid or from sending
                        // the request ends here with a failure toast and a close.
                        ToastHelper.showToastTextOnMain(appContext, "failed", 1);

                        finishAfterDelay(2000);
                    }
                }
            });
        }
    }
}
