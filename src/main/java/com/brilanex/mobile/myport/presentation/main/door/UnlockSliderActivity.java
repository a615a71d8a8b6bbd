/*
 * Shows a full-screen overlay for one door lock, where the user drags a round slider to lock or
 * unlock it, marks the lock as a favourite, toggles its doorbell subscription and watches a camera
 * snapshot. onCreate reads the lock, the door state JSON, the camera and a cut-out rectangle from
 * the intent extras, then sets up the geometry in a one-shot global layout pass. Lock and unlock
 * requests go out as "lockDoor" and "unlockDoor" app events; the state comes back through the
 * "doorStateUpdate" and "actionInProgress" receivers. Those receivers update doorState and
 * actionInProgress, which decide where the slider rests. While a camera is present, loadBitmap
 * reloads its image through the site's HTTP proxy every three seconds, and the resumed and
 * refreshStopped flags pause and restart that loop with the activity lifecycle.
 */
package com.brilanex.mobile.myport.presentation.main.door;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.SubscriptionEntity;
import com.brilanex.mobile.myport.model.VideoCameraEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import de.hdodenhof.circleimageview.CircleImageView;

import accessibility.AccessibilityUtils;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.cloud.CloudApi;
import app.notification.AppNotifications;
import app.toast.ToastHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageRequest;

import ui.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to touches on the overlay, the slider, the slider container and the camera thumbnail. It
 * tells them apart by view identity in onTouch.
 */
public class UnlockSliderActivity extends BaseActivity implements View.OnTouchListener {

    public static final String TAG = UnlockSliderActivity.class.getSimpleName();

    private RelativeLayout overlayLayout, sliderLayout, mainLayout, camLayout, sliderViewLayout;
    private TextView unlockLabel;
    private ImageView stateImage;
    ImageView camFullImage;
    CircleImageView camImage;
    private Context activityContext;
    private ProgressBar loadingIndicator, subscriptionProgress;
    private Rect transparentRect;
    private Button favButton, subscriptionButton;

    /**
     * Pixel values set in onGlobalLayout or on ACTION_DOWN. leftLimitX and rightLimitX bound the
     * slider's x. minMainY holds the start y of whichever panel is being dragged.
     */
    private int screenWidth, minMainY, minCamX, leftLimitX, rightLimitX;
    private float touchOffsetY, touchOffsetX;
    /**
     * draggingSlider, draggingMain and draggingCam mark the drag in progress; ACTION_DOWN is
     * ignored while any of them is set. wasLocked holds the state at the start of a slider drag,
     * and actionInProgress freezes the slider while a lock or unlock is pending.
     */
    boolean layoutReady, draggingSlider, wasLocked, draggingMain, draggingCam, releaseArmed, actionInProgress;
    private SiteEntity site;
    private VideoCameraEntity camera;
    RelativeLayout detailLayout;
    private LockEntity lock;
    private JSONObject doorState;
    /**
     * Counts loadBitmap calls since loadCamImage reset it; only the first call shows the loading
     * indicator.
     */
    private int retryCount;
    private boolean resumed;
    private boolean refreshStopped;
    private RequestQueue requestQueue;

    /**
     * Passed to Volley as the request's initial timeout, with no backoff growth, not as the delay
     * between reloads.
     */
    private static int retryDelayMs = 3000;//3 seconds
    private static int maxRetries = 2;

