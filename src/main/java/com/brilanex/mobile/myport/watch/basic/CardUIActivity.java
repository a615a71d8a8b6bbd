/*
 * Shows a watch card screen whose content comes from the extras of the launching intent. The
 * extras are read in onResume rather than onCreate, so an intent delivered through onNewIntent is
 * picked up too. onResume applies the site name, expiry notice, safecard icon, vibration and
 * sound, status colour and card mode, then reads the navigation mode from Preferences. When no
 * site name applies, it shows that mode's logo and, one second later, runs this activity as a
 * Runnable to replace the logo with a problem text or a narrower logo. The activity also sets the
 * shared 'allow-nfc' and 'show-safecard' preferences on resume and pause.
 */
package com.brilanex.mobile.myport.watch.basic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.watch.verifyremoteapp.VerifyRemoteAppActivity;

import util.Preferences;
import data.SiteManager;

public class CardUIActivity extends BaseActivity2 implements Runnable {
    private static final String TAG = CardUIActivity.class.getSimpleName();

    private TextView infoText;
    private RelativeLayout unlockLayout;

    /**
     * Holds the settings_navigation_mode preference, read in onResume and used later by run. 1
     * checks NFC and shows the contactless logo, 2 checks BLE, and 3 checks both.
     */
    private int navigationMode;

    private ImageView contactlessLogo;
    private ImageView bleLogo;
    private ImageView nfcAndBleLogo;
    private ImageView cardModeLogo;
    private ImageView safecardLogo;

    /**
     * A duration of zero or less skips vibration; onResume passes 0 when the extra is absent.
     */
    private void startFibrate(int duration) {
        if (duration > 0) {
            vibrate(duration);
        }
    }

    private void playNotifySound(boolean play) {
        if (play) {
            playSound(this);
        }
    }

    /**
     * The extra is in seconds and scheduleClose takes milliseconds, so the default of 5 becomes
     * 5000.
     */
    private void scheduleAutoClose(int duration) {
        scheduleClose(duration * 1000);
    }

    /**
     * Status 2 paints the layout green and swaps the card image for the access image. Any other
     * positive value paints it red, and run passes 1 for that. A value of 0 or less leaves the
     * screen untouched.
     */
    private void setStatusBackground(int stat){
        if (stat > 0) {
            this.unlockLayout.setBackground(getDrawable(stat == 2 ? R.color.lock_green : R.color.red));
            if (stat == 2) {
                ImageView access = findViewById(R.id.card_img);
                access.setImageDrawable(getDrawable(R.drawable.access_light2));
            }
        }
    }

    /**
     * Mode 1 shows the contactless icon and any other positive mode shows the Bluetooth icon. The
     * default of 0 leaves the logo as laid out.
     */
    private void showCardMode(int mode){
        if (mode > 0) {
            cardModeLogo.setVisibility(View.VISIBLE);
            cardModeLogo.setImageDrawable(getDrawable(mode == 1 ? R.drawable.outline_contactless_white_36dp_2 : R.drawable.ic_bluetooth_searching_white_24dp));
        }
    }

    /**
     * Only a negative duration counts as expired. onResume defaults the extra to 1, so a missing
     * value is never expired. A true result suppresses vibration and sound.
     */
    private boolean showExpired(int duration){
        if (duration < 0) {
            this.infoText.setVisibility(View.VISIBLE);
            this.infoText.setText(R.string.expired);
            return true;
        }
        return false;
    }

    /**
     * The visibility is copied into the 'show-safecard' preference, which onPause resets to false,
     * so the flag holds only while this screen is in front.
     */
    private boolean setSafecardVisible(boolean visible){
        this.safecardLogo.setVisibility(visible ? View.VISIBLE: View.INVISIBLE);
        Preferences.getInstance(this).putBoolean("show-safecard", visible);
        return visible;
    }

