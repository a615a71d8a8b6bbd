/*
 * Shows a watch face settings screen and stores each choice through Preferences: a navigation mode
 * cycled through four values, battery saver and sound toggles, and the providers for the left and
 * right complications. onCreate reads the stored values to draw the buttons, connects a
 * ComplicationProviderLoader and asks it for the current providers. The loader callback and
 * onActivityResult both feed into updateComplicationViews, which redraws one slot. onClick flips
 * or cycles a setting, shows a toast, vibrates and redraws the matching button; a complication
 * click opens the system chooser and keeps the slot id in a field until the result returns. The
 * loader is disconnected in onDestroy.
 */
package com.brilanex.mobile.myport.watch.face;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.complication.ComplicationProviderLoader;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.watch.basic.BaseActivity2;

import java.util.concurrent.Executors;

import util.Preferences;
import app.toast.ToastHelper;

/**
 * Acts as the click listener for all of its own buttons; MyPortDigitalConfigActivity extends it
 * and adds a format toggle through the same onClick.
 */
public class MyPortAnalogConfigActivity extends Activity implements View.OnClickListener {

    private ImageButton navButton;
    private TextView navSelectedLabel;
    private ImageButton batterySaverButton;
    private ImageButton soundButton;

    private ImageView leftComplicationBackground;
    private ImageView rightComplicationBackground;

    private ImageButton leftComplicationButton;
    private ImageButton rightComplicationButton;

    /**
     * Placeholder image for a complication button whose slot has no provider, used at start and
     * whenever null provider info arrives.
     */
    private Drawable emptyComplicationDrawable;

    private ComplicationProviderLoader complicationProviderLoader;

    private ComponentName watchFaceComponent;

    /**
     * Ids of the two slots this screen shows; updateComplicationViews compares incoming ids
     * against them to pick a button.
     */
    private int leftComplicationId;
    private int rightComplicationId;

    /**
     * Slot id of the last complication click, held until onActivityResult; it is -1 before any
     * click, and onActivityResult ignores negative values.
     */
    private int pendingComplicationId;

    // The saved state may carry a "layout" entry that replaces the default layout.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default layout; a subclass can swap it by passing a bundle with a "layout" entry, as
        // MyPortDigitalConfigActivity does.
        int layoutIdToUse = R.layout.analog_config_activity;

        if (savedInstanceState != null) {
            int layoutId = savedInstanceState.getInt("layout", -1);
            if (layoutId != -1) {
                layoutIdToUse = layoutId;
            }
        }
        // Must run before the findViewById calls below, since they search the layout set here.
        setContentView(layoutIdToUse);

        emptyComplicationDrawable = getDrawable(R.drawable.add_complication);

        pendingComplicationId = -1;

        leftComplicationId = BaseWatchFaceService.getComplicationId(BaseWatchFaceService.ComplicationSlot.LEFT);
        rightComplicationId = BaseWatchFaceService.getComplicationId(BaseWatchFaceService.ComplicationSlot.RIGHT);

        // Names the analog face service; both the chooser intent and the provider loader use it to
        // say which face the slots belong to.
        watchFaceComponent = new ComponentName(getApplicationContext(), MyPortAnalogWatchFaceService.class);

        navButton = findViewById(R.id.nav_config);
        navButton.setOnClickListener(this);
        // Icon and label start from the stored mode; onClick keeps both in step after each cycle.
        navButton.setBackground(getNavDrawable(getNavigationMode()));

        navSelectedLabel = findViewById(R.id.nav_selected);
        navSelectedLabel.setText(getNavModeLabel(getNavigationMode()));

        batterySaverButton = findViewById(R.id.battery_saver);
        batterySaverButton.setBackgroundResource(getBatterySaverDrawable(isBatterySaverEnabled()));
        // Battery saver is hidden while the navigation mode is 0; onClick applies the same rule
        // after each cycle, so both places must change together.
        if (getNavigationMode() == 0) {
            batterySaverButton.setVisibility(View.INVISIBLE);
        } else {
            batterySaverButton.setVisibility(View.VISIBLE);
        }

        batterySaverButton.setOnClickListener(this);

        soundButton = findViewById(R.id.sound_config);
        soundButton.setBackgroundResource(getSoundDrawable(isSoundEnabled()));
        soundButton.setOnClickListener(this);

        leftComplicationBackground = findViewById(R.id.left_complication_background);
        leftComplicationButton = findViewById(R.id.left_complication);
        leftComplicationButton.setOnClickListener(this);
        // Slots start empty with their backgrounds hidden until provider info arrives through
        // updateComplicationViews.
        leftComplicationButton.setImageDrawable(emptyComplicationDrawable);
        leftComplicationBackground.setVisibility(View.INVISIBLE);

        rightComplicationBackground = findViewById(R.id.right_complication_background);
        rightComplicationButton = findViewById(R.id.right_complication);
        rightComplicationButton.setOnClickListener(this);
        rightComplicationButton.setImageDrawable(emptyComplicationDrawable);
        rightComplicationBackground.setVisibility(View.INVISIBLE);