    View.OnClickListener closeClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideSlider();
        }
    };
    /**
     * Each "doorStateUpdate" payload is expected to be a JSON string; anything that fails to cast
     * or parse is dropped, and the last known state stays.
     */
    AppNotificationsReceiver doorStateReceiver =  new AppNotificationsReceiver(new AppNotificationsReceiver.NotificationCallback() {
        @Override
        public void onNotification(String topic, Intent intent, Object data) {

            try {
                JSONObject jsonInstance = new JSONObject((String) data);
                updateDoorState(jsonInstance);
            } catch (Exception e) {

            }
        }
    });
    /**
     * The payload is cast straight to boolean; while it is true, updateDoorState stores new states
     * but leaves the slider where it is.
     */
    AppNotificationsReceiver actionReceiver =  new AppNotificationsReceiver(new AppNotificationsReceiver.NotificationCallback() {
        @Override
        public void onNotification(String topic, Intent intent, Object data) {

            actionInProgress = (boolean) data;
        }
    });

    /**
     * Unregisters both receivers before finishing so no late update reaches views that are being
     * torn down. The overlay and camera are cleared first, and the transition is disabled, so the
     * screen vanishes at once instead of animating out.
     */
    private void hideSlider() {
        AppNotifications.unregisterReceiver(actionReceiver);
        AppNotifications.unregisterReceiver(doorStateReceiver);

        overlayLayout.setBackgroundColor(getColor(R.color.transparent));
        camLayout.setVisibility(View.INVISIBLE);
        setResult(RESULT_OK, null);

        AnalyticsTracker.trackFeature(Feature.REMOTE_DOORS, "Hide door");

        finish();
        overridePendingTransition(0,0);

    }

    /**
     * Called at the end of the first layout pass, so the overlay is only shown once the slider
     * limits and cut-out exist.
     */
    private void fadeInOverlay() {

        // alpha was set to 0 in onCreate; restore it and fade in
        overlayLayout.setAlpha(1.0f);

        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(200);
        fadeInAnimation.setRepeatMode(0);

        overlayLayout.startAnimation(fadeInAnimation);
    }

    /**
     * A null state, any exception, "opened" and every uiState other than "unlocked" or
     * "unlockedForever" count as locked. So an unknown value such as "jammed" shows the red locked
     * slider. A missing uiState key makes getString throw, which also lands in the locked branch.
     */
    private boolean isLockedState() {

        if (doorState == null) {
            return true;
        }

        String state = null;

        try {
            state = doorState.getString("uiState");
            if (state != null) {
                if("opened".equals(state)) {
                    return true;
                }
                if ("unlockedForever".equals(state)) {
                    return false;

                }
                return !"unlocked".equals(state);
            }

            if (doorState.getBoolean("opened")) return true;
            if (doorState.getBoolean("lockedUI")) return true;

        } catch (Exception e) {
            return true;
        }

        return false;
    }

    /**
     * Ends the spinner started by toggleSubscription and redraws the doorbell icon from the data
     * just stored.
     */
    private void hideSubscriptionProgress() {

        subscriptionProgress.setVisibility(View.INVISIBLE);
        updateSubscriptionIcon();
    }

    /**
     * Runs on the CloudApi callback thread, so only the UI reset is posted to the main thread.
     * Invalid entries are skipped. A null array element returns at once, skipping both the data
     * update and the progress reset. When ok is false the stored subscriptions are left as they
     * were.
     */
    private void onSubscriptionsLoaded(SiteEntity site, Object result, boolean ok) {

        if(ok) {
            JSONObject resultJson = (JSONObject)result;
            ArrayList<SubscriptionEntity> subscriptions = new ArrayList<>();

            JSONArray jSubscriptions = resultJson.optJSONArray("subscription");
            if (jSubscriptions != null) {
                for (int i = 0; i < jSubscriptions.length(); i++) {

                    JSONObject jSubscription = jSubscriptions.optJSONObject(i);
                    if (jSubscription != null) {
                        SubscriptionEntity subscription = new SubscriptionEntity(site.getSiteId(), jSubscription);
                        if (subscription.isValid()) subscriptions.add(subscription);
                    } else return;
                }

                DataHandler.getInstance().updateSubscriptions(subscriptions);
            }
        }

        runOnUiThread(() -> {
            hideSubscriptionProgress();
        });
    }

    /**
     * Starts the camera refresh loop only when the camera has a URL. It sets resumed so the first
     * loadBitmap call is not treated as paused, and creates the request queue that every later
     * loadBitmap call uses.
     */
    private void loadCamImage() {

        if (camera.getUrl() != null) {
            retryCount = 0;
            resumed = true;

            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);

            loadingIndicator.animate();

            loadBitmap(site, camera.getUrl(), camera.getRotation(), DataHandler.getInstance().cloudToken());
        }
    }

    /**
     * Refetches all subscriptions for the site's server; onSubscriptionsLoaded then stores them
     * and restores the button.
     */
    private void fetchSubscriptions(SiteEntity site) {

        CloudApi.fetchSubscription(site.getServer(), (result, ok) -> onSubscriptionsLoaded(site, result, ok));
    }

    /**
     * A null source returns null, so a failed decode passes through. Otherwise it returns a new
     * bitmap turned by degrees with filtering, for example 90 for a camera mounted sideways.
     */
    static Bitmap rotateBitmap(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return source == null ? null : Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Toggles membership of this lock in the site's user settings. isFavorite is read again after
     * the change, so the analytics property and icon reflect the new state.
     */
    View.OnClickListener favClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(isFavorite()) {
                int index = favoriteIndex();
                if(index >=0) {
                    DataHandler.getInstance().getUserSettings(site.getSiteId()).removeObject(lock);
                }

            } else {
                DataHandler.getInstance().getUserSettings(site.getSiteId()).addObject(lock);
            }

            String property = isFavorite() ? "Enabled" : "Disabled";
            AnalyticsTracker.trackFeatureProperty(Feature.REMOTE_DOORS, Feature.EventProperty.FAVORITE_DOORS, property);

            updateFavIcon();
        }
    };

    /**
     * Asks for confirmation before changing the doorbell subscription. The wording depends on
     * whether the subscription is currently active, and the title is dropped when accessibility is
     * on.
     */
    View.OnClickListener subscriptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String message = getString(R.string.activate_subscription);
            String positiveButtonText = getString(R.string.activate);
            if(SubscriptionEntity.isActive(lock.getTid(), lock.getSite(), SubscriptionEntity.c_subscriptionTypeSonnerie)) {
                message = getString(R.string.deactivate_subscription);
                positiveButtonText = getString(R.string.dactivate);
            }

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activityContext);
            builder.setMessage(message)
                    .setTitle(AccessibilityUtils.isAccessibilityEnabled(activityContext) ? null : "myPORT")
                    .setCancelable(true)
                    .setPositiveButton(positiveButtonText, (dialogInterface, i) -> onConfirm(dialogInterface, i))
                    .setNegativeButton(R.string.cancel, (dialogInterface, i) -> onCancelDialog(dialogInterface, i));
            
            builder.create().show();
        }

        private void onConfirm(DialogInterface dialogInterface, int i) {
            
            toggleSubscription();
        }

        private void onCancelDialog(DialogInterface dialogInterface, int i) {
            dialogInterface.cancel();
        }
    };

    /**
     * An overlay child that punches a fully transparent hole over transparentRect, the rectangle
     * passed in the intent, so the content under it shows through the tinted overlay. CLEAR mode
     * erases the pixels before the children are drawn on top.
     */
    public class CutOutView extends RelativeLayout {

        public CutOutView(Context context) {
            super(context);
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            Paint clearPaint = new Paint();
            clearPaint.setColor(0x00FFFFFF);
            clearPaint.setAlpha(0);
            clearPaint.setAntiAlias(true);
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // CLEAR ONLY WHERE YOU NEED TO
            canvas.drawRect(transparentRect, clearPaint);

            super.dispatchDraw(canvas);
        }
    }

    /**
     * Parks the slider at the left limit with the red styling. showUnlockedState mirrors this at
     * the right limit in green.
     */
    private void showLockedState() {
        sliderLayout.setX(leftLimitX);
        sliderLayout.invalidate();
        unlockLabel.setText(getResources().getText(R.string.slide_to_unlock));
        stateImage.setImageDrawable(getResources().getDrawable(R.drawable.door_state_locked_white));
        sliderLayout.setBackgroundResource(R.drawable.circle_red_borders);
    }

    private void showUnlockedState() {
        sliderLayout.setX(rightLimitX);
        sliderLayout.invalidate();
        unlockLabel.setText(getResources().getText(R.string.slide_to_lock));
        stateImage.setImageDrawable(getResources().getDrawable(R.drawable.door_state_unlocked_white));
        sliderLayout.setBackgroundResource(R.drawable.circle_green);
    }

    /**
     * Swaps the slider panel for the detail panel and copies the current thumbnail into the full
     * image. From then on, loadBitmap writes new frames to the full image because the detail panel
     * is visible.
     */
    private void showCamera() {
        AnalyticsTracker.trackFeature(Feature.REMOTE_DOORS, "Show camera");
        sliderViewLayout.setVisibility(View.INVISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        camLayout.setVisibility(View.INVISIBLE);
        if(camera != null) {
            camFullImage.setImageDrawable(camImage.getDrawable());
        }
    }

    final void showLoading(boolean state){
        if (state)
            loadingIndicator.setVisibility(View.VISIBLE);
        else
            loadingIndicator.setVisibility(View.INVISIBLE);

    }

    private void updateFavIcon() {
        favButton.setBackground(androidx.core.content.ContextCompat.getDrawable(activityContext, isFavorite() ? R.drawable.icon_fav_selected :  R.drawable.icon_fav_unselected));

        if(AccessibilityUtils.isAccessibilityEnabled(this)) {
            favButton.setAccessibilityDelegate(new AccessibilityUtils.ToggleStateDelegate(isFavorite()));
        }
    }

    /**
     * The toast check runs before the assignment, so it can compare the old state with the new
     * one. While a request is pending or the user is dragging, the slider is not moved; the stored
     * state is applied later by ACTION_UP or onPause.
     */
    private void updateDoorState(JSONObject doorState) {
        if(AccessibilityUtils.isAccessibilityEnabled(this)) {
            showStateToast(doorState);
        }
        this.doorState = doorState;

        if(!actionInProgress && !draggingSlider) {
            if(isLockedState()) {
                showLockedState();
            } else {
                showUnlockedState();
            }
        }
    }

    /**
     * Speaks only real changes: equal uiState values, ignoring case, return early. isLockedState
     * still reads the old state here, so a change from "locked" to "unlocked" announces unlocked.
     * A null old state or a missing key throws and is swallowed, so no toast is shown.
     */
    private void showStateToast(JSONObject newState) {
        int messageId;

        try {
            if(this.doorState.getString("uiState").equalsIgnoreCase(newState.getString("uiState"))) {
                return;
            }

            messageId = isLockedState() ? R.string.door_state_unlocked : R.string.door_state_locked;

            ToastHelper.showToastResOnMain(this, messageId, Toast.LENGTH_LONG);
        } catch (Exception e) {
        }

    }

    /**
     * Hides the button behind a spinner and posts the opposite of the current active flag. On any
     * result, ok or not, it refetches so the icon is rebuilt from server data.
     */
    private void toggleSubscription() {

        subscriptionButton.setVisibility(View.INVISIBLE);
        subscriptionProgress.setVisibility(View.VISIBLE);
        subscriptionProgress.animate();

        SiteEntity site = lock.getSite();
        SubscriptionEntity subscriptionEntity = new SubscriptionEntity(site, DataEntity.c_entityNoBuildingId,  SubscriptionEntity.c_subscriptionTypeSonnerie, lock.getTid());
        subscriptionEntity.setEnabled(!SubscriptionEntity.isActive(lock.getTid(), lock.getSite(), SubscriptionEntity.c_subscriptionTypeSonnerie));

        CloudApi.postSubscription(subscriptionEntity, new CloudApi.ResultCallback() {

            @Override
            public void onResult(Object result, boolean ok) {
                fetchSubscriptions(site);
            }
        });
    }

    private void updateSubscriptionIcon() {

        subscriptionButton.setVisibility(View.VISIBLE);
        subscriptionButton.setBackgroundResource(SubscriptionEntity.isActive(lock.getTid(), lock.getSite(), SubscriptionEntity.c_subscriptionTypeSonnerie) ? R.drawable.icon_doorbell_selected :  R.drawable.icon_doorbell_unselected);
    }

    /**
     * Looks up favourites of the selected site, not of this.site, and matches by tid; -1 means not
     * found.
     */
    int favoriteIndex() {

        ArrayList<LockEntity> favorites = LockEntity.getFavoriteLocks(DataHandler.getInstance().getSelectedSite());
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getTid() == lock.getTid()) {
                return i;
            }
        }
        return -1;
    }

    boolean isFavorite() {

        boolean favorite = false;
        ArrayList<LockEntity> favorites = LockEntity.getFavoriteLocks(DataHandler.getInstance().getSelectedSite());
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getTid() == lock.getTid()) {
                favorite = true;
            }
        }
        return favorite;
    }

    /**
     * Marks the action as pending before sending, so incoming state updates don't snap the slider
     * back. If building the JSON fails, the flag is cleared and no event is sent. unlockDoor
     * follows the same pattern.
     */
    public void lockDoor() {
        try {
            AnalyticsTracker.trackFeature(Feature.REMOTE_DOORS, "Lock from slider view");
            actionInProgress = true;

            JSONObject jsonInstance = new JSONObject();
            jsonInstance.put("tid", lock.getTid());
            AppNotifications.sendEvent("lockDoor", jsonInstance);

        } catch (Exception e) {
            actionInProgress = false;
        }
    }

    public void unlockDoor() {
        try {
            AnalyticsTracker.trackFeature(Feature.REMOTE_DOORS, "Unlock from slider view");
            actionInProgress = true;

            JSONObject jsonInstance = new JSONObject();
            jsonInstance.put("tid", lock.getTid());
            AppNotifications.sendEvent("unlockDoor", jsonInstance);

        } catch (Exception e) {
            actionInProgress = false;
        }
    }

    /**
     * Leaves orientation free on API level 26 and on tablets; elsewhere portrait is forced.
     */
    @Override
    public void enforcePortrait() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || UiUtils.isTablet(this)) return;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Each call fetches one frame, and both the success and error paths schedule the next call
     * three seconds later on the main looper, which makes a continuous refresh. If the activity is
     * paused when a call runs, the loop stops and sets refreshStopped so onResume can start it
     * again. Needs requestQueue from loadCamImage.
     */
    public void loadBitmap(SiteEntity site, String url, int rotation, String token){
        retryCount += 1;

        if (retryCount <= 1) {
            showLoading(true);
        }

        if(!resumed)  {
            refreshStopped = true;
            return;
        }

        // Builds the proxy address from the site server's URI, the cloud token, the site's svId
        // and the raw camera URL.
        String requestUri = String.format(this.site.getServer().getUri()+ "sh/httpproxy/%s/%s/?url=%s", token, this.site.getSvId(), url);

        // Max width and height of 0 decode the image at full size. RGB_565 halves memory per pixel
        // compared with ARGB_8888.
        Request<Bitmap> bitmapImageRequest = new ImageRequest(requestUri, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Bitmap rotation
                if (rotation != 0) {
                    response = rotateBitmap(response, Float.valueOf((float) rotation));
                }
                // The frame goes to whichever image is on screen: the full-size view in the detail
                // panel, otherwise the round thumbnail.
                if(detailLayout.getVisibility() == View.VISIBLE){
                    camFullImage.setImageBitmap(response);
                }else{
                    camImage.setImageBitmap(response);
                }
                showLoading(false);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBitmap(site, url, rotation, token);
                    }
                }, 3000);
            }

        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBitmap(site, url, rotation, token);
                    }
                }, 3000);

                showLoading(false);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Accept","text/html,application/xhtml+xml,application/xml");
                return map;
            }
        };

        // Caching is off so every poll gets a fresh frame instead of the first cached one.
        bitmapImageRequest.setShouldCache(false);

        // With a 3000 ms timeout, 2 retries and a multiplier of 1.0, one frame can take up to
        // three attempts before the error path schedules the next poll.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(retryDelayMs,
                maxRetries,
                1.0f);

        bitmapImageRequest.setRetryPolicy(retryPolicy);

        requestQueue.add(bitmapImageRequest);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlockslider_activity);

        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG);

        activityContext = this;

        overlayLayout = (RelativeLayout)findViewById(R.id.view);
        sliderLayout = (RelativeLayout)findViewById(R.id.slider_view);
        mainLayout = (RelativeLayout)findViewById(R.id.main_view);
        detailLayout = (RelativeLayout)findViewById(R.id.detail_view);
        sliderViewLayout = (RelativeLayout)findViewById(R.id.view_slider_view);

        camLayout = (RelativeLayout)findViewById(R.id.cam_view);
        unlockLabel = (TextView)findViewById(R.id.lbl_unlock);
        TextView title = (TextView)findViewById(R.id.lbl_title);
        stateImage = (ImageView)findViewById(R.id.state_img);
        loadingIndicator = (ProgressBar)findViewById(R.id.loading_indicator);
        camImage = (CircleImageView)findViewById(R.id.cam_img);
        camFullImage = (ImageView)findViewById(R.id.cam_fullimg);
        favButton = (Button)findViewById(R.id.btn_fav);
        subscriptionButton = (Button)findViewById(R.id.btn_subscription);
        subscriptionProgress = (ProgressBar)findViewById(R.id.prg_subscription);

        Button closeButton = (Button)findViewById(R.id.btn_close);

        closeButton.setOnClickListener(closeClickListener);
        favButton.setOnClickListener(favClickListener);
        subscriptionButton.setOnClickListener(subscriptionClickListener);

        sliderLayout.setOnTouchListener(this);
        sliderViewLayout.setOnTouchListener(this);
        camLayout.setOnTouchListener(this);
        overlayLayout.setOnTouchListener(this);
        // The overlay stays invisible until fadeInOverlay runs after layout, so the slider is
        // never seen at an unmeasured position.
        overlayLayout.setAlpha(0.0f);

        // With accessibility on, tapping the label unlocks directly, since dragging is impractical
        // there.
        if(AccessibilityUtils.isAccessibilityEnabled(this)) {
            unlockLabel.setAccessibilityDelegate(AccessibilityUtils.selectedDelegate);
            unlockLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unlockDoor();
                    actionInProgress = true;
                }
            });
        }

        unlockLabel.setTypeface(UiUtils.getTypeface(activityContext));
        title.setTypeface(UiUtils.getTypeface(activityContext));

        site =  DataHandler.getInstance().findSiteWithId(DataHandler.getInstance().getSelectedSite());

        // The extras must hold "lock" and "transparentRect"; a door state that is missing or not
        // parseable leaves doorState null, which isLockedState treats as locked.
        Bundle bundle = getIntent().getExtras();
        transparentRect = (Rect)bundle.get("transparentRect");
        lock = (LockEntity)bundle.getSerializable("lock");
        try {
            doorState = new JSONObject(bundle.getString("doorState"));
        } catch (Exception e) {

        }

        title.setText(lock.getName());

        if(bundle.getSerializable("cam") != null) {
            camera = (VideoCameraEntity) bundle.getSerializable("cam");
            loadCamImage();
        } else {
            camLayout.setVisibility(View.INVISIBLE);
        }

        // Accessibility users start on the detail panel with the full camera image instead of the
        // slider.
        if(AccessibilityUtils.isAccessibilityEnabled(this)) {
            showCamera();
        }

        AppNotifications.registerReceiver("doorStateUpdate", doorStateReceiver);
        AppNotifications.registerReceiver("actionInProgress", actionReceiver);


        // The listener is never removed, so layoutReady makes its body run only on the first pass
        // with real sizes.
        sliderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!layoutReady) {
                    screenWidth = overlayLayout.getWidth();

                    int[] location = new int[2];
                    sliderLayout.getLocationOnScreen(location);
                    // Example: screen width 1080, slider at x 60, width 200, left margin 40 gives
                    // leftLimitX 30 and rightLimitX 1080 - 60 - 200 - 40 = 780.
                    leftLimitX = location[0]/2;
                    RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)sliderLayout.getLayoutParams();
                    rightLimitX = screenWidth -location[0]-sliderLayout.getWidth() - params.leftMargin;
                    if(isLockedState()) {
                        showLockedState();
                    } else {
                        showUnlockedState();
                    }

                    CutOutView view = new CutOutView(activityContext);

                    overlayLayout.addView(view);

                    layoutReady = true;

                    // Runs again after layoutReady is set, so an accessibility toast can fire and
                    // the slider matches the state at open.
                    updateDoorState(doorState);
                    updateFavIcon();
                    updateSubscriptionIcon();

                    // Centres the camera thumbnail vertically on the cut-out hole.
                    if(camera != null) {
                        RelativeLayout.LayoutParams params2 =(RelativeLayout.LayoutParams)camLayout.getLayoutParams();
                        params2.topMargin = transparentRect.centerY() - camLayout.getHeight()/2;
                        camLayout.setLayoutParams(params2);
                    }

                    fadeInOverlay();
                }
            }
        });
    }

    /**
     * Stops the request queue so pending frame requests end with the activity; a delayed
     * loadBitmap may still run afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        AppNotifications.unregisterReceiver(actionReceiver);
        AppNotifications.unregisterReceiver(doorStateReceiver);
        if (requestQueue != null) {
            requestQueue.stop();
        }

        activityContext = null;
    }

    /**
     * Clearing resumed makes the next loadBitmap stop the refresh loop. A drag cut short by the
     * pause is dropped, and the slider is put back from the stored state.
     */
    @Override
    public void onPause() {
        super.onPause();

        resumed = false;

        if(draggingSlider) {
            draggingSlider = false;
            updateDoorState(doorState);
        }
    }

    /**
     * refreshStopped is only set inside loadBitmap, which runs only when a camera exists, so
     * camera is non-null here.
     */
    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
        if (refreshStopped) {
            refreshStopped = false;
            loadBitmap(site, camera.getUrl(), camera.getRotation(), DataHandler.getInstance().cloudToken());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        final int action = event.getAction();

        // The masked action groups pointer events; only down, up and move are handled. The
        // invalidations below run for every event, and true is always returned, so each touch on
        // the four views is consumed.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: { // drag down
                if(draggingSlider || draggingMain || draggingCam) {
                    break;
                }

                if(view == overlayLayout) {
                    // A tap on the dimmed area above the main panel closes the screen, but only
                    // while the camera detail is not shown.
                    if(event.getRawY() < mainLayout.getY() && detailLayout.getVisibility() == View.INVISIBLE) {
                        hideSlider();
                    }
                } else if(view == sliderLayout) {
                    // Offsets keep the point under the finger fixed during the move. wasLocked
                    // fixes the drag's direction for this whole gesture.
                    touchOffsetX = sliderLayout.getX() - event.getRawX();
                    touchOffsetY = sliderLayout.getY() - event.getRawY();
                    draggingSlider = true;
                    releaseArmed = false;

                    wasLocked = isLockedState();

                } else if(view == sliderViewLayout) {
                    touchOffsetY = mainLayout.getY() - event.getRawY();
                    draggingMain = true;
                    minMainY = (int)mainLayout.getY();
                } else if(view == camLayout) {
                    touchOffsetX = camLayout.getX() - event.getRawX();
                    touchOffsetY = camLayout.getY() - event.getRawY();
                    minMainY = (int)camLayout.getY();
                    minCamX = (int)camLayout.getX();
                    draggingCam = true;
                }
                break;
            }
            // The slider's centre against the screen's centre decides the outcome. Example: width
            // 200 on a 1080-wide screen, an x above 440 counts as past the middle when unlocking.
            case MotionEvent.ACTION_UP: { // release
                if(draggingSlider) {
                    if (wasLocked) {
                        if(view.getX()  + sliderLayout.getWidth()/2 > screenWidth/2) {
                            unlockLabel.setText(getResources().getText(R.string.unlocking));
                            sliderLayout.setX(rightLimitX);
                            actionInProgress = true;
                            unlockDoor();
                        } else {
                            unlockLabel.setText(getResources().getText(R.string.slide_to_unlock));
                            sliderLayout.setX(leftLimitX);
                            actionInProgress = false;
                        }
                    } else {
                        if(view.getX() + sliderLayout.getWidth()/2 < screenWidth/2) {
                            unlockLabel.setText(getResources().getText(R.string.locking));
                            sliderLayout.setX(leftLimitX);
                            actionInProgress = true;
                            lockDoor();
                        } else {
                            unlockLabel.setText(getResources().getText(R.string.slide_to_lock));
                            sliderLayout.setX(rightLimitX);
                            actionInProgress = false;
                        }
                    }
                    draggingSlider = false;
                    // Clearing draggingSlider first lets updateDoorState redraw. If an action was
                    // just sent, actionInProgress stays true and keeps the optimistic position
                    // until the receiver clears it.
                    updateDoorState(doorState);
                } else if(draggingMain) {
                    draggingMain = false;
                    // Releasing after dragging down by more than half the panel's height closes
                    // the screen; otherwise the panel snaps back. Example: height 800 from y 1000
                    // closes beyond 1400.
                    if(minMainY + mainLayout.getHeight()/2 < mainLayout.getY()) {
                        hideSlider();
                    } else {
                        mainLayout.setY(minMainY);
                        mainLayout.invalidate();
                    }
                } else if(draggingCam) {
                    draggingCam = false;

                    // a tap without real movement opens the camera view
                    if((minCamX - view.getX() < 5 && minCamX - view.getX() > -5)&&(minMainY - view.getY() < 5 && minMainY - view.getY() > -5)) {
                        showCamera();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                if(draggingSlider) {
                    // The slider follows the finger clamped between leftLimitX and rightLimitX.
                    // The label switches to "release" wording once the centre crosses the screen
                    // middle toward the opposite state.
                    view.setX(event.getRawX() + touchOffsetX);
                    if(view.getX() < leftLimitX) {
                        view.setX(leftLimitX);
                    }
                    if(view.getX() > rightLimitX) {
                        view.setX(rightLimitX);
                    }

                    if(wasLocked) {
                        if (view.getX() + sliderLayout.getWidth()/2 < screenWidth/2) {
                            unlockLabel.setText(getResources().getText(R.string.slide_to_unlock));
                            releaseArmed = false;
                        } else {
                            unlockLabel.setText(getResources().getText(R.string.release_to_unlock));
                            if(!releaseArmed)   {
                                releaseArmed = true;
                            }
                        }
                    } else {
                        if(view.getX() + sliderLayout.getWidth()/2 > screenWidth/2) {
                            unlockLabel.setText(getResources().getText(R.string.slide_to_lock));
                            releaseArmed = false;
                        } else {
                            unlockLabel.setText(getResources().getText(R.string.release_to_lock));
                            if(!releaseArmed)   {
                                releaseArmed = true;
                            }
                        }
                    }
                } else if(draggingMain) {
                    // The main panel may only move down from its start position; the clamp stops
                    // upward drags at minMainY.
                    mainLayout.setY(event.getRawY() + touchOffsetY);
                    if (event.getRawY() + touchOffsetY < minMainY) {
                        mainLayout.setY(minMainY);
                    }
                } else if(draggingCam) {
                    view.setY(event.getRawY() + touchOffsetY);
                    view.setX(event.getRawX() + touchOffsetX);
                }
                break;
            }
        }

        mainLayout.invalidate();
        camLayout.invalidate();
        sliderLayout.invalidate();

        return true;
    }
}