    private void setLogoVisibility(boolean visible) {
        this.contactlessLogo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        this.bleLogo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        this.nfcAndBleLogo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows one logo according to the navigationMode field set in onResume: 1 is contactless, 2 is
     * BLE and 3 is combined; any other value hides all three.
     */
    private void updateLogosForMode(int mode) {

        this.contactlessLogo.setVisibility(this.navigationMode == 1 ? View.VISIBLE : View.INVISIBLE);
        this.bleLogo.setVisibility(this.navigationMode == 2 ? View.VISIBLE : View.INVISIBLE);
        this.nfcAndBleLogo.setVisibility(this.navigationMode == 3 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A site id of -1, the default when the extra is missing, means no site. When the name is not
     * cached yet, a load is requested and the text is hidden. The method still returns true in
     * that case, so onResume skips the logo check. The logos are hidden in every case.
     */
    private boolean showSiteName(int siteID) {
        boolean found = siteID > -1;
        if (found) {
            String s = SiteManager.getInstance(this).getSiteName(siteID);
            if (s == null) {
                Log.d(TAG, "siteId: " + siteID + " -> no sitename (request for load from phone)");
                SiteManager.getInstance(this).requestSiteLoad();
            }
            this.infoText.setVisibility(s == null ? View.INVISIBLE : View.VISIBLE);
            this.infoText.setText(s == null ? "" : s);
        }
        setLogoVisibility(false);
        return found;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_ui_activity);
        this.infoText = (TextView) findViewById(R.id.infotext);
        this.unlockLayout = (RelativeLayout) findViewById(R.id.unlock_layout);
        this.contactlessLogo = (ImageView) findViewById(R.id.contactless_logo);
        this.bleLogo = (ImageView) findViewById(R.id.ble_logo);
        this.nfcAndBleLogo = (ImageView) findViewById(R.id.nfc_and_ble_logo);
        this.cardModeLogo = (ImageView) findViewById(R.id.card_mode_logo);
        this.safecardLogo = (ImageView) findViewById(R.id.safecard);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the new extras when an existing instance
        // is reused.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With battery saver on, NFC is withdrawn on leaving; onResume grants it again for modes 1
        // and 3.
        if (Preferences.getInstance(this).getBoolean("settings_battery_saver_switch", false)) {
            // disable nfc
            Preferences.getInstance(this).putBoolean("allow-nfc", false);
        }
        Preferences.getInstance(this).putBoolean("show-safecard", false);
    }

    @Override
    public void onResume() {
        // Without extras nothing is shown, no auto close is scheduled and the screen-on flag is
        // not set.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean hasSiteName = this.showSiteName(extras.getInt("siteid", -1));
            boolean hasExpired = this.showExpired(extras.getInt("exp-minutes", 1));
            this.setSafecardVisible(extras.getBoolean("show-safecard", false));
            if (hasExpired) {
                // serious issue -> no vibrate, no sound
            } else {
                startFibrate(extras.getInt("fibrate-duration", 0));
                playNotifySound(extras.getBoolean("sound-notify", false));
            }
            setStatusBackground(extras.getInt("show-status", 0));
            showCardMode(extras.getInt("show-mode", 0));
            this.navigationMode = Preferences.getInstance(this).getInt("settings_navigation_mode", 0);
            if (this.navigationMode == 1 || this.navigationMode == 3) {
                Preferences.getInstance(this).putBoolean("allow-nfc", true);
            }
            // The delayed check runs only when no site is shown, because showSiteName has already
            // hidden the logos it would adjust.
            if (!hasSiteName) {
                updateLogosForMode(this.navigationMode);
                // then we have to additionally check for ble/nfc availability
                (new Handler()).postDelayed(this, 1000);
            }
            // close after some delay
            scheduleAutoClose(extras.getInt("auto-close-duration", 5));

            // keep the screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onResume();
    }

    /**
     * Runs on the main thread one second after onResume, through the Handler created there. Each
     * mode asks VerifyRemoteAppActivity for a problem text, and a non-null text means that
     * technology is unavailable.
     */
    @Override
    public void run() {
        String problem;
        switch (this.navigationMode) {
            case 1:
                // Just check nfc
                problem = VerifyRemoteAppActivity.getNfcProblem(this);
                if (problem != null) {
                    // means no nfc available, so show problem text
                    this.infoText.setText(problem);
                    // an error occurred, so also set background color (status red)
                    setStatusBackground(1);
                    setLogoVisibility(false);
                }
                break;
            case 2:
                // Just check ble
                problem = VerifyRemoteAppActivity.getBleProblem(this);
                if (problem != null) {
                    // means no ble available, so show problem text
                    this.infoText.setText(problem);
                    // an error occurred, so also set background color (status red)
                    setStatusBackground(1);
                    setLogoVisibility(false);
                }
                break;
            case 3:
                // check nfc and ble
                String nfcProblem = VerifyRemoteAppActivity.getNfcProblem(this);
                String bleProblem = VerifyRemoteAppActivity.getBleProblem(this);
                // In mode 3 only a double failure turns the screen red. When one side fails, the
                // other side's logo replaces the combined logo. When neither fails, the combined
                // logo set by updateLogosForMode stays.
                if (nfcProblem != null && bleProblem != null) {
                    // means no nfc and ble available, so show a problem text
                    this.infoText.setText("NFC+BLE disabled");
                    // an error occurred, so also set background color (status red)
                    setStatusBackground(1);
                    setLogoVisibility(false);
                } else if (nfcProblem == null && bleProblem != null) {
                    // means nfc enabled, but no ble possible, so show LOGO that indicates this
                    this.contactlessLogo.setVisibility(View.VISIBLE);
                    this.bleLogo.setVisibility(View.INVISIBLE);
                    this.nfcAndBleLogo.setVisibility(View.INVISIBLE);
                } else if (nfcProblem != null && bleProblem == null) {
                    // means no nfc, but ble possible, so show LOGO that indicates this
                    this.contactlessLogo.setVisibility(View.INVISIBLE);
                    this.bleLogo.setVisibility(View.VISIBLE);
                    this.nfcAndBleLogo.setVisibility(View.INVISIBLE);
                }
        }
    }
}
