/*
 * Builds the guest settings screen from one view binding. Each of the two switch rows reads its
 * starting state from Prefs, and each switch writes its new value back to Prefs and logs it as an
 * analytics property when it changes. Rows get their titles, icons and visibility in code, so one
 * item layout serves both the switches and the arrow row that opens AdvancedSettingsActivity.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.publicMyPORT.settings.advanced.AdvancedSettingsActivity;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.storage.Prefs;
import ui.binding.PublicSettingsBinding;
import ui.binding.SettingsItemBinding;

/**
 * Settings of the public (guest) screen: short floor names and destination voice-over switches,
 * and the way to the advanced BLE settings.
 */
public final class PublicSettingsActivity extends BaseActivity {
    private PublicSettingsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3, "PublicSettingsActivity");
        binding = PublicSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.publicSettingsToolbar.setOnStartIconClickListener(view -> finish());

        binding.generalHeader.header.setText(R.string.general);
        // bindSwitch sets the stored state before the change listener is attached on the next
        // line, so setting the starting value neither writes Prefs nor sends an analytics event.
        bindSwitch(binding.shortNamesSettings, R.string.public_settings_short_names, Prefs.INSTANCE.getShortNames());
        // Fires for taps on the switch and for clicks on the whole row, because bindSwitch makes
        // the row toggle the switch.
        binding.shortNamesSettings.toggle.setOnCheckedChangeListener((button, checked) -> {
            Prefs.INSTANCE.setShortNames(checked);
            AnalyticsTracker.trackFeatureProperty(Feature.SETTINGS, Feature.EventProperty.USE_SHORT_NAMES, checked ? "Enabled" : "Disabled");
        });
        bindSwitch(binding.voiceoverSettings, R.string.public_settings_destination_voiceover, Prefs.INSTANCE.getVoice());
        binding.voiceoverSettings.startIcon.setImageResource(R.drawable.ic_destination_voiceover);
        // Same pattern as the short-names row: persist first, then log the new state as "Enabled"
        // or "Disabled".
        binding.voiceoverSettings.toggle.setOnCheckedChangeListener((button, checked) -> {
            Prefs.INSTANCE.setVoice(checked);
            AnalyticsTracker.trackFeatureProperty(Feature.SETTINGS, Feature.EventProperty.DESTINATION_VOICEOVER, checked ? "Enabled" : "Disabled");
        });

        binding.floorListHeader.header.setText(R.string.public_settings_floor_list);
        // This row reuses the settings item layout but skips bindSwitch, so it shows an arrow in
        // place of a toggle.
        binding.advancedSettings.tvpSettingsItemName.setText(R.string.layout_advanced_settings);
        binding.advancedSettings.endIcon.setImageResource(R.drawable.ic_arrow_right);
        binding.advancedSettings.endIcon.setVisibility(View.VISIBLE);
        // Only opens the advanced screen; no result is expected back.
        binding.advancedSettings.getRoot().setOnClickListener(view -> startActivity(new Intent(this, AdvancedSettingsActivity.class)));
    }

    // A whole row toggles its switch.
    private void bindSwitch(SettingsItemBinding row, int title, boolean checked) {
        row.tvpSettingsItemName.setText(title);
        // The toggle is made visible here, since only rows bound through this method act as
        // switches.
        row.toggle.setVisibility(View.VISIBLE);
        row.toggle.setChecked(checked);
        // toggle() flips the checked state and so runs the row's change listener, just as a direct
        // tap on the switch would.
        row.getRoot().setOnClickListener(view -> row.toggle.toggle());
    }
}