        // The loader is given a cached thread pool and connected before the first request below;
        // onDestroy disconnects it.
        complicationProviderLoader = new ComplicationProviderLoader(getApplicationContext(), Executors.newCachedThreadPool());
        complicationProviderLoader.connect();
        requestComplicationInfo();
    }

    private boolean isBatterySaverEnabled() {
        return Preferences.getInstance(this).getBoolean("settings_battery_saver_switch", false);
    }

    private int getBatterySaverDrawable(boolean isOn) {
        if (isOn) {
            return R.drawable.baseline_battery_std_green_18dp;
        } else {
            return R.drawable.baseline_battery_std_white_18dp;
        }
    }

    /**
     * Maps modes 0 to 3 to their icons; any other value falls back to the none icon, just as
     * getNavModeLabel falls back to "none".
     */
    private Drawable getNavDrawable(int navigationMode) {

        Drawable resource;
        switch (navigationMode) {
            case 0:
                resource =  getDrawable(R.drawable.port_nav_config_none);
                break;
            case 1:
                resource = getDrawable(R.drawable.port_nav_config_nfc);
                break;
            case 2:
                resource = getDrawable(R.drawable.port_nav_config_ble);
                break;
            case 3:
                resource = getDrawable(R.drawable.port_nav_config);
                break;
            default:
                resource =  getDrawable(R.drawable.port_nav_config_none);
        }

        return  resource;
    }

    // Navigation modes: 0 = none, 1 = NFC, 2 = BLE, 3 = NFC and BLE.
    private int getNavigationMode() {
        // 0 is the default when nothing is stored.
        return Preferences.getInstance(this).getInt("settings_navigation_mode", 0);
    }

    private String getNavModeLabel(int navigationMode) {

        String label = "none";
        switch (navigationMode) {
            case 0:
                label = "none";
                break;
            case 1:
                label = "NFC";
                break;
            case 2:
                label = "BLE";
                break;
            case 3:
                // Mode 3 puts both names on two lines of the label.
                label = "NFC\nBLE";
                break;
            default:
                label = "none";
        }

        return  label;
    }

    private boolean isSoundEnabled() {
        // Defaults to on, while battery saver defaults to off.
        return Preferences.getInstance(this).getBoolean("settings_sound_switch", true);
    }

    private int getSoundDrawable(boolean isOn) {
        if (isOn) {
            return R.drawable.baseline_volume_up_white_48dp;
        } else {
            return R.drawable.baseline_volume_off_white_48dp;
        }
    }

    /**
     * Reads the stored mode, adds one and wraps past 3, so 2 gives 3 and 3 gives 0; it stores and
     * returns the new mode so onClick can redraw without reading it again.
     */
    private int cycleNavigationMode() {
        int navigationMode = getNavigationMode();
        navigationMode++;

        if (navigationMode > 3) {
            navigationMode = 0;
        }

        setNavigationMode(navigationMode);

        return navigationMode;
    }

    private void launchComplicationChooser(
            BaseWatchFaceService.ComplicationSlot complicationSlot) {
        // Kept in a field because the result intent carries only provider info, not the slot id.
        pendingComplicationId = BaseWatchFaceService.getComplicationId(complicationSlot);

        // A negative id launches nothing and only writes a log line.
        if (pendingComplicationId >= 0) {
            int[] supportedTypes = BaseWatchFaceService.getSupportedTypes(complicationSlot);

            Intent intent = ComplicationHelperActivity.createProviderChooserHelperIntent(
                    getApplicationContext(),
                    watchFaceComponent,
                    pendingComplicationId,
                    supportedTypes);

            // 1001 is the request code onActivityResult checks for.
            startActivityForResult(intent, 1001);
        } else {
            Log.d("ConfigActivity", "Complication not supported by watch face.");
        }
    }


    private void setBatterySaverEnabled(boolean enabled) {
        Preferences.getInstance(this).putBoolean("settings_battery_saver_switch", enabled);
    }

    private void setNavigationMode(int navigationMode) {
        // Values above 3 are stored as 0, the same wrap cycleNavigationMode applies.
        if (navigationMode > 3) {
            navigationMode = 0;
        }
        Preferences.getInstance(this).putInt("settings_navigation_mode", navigationMode);
    }

    private void setSoundEnabled(boolean enabled) {
        Preferences.getInstance(this).putBoolean("settings_sound_switch", enabled);
    }

    /**
     * Reads, negates and stores the flag, returning the new value so onClick can pick the toast
     * text and icon; toggleSound follows the same steps.
     */
    private boolean toggleBatterySaver() {
        boolean isEnabled = isBatterySaverEnabled();
        isEnabled = !isEnabled;
        setBatterySaverEnabled(isEnabled);
        return isEnabled;
    }

    private boolean toggleSound() {
        boolean isEnabled = isSoundEnabled();
        isEnabled = !isEnabled;
        setSoundEnabled(isEnabled);
        return isEnabled;
    }

    /**
     * Asks for provider info of every complication id of the face. Each answer comes back through
     * the callback with its id, and updateComplicationViews ignores ids other than the left and
     * right slot.
     */
    public void requestComplicationInfo() {
        int[] activeComplicationIds = BaseWatchFaceService.getAllComplicationIds();

        complicationProviderLoader
                .requestInfo(
                        new ComplicationProviderLoader.ProviderInfoCallback() {
                            @Override
                            public void onProviderInfoReceived(int id, ComplicationProviderInfo data) {
                                Log.d("ConfigActivity", "onProviderInfoReceived: " + data);
                                updateComplicationViews(id, data);
                            }
                        },
                        watchFaceComponent,
                        activeComplicationIds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK from request 1001 counts, so a cancelled chooser leaves the slot
        // unchanged. A missing extra yields null, which updateComplicationViews shows as an empty
        // slot.
        if (requestCode == 1001
                && resultCode == RESULT_OK) {

            ComplicationProviderInfo complicationProviderInfo =
                    (ComplicationProviderInfo) intent.getParcelableExtra("android.support.wearable.complications.EXTRA_PROVIDER_INFO");

            Log.d("ConfigActivity", "Provider: " + complicationProviderInfo);

            // Skips the update when no slot was recorded, where the id is still -1 from onCreate.
            if (pendingComplicationId >= 0) {
                updateComplicationViews(pendingComplicationId, complicationProviderInfo);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Buttons are matched by equality with the fields; a view matching none of them, such as
        // the subclass's format toggle, falls through here with no effect.
        if (view.equals(navButton)) {
            Log.d("ConfigActivity", "Top config click");
            int navigationMode = cycleNavigationMode();
            String label = getNavModeLabel(navigationMode);
            ToastHelper.showToastTextOnMain(this, label + " activated", 0);
            BaseActivity2.vibrate(this, 50);
            navButton.setBackground(getNavDrawable(navigationMode));
            navSelectedLabel.setText(label);

            // If the navigation mode is none, hide the battery saver button
            if (navigationMode == 0) {
                batterySaverButton.setVisibility(View.INVISIBLE);
            } else {
                batterySaverButton.setVisibility(View.VISIBLE);
            }

        } else if (view.equals(batterySaverButton)) {
            Log.d("ConfigActivity", "Battery saver clicked");
            boolean isEnabled = toggleBatterySaver();
            ToastHelper.showToastTextOnMain(this, (isEnabled ? "scan when display touch only" : "scan in active mode"), 0);
            BaseActivity2.vibrate(this, 50);
            batterySaverButton.setBackgroundResource(getBatterySaverDrawable(isEnabled));
        } else if (view.equals(soundButton)) {
            boolean isEnabled = toggleSound();
            ToastHelper.showToastTextOnMain(this, "sound is " + (isEnabled ? "on" : "off"), 0);
            BaseActivity2.vibrate(this, 50);
            soundButton.setBackgroundResource(getSoundDrawable(isEnabled));

        } else if (view.equals(leftComplicationButton)) {
            Log.d("ConfigActivity", "Left Complication click()");
            launchComplicationChooser(BaseWatchFaceService.ComplicationSlot.LEFT);
        } else if (view.equals(rightComplicationButton)) {
            Log.d("ConfigActivity", "Right Complication click()");
            launchComplicationChooser(BaseWatchFaceService.ComplicationSlot.RIGHT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the connect call in onCreate.
        complicationProviderLoader.disconnect();
    }

    /**
     * Provider info shows its icon and reveals the slot background; null restores the placeholder
     * and hides the background.
     */
    public void updateComplicationViews(int watchFaceComplicationId, ComplicationProviderInfo complicationProviderInfo) {
        Log.d("ConfigActivity", "updateComplicationViews(): id: " + watchFaceComplicationId);
        Log.d("ConfigActivity", "\tinfo: " + complicationProviderInfo);

        if (watchFaceComplicationId == leftComplicationId) {
            if (complicationProviderInfo != null) {
                leftComplicationButton.setImageIcon(complicationProviderInfo.providerIcon);
                leftComplicationBackground.setVisibility(View.VISIBLE);
            } else {
                leftComplicationButton.setImageDrawable(emptyComplicationDrawable);
                leftComplicationBackground.setVisibility(View.INVISIBLE);
            }
        } else if (watchFaceComplicationId == rightComplicationId) {
            if (complicationProviderInfo != null) {
                rightComplicationButton.setImageIcon(complicationProviderInfo.providerIcon);
                rightComplicationBackground.setVisibility(View.VISIBLE);
            } else {
                rightComplicationButton.setImageDrawable(emptyComplicationDrawable);
                rightComplicationBackground.setVisibility(View.INVISIBLE);
            }
        }
    }
}
