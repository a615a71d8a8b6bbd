/*
 * Reuses the analog settings screen with the digital layout and adds a 12/24-hour toggle stored
 * through Preferences. onCreate builds a bundle naming the digital layout when none was given and
 * passes it to the parent, then labels the toggle from the stored setting. onClick lets the parent
 * handle its buttons before checking for the toggle.
 */
package com.brilanex.mobile.myport.watch.face;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;

import util.Preferences;

public class MyPortDigitalConfigActivity extends MyPortAnalogConfigActivity  {

    private TextView formatToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
            savedInstanceState.putInt("layout", R.layout.digital_config_activity);
        }

        super.onCreate(savedInstanceState);

        boolean is12Hr = Preferences.getInstance(this).getBoolean("settings_format_12hr", false);

        formatToggle = findViewById(R.id.format12HrBtn);
        formatToggle.setText(getString(is12Hr ? R.string.format12hr : R.string.format24hr));
        formatToggle.setOnClickListener(this);
    }

    private String toggleTimeFormat() {
        // The current state comes from the shown label, not from preferences: showing the 12-hour
        // text stores false and returns the 24-hour text, and the reverse.
        boolean is12Hr = formatToggle.getText().toString().equals(getString(R.string.format12hr));
        Preferences.getInstance(this).putBoolean("settings_format_12hr", !is12Hr);
        return is12Hr ? getString(R.string.format24hr) : getString(R.string.format12hr);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.equals(formatToggle)) {
            Log.d("ConfigActivity", "Format12HrSwitch click()");

            formatToggle.setText(toggleTimeFormat());
        }
    }
}
