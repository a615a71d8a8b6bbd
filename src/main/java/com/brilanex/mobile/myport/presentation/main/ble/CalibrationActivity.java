/*
 * Guides the user through a fixed sequence of calibration screens driven by a single step counter.
 * onCreate shows step 0, and each tap on the start button calls advanceStep, which increments step
 * and redraws text, image and button for the new value. Steps 2 and 4 are timed: they show a
 * spinner, disable the button and post a 9 second delay on the main looper that calls advanceStep
 * again. Step 1 resets the stored distance preferences, and step 6 leaves the screen.
 */
package com.brilanex.mobile.myport.presentation.main.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import androidx.core.content.ContextCompat;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import app.prefs.AppPreferences;

import ui.UiUtils;

/**
 * Activity that walks the user through the badge distance calibration steps
 *
 */
public class CalibrationActivity extends BaseActivity {

    public final static String TAG = "CalibrationActivity";

    private TextView introText;
    private Button startButton;
    private ImageView badgeImage;
    private ProgressBar progressBar;

    /**
     * Current position in the sequence, 0 before the first tap; only onCreate and advanceStep
     * change it.
     */
    private int step;

    private Context context;

    private BeaconReceiver beaconReceiver;

    /**
     * Each tap advances exactly one step whatever the current value of step, since every branch of
     * the switch leads to the same call.
     */
    View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (step){
                case 0:
                case 5:
                case 6:
                    break;
                default:
                    break;
            }
            advanceStep();
        }
    };

    /**
     * Calls onStepTwoWaitEnded after a 9 second delay
     *
     */
    private void scheduleStepTwoAdvance() {
        // A main-looper handler makes the delayed advanceStep run on the UI thread, where it may
        // touch the views.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onStepTwoWaitEnded();
            }
        }, 9000);
    }

    private void onStepTwoWaitEnded() {
        advanceStep();
    }

    /**
     * Calls onStepFourWaitEnded after a 9 second delay
     *
     */
    private void scheduleStepFourAdvance() {
        // Same 9000 ms main-thread delay as the step-two wait, ending the second calibration
        // phase.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onStepFourWaitEnded();
            }
        }, 9000);
    }

    private void onStepFourWaitEnded(){
        advanceStep();
    }

    private void showBadgeForStep(int step){
        // Steps 1, 2 and 3 each pick one of three images; any other value leaves the current image
        // unchanged.
        switch (step){
            case 1:
                badgeImage.setImageDrawable(getDrawable(R.drawable.gate_overlay));
                break;
            case 2:
                badgeImage.setImageDrawable(getDrawable(R.drawable.icon_failed));
                break;
            case 3:
                badgeImage.setImageDrawable(getDrawable(2131231062));
                break;
        }
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ab.setTitle(title);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.textPrimary));
        AppBarLayout.LayoutParams tbParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Scroll flags of 0 keep the toolbar fixed instead of scrolling away with the content.
        tbParams.setScrollFlags(0);
        toolbar.setLayoutParams(tbParams);
        // set icon color
        Drawable upArrow = ContextCompat.getDrawable(this, 2131230923);
        // The up arrow is tinted with the primary text color so it matches the title color set
        // above.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.textPrimary), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Shows the spinner in place of the badge image, or the badge image in place of the spinner
     * @param show true to show the spinner
     */
    private void showProgress(boolean show){
        if(show){
            // The badge image becomes INVISIBLE rather than GONE, so it keeps its space and the
            // layout does not shift while the spinner shows.
            progressBar.setVisibility(View.VISIBLE);
            badgeImage.setVisibility(View.INVISIBLE);
        }else{
            progressBar.setVisibility(View.INVISIBLE);
            badgeImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Advances to next step and updates the UI for it
     *
     */
    private void advanceStep(){
        step++;
        // The button is re-enabled on every step, so only the timed steps that disable it below
        // block taps.
        startButton.setEnabled(true);
        switch (step){
            case 0:
                showBadgeForStep(2);
                showProgress(false);
                introText.setText(getText(R.string.calibration_error));
                startButton.setText(getText(R.string.calibration_start));
                break;
            case 1:
                showBadgeForStep(1);
                // Starting a calibration stores closeDistance "0.0" and proxDistance "2.0" as
                // strings before any timed phase runs.
                AppPreferences.getInstance(context).setString("closeDistance", "0.0");
                AppPreferences.getInstance(context).setString("proxDistance", "2.0");
                introText.setText(getText(R.string.calibration_step1));
                startButton.setText(getText(R.string.next));
                break;
            case 2:
                showProgress(true);
                startButton.setText(getText(R.string.calibrating));
                introText.setText("");
                // Disabled while the 9 second wait runs so a tap cannot add a step on top of the
                // pending delayed advance; that advance turns it back on.
                startButton.setEnabled(false);
                scheduleStepTwoAdvance();
                break;
            case 3:
                showBadgeForStep(1);
                showProgress(false);
                introText.setText(getText(R.string.calibration_step2));
                startButton.setText(getText(R.string.next));
                break;
            case 4:
                showProgress(true);
                startButton.setText(getText(R.string.calibrating));
                introText.setText("");
                startButton.setEnabled(false);
                // Second timed phase, same as step 2: spinner shown, text cleared, button
                // disabled, advance after 9 seconds.
                scheduleStepFourAdvance();
                break;
            case 5:
                showBadgeForStep(3);
                showProgress(false);
                introText.setText(getText(R.string.calibration_successful));
                startButton.setText(getText(R.string.done));
                break;
            case 6:
                // Any exception from unregisterReceiver is swallowed so leaving the screen still
                // happens.
                try{
                    unregisterReceiver(beaconReceiver);
                }catch (Exception ex){
                }
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG);
        // Kept for the preference and typeface calls, which take a Context.
        context = this;

        setContentView(R.layout.activity_calibration);

        startButton = findViewById(R.id.btn_start);
        startButton.setOnClickListener(startClickListener);
        introText = findViewById(R.id.intro_text);
        badgeImage = findViewById(R.id.img_badge);
        progressBar = findViewById(R.id.progress_bar);

        setupToolbar(getString(R.string.calibration));
        // Starting at 0 means the first tap reaches step 1.
        step = 0;
        showBadgeForStep(1);
        introText.setText(getText(R.string.calibration_step0));
        startButton.setText(getText(R.string.calibration_start));

        introText.setTypeface(UiUtils.getRegularTypeface(context));
        startButton.setTypeface(UiUtils.getRegularTypeface(context));
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Receiver type used by step 6's unregister call; onReceive does nothing with the broadcasts
     * it gets.
     */
    public static class BeaconReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

}
