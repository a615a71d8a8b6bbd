/*
 * Shows a door-ring screen built from a JSON payload passed in the launching intent: the site, the
 * lock, the ring time, an optional Base64 picture and a live door state. onCreate parses the
 * "data" extra and binds the views. Each onResume calls refreshDoorInfo, which resolves the site
 * and lock through DataHandler, fills the labels, starts the state poll and loads the picture. The
 * poll repeats until onPause clears lock and advances pollGeneration. Tapping the door panel opens
 * a dialog whose buttons send an unlock or unlock-and-open request, and unlockCallback renders the
 * returned state and a result message.
 */
package com.brilanex.mobile.myport.presentation.main.sonnerie;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.main.MainActivity;

import accessibility.AccessibilityUtils;
import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.cloud.ApiResponse;
import app.cloud.CloudApi;
import app.lifecycle.AppStateManager;
import feedback.SpeechFeedback;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AppLog;
import androidx.core.content.ContextCompat;
import ui.UiUtils;

public class SonnerieActivity extends BaseActivity {

    private static final String TAG = SonnerieActivity.class.getSimpleName();

    /**
     * site and lock are set by refreshDoorInfo and cleared by onPause, so null means the screen is
     * paused; the poll callback and the panel click both check for it.
     */
    private SiteEntity site;
    private LockEntity lock;
    /**
     * Holds the activity itself, because inside the anonymous listeners below `this` is the
     * listener, not the activity.
     */
    private Context context;

    /**
     * Payload read by refreshDoorInfo and loadPicture; it keeps "siteId", "date", "picture" and a
     * nested "data" object with camera and location details.
     */
    private JSONObject data;

    /**
     * Degrees taken from camera.rotation; optInt gives 0 when the key is absent, and 0 skips
     * rotation entirely.
     */
    private int rotation;

    private TextView lockNameView;
    private TextView locationView;

    private TextView stateView;
    private ImageView stateIcon;

    private ImageView pictureView;

    /**
     * Each pause increments this; a poll captures the value it started with and treats any later
     * mismatch as stale. volatile makes the UI-thread increment visible to whichever thread
     * delivers the poll result.
     */
    private volatile int pollGeneration;

    /**
     * Returns false when "picture" is empty or the bytes do not decode to an image. With rotation
     * 90, the bitmap is turned before display; if rotating throws, the exception is swallowed and
     * the unrotated bitmap is shown.
     */
    private boolean loadPicture() {
        String picUrl = data.optString("picture", "");
        if (picUrl.isEmpty())
            return false;

        Bitmap picBitmap = null;

        byte[] imageAsBytes = Base64.decode(picUrl, Base64.DEFAULT);
        // decodeByteArray yields null for bytes that are not an image, which showPicture turns
        // into a false result.
        picBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        if (rotation != 0) {
            try {
                picBitmap = rotateBitmap(picBitmap, (float) rotation);
                ByteArrayOutputStream stream= new ByteArrayOutputStream();
                picBitmap.compress(Bitmap.CompressFormat.PNG,10,stream);
            } catch (Exception e) {
            }
        }

        if (!showPicture(picBitmap)) return false;

        return true;
    }

