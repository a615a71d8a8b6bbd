/*
 * Shows the result of a BLE unlock attempt, or asks for location permission, depending on the
 * extras of its intent. onCreate builds the screen and schedules closing after four seconds.
 * onResume either requests fine and coarse location under request code 1874 or shows a status: 16
 * gives the 'Check PORT Display' prompt and any other code gives the failure screen. The
 * permission answer is shown as a toast, and then the activity finishes.
 */
package com.brilanex.mobile.myport.watch.ble;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.watch.basic.BaseActivity2;

import java.util.HashMap;
import java.util.Map;

import util.Preferences;

public class BLEUnlockActivity extends BaseActivity2 {

    private RelativeLayout unlockLayout;
    private TextView statusText;

    /**
     * Turns the screen red, hides the lock button and shows the failure image.
     */
    private void showAccessFailed(int statusCode) {
        this.unlockLayout.setBackgroundColor(Color.RED);
        this.statusText.setText("Access FAILED");
        findViewById(R.id.lock_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.failed_img).setVisibility(View.VISIBLE);
    }

    /**
     * The sound plays only when the sound setting is on, and it is off by default.
     */
    private void showCheckPortDisplay() {
        this.statusText.setText("Check PORT Display");
        if (Preferences.getInstance(this).getBoolean("settings_sound_switch", false)) {
            playSound(this);
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_unlock_activity);
        unlockLayout = (RelativeLayout) findViewById(R.id.unlock_layout);

        ((ImageView)findViewById(R.id.lock_btn)).setTag(new Integer(0));
        this.statusText = (TextView) findViewById(R.id.lock_txt);

        ProgressBar pg = (ProgressBar) findViewById(R.id.lock_pg);

        // The close is scheduled here, so it applies whatever onResume later shows.
        scheduleClose(4000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1874) {
            // Fine location is pre-filled as denied, so results that do not contain it, such as
            // the empty arrays of an interrupted request, count as denied.
            Map<String, Integer> perms = new HashMap();
            // Initial
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
            // Fill with results
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);
            // Check for ACCESS_FINE_LOCATION
            // Response to the outcome
            Toast message = perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ?
                    Toast.makeText(this, "BLE Permission GRANTED for myPORT Locks", Toast.LENGTH_SHORT) :
                    Toast.makeText(this, "BLE Permissions are DENIED for myPORT Locks ", Toast.LENGTH_LONG);
            // The activity finishes after the toast, whether permission was granted or denied.
            message.show();
            // Close here
            finish();
        } else {
            // Other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without extras only the screen-on flag is applied, and the layout stays as inflated.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean reqPermissions = extras.getBoolean("requestPermissions", false);
            if (reqPermissions) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1874);
            } else {
                // Check what the status is
                int statusCode = extras.getInt(ScanBLEService.STATUS_EXTRA, 0);
                // Only 16 shows the display prompt. Every other value, including the default 0
                // when the extra is missing, shows the failure screen.
                if (statusCode == 16) {
                    showCheckPortDisplay();
                } else {
                    showAccessFailed(statusCode);
                }
            }
            // Replace any status text
            String newStatusText = extras.getString("status-text", null);
            // A 'status-text' extra overrides the text set by either branch, including the
            // permission-request path.
            if (newStatusText != null) {
                this.statusText.setText(newStatusText);
            }
        }
    }
}