    /**
     * Each call makes one request, and its callback schedules the next call, so the single call
     * from refreshDoorInfo starts a chain. Requests are spaced 500 ms after each result arrives,
     * not on a fixed clock.
     */
    private void pollDoorState () {
        if (lock != null) {
            // Captured so this chain can recognise that a pause happened while its request was in
            // flight.
            final int generation = pollGeneration;
            CloudApi.fetchLockState(lock.getTid(), lock.getSiteId(), new CloudApi.ResultCallback() {

                @Override
                public void onResult(Object result, boolean success) {
                    // This check ends the poll loop: onPause clears lock and advances the
                    // generation, so a result arriving after a pause is dropped without touching
                    // the views or scheduling another poll.
                    if (SonnerieActivity.this.lock == null || generation != pollGeneration)
                        return;

                    // A null state here is still passed on; updateDoorState shows the unknown icon
                    // with empty text for it.
                    final JSONObject state = ApiResponse.asJsonObject(success, result);
                    // Views are touched only on the UI thread, since the thread delivering this
                    // callback is not fixed by this code.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDoorState(state);
                        }
                    });

                    // The repeat is posted to the main looper, and the generation is checked again
                    // when it fires, because a pause can happen during the 500 ms wait after the
                    // earlier check passed.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == pollGeneration)
                                pollDoorState();
                        }
                    }, 500);
                }
            });
        }
    }

    private boolean showPicture(Bitmap bitmap) {
        if (bitmap == null) return false;

        pictureView.setImageBitmap(bitmap);

        return true;
    }

    /**
     * Runs on every resume because onPause wipes site and lock. An unknown "siteId" closes the
     * screen; a missing nested "data" object returns early, leaving the labels unset and no poll
     * started.
     */
    private void refreshDoorInfo() {
        DataHandler dataHandler = DataHandler.getInstance();

        site = dataHandler.findSiteWithSvid(data.optString("siteId"));
        if (site == null) {
            finish();
            return;
        }

        JSONObject dataObj = data.optJSONObject("data");
        if (dataObj == null) return;

        JSONObject cameraObj = dataObj.optJSONObject("camera");

        if (cameraObj != null) {
            String url = cameraObj.optString("url");
            // Only rotation is used from the camera object in this method.
            rotation = cameraObj.optInt("rotation");
        }
        long lockDataId;
        // Three ways to get the lock id: location.lock.tid as an int; if location or lock is
        // missing, optJSONObject returns null and the chained call throws, so tidParse gets the
        // raw location.lock value; if that also throws, tidParse gets the whole data object. A
        // lock object without "tid" gives 0 and no fallback runs.
        try {
            lockDataId = dataObj.optJSONObject("location").optJSONObject("lock").optInt("tid");
        } catch (Exception e) {
            try {
                lockDataId = DataHandler.tidParse(dataObj.optJSONObject("location").opt("lock"));
            } catch (Exception ue) {
                lockDataId = DataHandler.tidParse(dataObj);
            }
        }
        // A null result leaves the lock name blank, and pollDoorState and the panel click then do
        // nothing.
        lock = dataHandler.findLock(lockDataId, site.getSiteId());

        String timestamp = data.optString("date");
        String time;
        Date parsedDate = null;
        // The date is tried in DATE_FORMAT, then FALLBACK_DATE_FORMAT; if both fail, the label
        // shows only the site name. On success it reads the display-formatted time, one space,
        // then the site name.
        try {
            parsedDate = new SimpleDateFormat(UiUtils.DATE_FORMAT).parse(timestamp);
        } catch (Exception e) {
            try {
                parsedDate = new SimpleDateFormat(UiUtils.FALLBACK_DATE_FORMAT).parse(timestamp);
            } catch (Exception se) { }
        }

        if (parsedDate != null) {
            time = new SimpleDateFormat(UiUtils.DISPLAY_DATE_FORMAT).format(parsedDate) + " ";
        } else {
            time = "";
        }

        time += site.getName();
        locationView.setText(time);

        if (lock != null)
            lockNameView.setText(lock.getName());

        // lock must already be set here, since pollDoorState returns at once when it is null.
        pollDoorState();
        loadPicture();
    }

    /**
     * Accepts two payload shapes. With a "uiState" string, "opened" maps to open, "unlocked" or
     * "unlockedForever" to unlocked, and any other value to locked. Without it, a true "opened"
     * means open; otherwise "lockedUI" picks locked (true) or unlocked (false).
     */
    private void updateDoorState (JSONObject state) {
        String uiState = null;
        String newState;
        int newStateRes;

        // For a null state the text colour is left as it was; only the text and icon change.
        if (state == null) {
            newState = "";
            newStateRes = R.drawable.door_state_unknown;
        } else {
            uiState = state.optString("uiState", null);
            if (uiState != null) {
                if ("opened".equals(uiState)) {
                    newState = getString(R.string.door_state_open);
                    stateView.setTextColor(getColor(R.color.textPrimary));
                    newStateRes = R.drawable.door_state_open;
                } else if ("unlockedForever".equals(uiState) || "unlocked".equals(uiState)) {
                    newState = getString(R.string.door_state_unlocked);
                    stateView.setTextColor(getColor(R.color.mainGreen));
                    newStateRes = R.drawable.door_state_unlocked;
                } else {
                    newState = getString(R.string.door_state_locked);
                    stateView.setTextColor(getColor(R.color.accent));
                    newStateRes = R.drawable.door_state_locked;
                }
            } else {
                if (!state.optBoolean("opened")) {
                    if (state.optBoolean("lockedUI")) {
                        newState = getString(R.string.door_state_locked);
                        stateView.setTextColor(getColor(R.color.accent));
                        newStateRes = R.drawable.door_state_locked;
                    } else {
                        newState = getString(R.string.door_state_unlocked);
                        stateView.setTextColor(getColor(R.color.mainGreen));
                        newStateRes = R.drawable.door_state_unlocked;
                    }
                } else {
                    newState = getString(R.string.door_state_open);
                    stateView.setTextColor(getColor(R.color.mainGreen));
                    newStateRes = R.drawable.door_state_open;
                }
            }
        }

        stateView.setText(newState);
        stateIcon.setImageResource(newStateRes);
        // The state text starts invisible in onCreate, so the first update is what reveals it.
        stateView.setVisibility(View.VISIBLE);
    }

    // HELPERS
    public Bitmap rotateBitmap(Bitmap source, float angle) {

        // The matrix rotates about the origin, and createBitmap sizes the result to the rotated
        // bounds, so a 640x480 source turned 90 degrees comes out 480x640; the final true enables
        // filtering.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        if (source == null)
            return null;

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are parsed before the views are bound, but nothing is shown until onResume runs
        // refreshDoorInfo.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sonnerie);

        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_2, TAG);

        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // A missing "data" extra gives "", which the JSONObject constructor rejects; the
                // exception is caught and logged, and data stays null.
                data = new JSONObject(extras.getString("data", ""));
                // The notification JSON is copied into a string map, skipping keys whose values
                // getString cannot return, and passed on so the matching pending notification is
                // removed.
                if (extras.getString("notificationData") != null) {
                    JSONObject notification = new JSONObject(extras.getString("notificationData"));
                    Map<String, String> noti_map = new HashMap<>();
                    Iterator<String> iter = notification.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            String value = notification.getString(key);
                            noti_map.put(key, value);
                        } catch (JSONException e) {
                        }
                    }
                    Application.getInstance().removePendingRemoteNotification(noti_map);
                }
            } catch (Exception e) {
                AppLog.log(TAG, "SonnerieActivity::onCrete no data");
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.sonnerie_title);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.textPrimary));

        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
        // Zero scroll flags keep the toolbar fixed instead of scrolling away with the content.
        layoutParams.setScrollFlags(0);
        toolbar.setLayoutParams(layoutParams);

        Drawable indicator = ContextCompat.getDrawable(this, R.drawable.ic_action_back);
        // Tints the back arrow in the same colour as the title text.
        indicator.setColorFilter(ContextCompat.getColor(this, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(indicator);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no MainActivity instance exists and this is the only activity, the main screen is
                // started before finishing, so the user does not leave the app.
                if (MainActivity.getInstance() == null && Application.getInstance().hasSingleActivity()) {
                    Intent intent = new Intent(Application.getInstance(), MainActivity.class);
                    startActivity(intent);
                }

                SonnerieActivity.this.finish();
            }
        });

        locationView = (TextView) findViewById(R.id.location_title);
        locationView.setTypeface(UiUtils.getTitleTypeface(this));

        RelativeLayout doorPanel = findViewById(R.id.door_panel);
        doorPanel.setOnClickListener(doorPanelClickListener);

        lockNameView = (TextView) doorPanel.findViewById(R.id.txtTitle);
        lockNameView.setTypeface(UiUtils.getTitleTypeface(this));

        stateView = doorPanel.findViewById(R.id.txtState);
        stateView.setTypeface(UiUtils.getStateTypeface(this));
        stateView.setVisibility(View.INVISIBLE);

        stateIcon = doorPanel.findViewById(R.id.imgState);

        pictureView = findViewById(R.id.visitor_calling_img);

        // Reads the screen title aloud when an accessibility service is on.
        if (AccessibilityUtils.isAccessibilityEnabled(this)) {
            AccessibilityUtils.announceText(SonnerieActivity.this, ab.getTitle().toString());
        }

        AppStateManager.getInstance().setInBackground(false);
    }

    @Override
    protected void onPause() {
        // Clearing lock stops the poll chain and makes panel taps do nothing; the generation bump
        // invalidates any repeat already posted.
        super.onPause();
        site = null;
        lock = null;
        pollGeneration++;
    }

    @Override
    public void onResume() {
        // Rebuilds site, lock, labels and the poll chain that onPause tore down.
        super.onResume();
        refreshDoorInfo();
    }

    /**
     * Handles only "unlock" and "unlockAndOpen" results, but hides the progress indicator for any
     * result. A null from asJsonObjectChecked counts as failure; a response without a "state"
     * object still reports success without updating the panel.
     */
    CloudApi.DetailedCallback unlockCallback =new CloudApi.DetailedCallback() {

        @Override
        public void onResult(Object result, boolean success, String mimeType, JSONObject req) {
            UiUtils.hideProgress();
            if("unlock".equals(mimeType) || "unlockAndOpen".equals(mimeType)) {
                final JSONObject data = ApiResponse.asJsonObjectChecked(success, result, true);
                int rc;
                if(data != null) {
                    JSONObject state = data.optJSONObject("state");
                    if(state != null) {
                        updateDoorState(state);

                        // The success sound plays only when the returned state has lockedUI unset.
                        if (!state.optBoolean("lockedUI"))
                            SpeechFeedback.getInstance().playUnlockSuccess();
                    }
                    rc = R.string.unlock_success;
                }
                else {
                    rc = R.string.unlock_failed;
                }

                UiUtils.showMessage(getString(rc));

            }

        }

    };

    View.OnClickListener doorPanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while paused or when no lock was resolved for this ring.
            if (lock == null || site == null) return;

            final String message = getString(R.string.unlock_door_question);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(AccessibilityUtils.isAccessibilityEnabled(context) ? null : "myPORT");

            // The question string is formatted with the lock name as its first argument and the
            // site name as its second.
            alertDialogBuilder.setMessage(String.format(message, lock.getName(), site.getName()))
                    .setPositiveButton(R.string.unlock_title, unlockDialogListener)
                    .setNegativeButton(R.string.unlock_and_open, unlockDialogListener)
                    .setNeutralButton(R.string.cancel, unlockDialogListener);

            // Create your dialog
            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();
        }
    };

    /**
     * Button ids -1, -2 and -3 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
     * BUTTON_NEUTRAL: positive unlocks, negative unlocks and opens, neutral cancels. Both request
     * paths show progress first, and unlockCallback hides it. Any exception thrown while starting
     * a request is shown as a long toast with its message.
     */
    DialogInterface.OnClickListener unlockDialogListener =new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int id) {
            //  show loader and unlock

            try {

                if(id == -1) {
                    UiUtils.showProgress(context);
                    CloudApi api = new CloudApi();
                    AnalyticsTracker.trackFeature(Feature.REMOTE_DOORS, "Unlock from Sonnerie");
                    AnalyticsTracker.trackFeatureProperty(Feature.REMOTE_DOORS, Feature.EventProperty.SOURCE, "Sonnerie");
                    api.unlockDoor( lock.getTid(),lock.getSiteId(), unlockCallback);
                }
                else if(id == -2) {
                    UiUtils.showProgress(context);
                    CloudApi api = new CloudApi();
                    AnalyticsTracker.trackFeature(Feature.REMOTE_DOORS, "Unlock and open from Sonnerie");
                    AnalyticsTracker.trackFeatureProperty(Feature.REMOTE_DOORS, Feature.EventProperty.SOURCE, "Sonnerie");
                    api.unlockAndOpen( lock.getTid(),lock.getSiteId(), unlockCallback);
                }
                else if(id == -3) {
                    // The other buttons need no explicit dismiss, because AlertDialog closes
                    // itself after a button click.
                    dialog.dismiss();
                }

            } catch (Exception e) {
                Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    };

}
