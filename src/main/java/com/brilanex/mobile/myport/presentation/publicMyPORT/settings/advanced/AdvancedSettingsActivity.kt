/*
 * Shows advanced settings: a cache switch, a clear cache button and a signal strength slider, all
 * backed by Prefs and reported to AnalyticsTracker. The switch writes Prefs.useCache and enables
 * or dims the clear button; the button wipes BleCache and confirms with a dialog. Slider progress
 * runs from 0 to 60 and maps to strength progress − 100, so −100 to −40. The thumb is redrawn as a
 * bitmap label on every change, while the preference and analytics are written only when the drag
 * ends. The binding is created lazily, and its first access is setContentView in onCreate.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT.settings.advanced

import app.analytics.AnalyticsTracker
import app.analytics.Feature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.brilanex.mobile.myport.R
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity
import ui.binding.AdvancedSettingsBinding
import app.storage.BleCache
import app.storage.Prefs
import androidx.core.content.ContextCompat

class AdvancedSettingsActivity : BaseActivity() {

    /**
     * No synchronization, because the binding is only read from activity callbacks on the main
     * thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { AdvancedSettingsBindingProvider(this)() }

    private val seekBarListener = SeekBarChangeListener()

    private inner class SeekBarChangeListener : SeekBar.OnSeekBarChangeListener {

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

        // Saving only on release avoids a pref write for each intermediate position. For example,
        // releasing at progress 35 stores −65 and tracks "-65".
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            seekBar?.let { bar ->
                Prefs.INSTANCE.signalStrength = bar.progress.toSignalStrengthFor()

                val extra = bar.progress.formatSignalLabelFor()
                AnalyticsTracker.trackFeatureProperty(Feature.SETTINGS, Feature.EventProperty.FILTER_BY_SIGNAL_STRENGTH, extra)
            }
        }

        // Runs for programmatic changes as well as touches, so the label always matches the
        // progress.
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            seekBar?.let {
                val thumb = progress.createThumbFor()
                seekBar.thumb = thumb
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3, "AdvancedSettingsActivity")
        setContentView(binding.root)

        // The switch's initial state is set before setupListeners attaches its listener, so that
        // assignment does not trigger onCacheSwitchChanged.
        bindFilterLabel()
        bindCacheSwitch()
        setupListeners()
    }

    private fun bindCacheSwitch() {
        val bd = binding
        bd.cacheSection.toggle.visibility = View.VISIBLE
        bd.cacheSection.tvpSettingsItemName.text = resources.getText(R.string.public_advanced_settings_use_cache)
        bd.cacheSection.toggle.isChecked = Prefs.INSTANCE.useCache
        // Called directly here, so opening the screen rewrites Prefs.useCache with its own value
        // and sends a USE_CACHE analytics event each time.
        applyCacheEnabled(bd.cacheSection.toggle.isChecked)

        bd.cacheSection.startIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_use_cache))

    }

    private fun bindFilterLabel() {
        val bd = binding
        bd.filterSection.header.text = resources.getText(R.string.public_advanced_settings_filter_by)
    }

    private fun setupListeners() {
        val bd = binding

        bd.headerLayout.setOnStartIconClickListener { onBackClicked() }
        bd.cacheSection.toggle.setOnCheckedChangeListener { _, isChecked -> onCacheSwitchChanged(isChecked) }

        bd.signalSeekBar.also { sb ->
            sb.progress = Prefs.INSTANCE.signalStrength.toProgress()
            sb.max = 60
            // The listener is attached after the initial progress, so the thumb for that value is
            // drawn explicitly on the next line.
            sb.setOnSeekBarChangeListener(seekBarListener)
            sb.thumb = sb.progress.createThumbFor()
            // This delegate drops every accessibility event the seek bar sends.
            sb.accessibilityDelegate = AdvancedSettingsActivityAccessibilityDelegate()
        }

        bd.clearCacheButton.setOnClickListener { onClearCacheClicked() }
    }

    private fun onBackClicked() {
        finish()
    }

    private fun onCacheSwitchChanged(isChecked: Boolean) {
        applyCacheEnabled(isChecked)
    }

    private fun onClearCacheClicked() {
        val bd = binding
        // The button is disabled whenever caching is off, so clearing only happens while caching
        // is on.
        if (bd.clearCacheButton.isEnabled) {
            BleCache(applicationContext).clearCachedData()
            showCacheClearedDialog()
            AnalyticsTracker.trackFeature(Feature.SETTINGS, "Clear cache")
        }
    }

    /**
     * Shared by the switch listener and the initial bind. The button is dimmed to half opacity and
     * disabled when caching is off, and the preference and analytics are updated on every call.
     */
    private fun applyCacheEnabled(enabled: Boolean) {
        binding.clearCacheButton.apply {
            if (!enabled) {
                alpha = 0.5f
                isEnabled = false
            } else {
                alpha = 1f
                isEnabled = true
            }
        }

        Prefs.INSTANCE.useCache = enabled
        val extra = if (enabled) "Enabled" else "Disabled"
        AnalyticsTracker.trackFeatureProperty(Feature.SETTINGS, Feature.EventProperty.USE_CACHE, extra)
    }

    private fun showCacheClearedDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(R.string.public_advanced_settings_cache_has_been_cleared)
            .setPositiveButton(R.string.ok) { di, _ -> di.dismiss() }
            .create()
            .show()
    }

    // Seek bar positions are the signal strength shifted by 100
    private fun Int?.toProgress(): Int =
        if (this == null) 0 else this + 100

    private fun Int.toSignalStrengthFor(): Int =
        this.toSignalStrength()

    private fun Int.formatSignalLabelFor(): String =
        this.formatSignalLabel()

    private fun Int.createThumbFor(): Drawable =
        this.createThumbDrawable()

    /**
     * Inverse of toProgress: progress 60 gives −40, and progress 0 gives −100.
     */
    private fun Int.toSignalStrength(): Int =
        this - 100

    private fun Int.formatSignalLabel(): String =
        toSignalStrength().toString()

    /**
     * Inflates the thumb layout, using the root for layout params without attaching it. The text
     * is set to the strength label, the view is measured with no size limits and laid out at its
     * measured size, and then it is drawn into an ARGB bitmap of exactly that size, which becomes
     * the thumb drawable.
     */
    private fun Int.createThumbDrawable(): Drawable {
        val bd = binding

        val container = LayoutInflater.from(this@AdvancedSettingsActivity)
            .inflate(R.layout.advanced_slider_thumb, bd.root, false)

        container.findViewById<TextView>(R.id.signalstrength_value)!!.text = this.formatSignalLabel()

        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        val measuredWidth = container.measuredWidth
        val measuredHeight = container.measuredHeight

        val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        container.layout(0, 0, measuredWidth, measuredHeight)
        container.draw(canvas)

        return BitmapDrawable(resources, bitmap)
    }

    private class AdvancedSettingsActivityAccessibilityDelegate : View.AccessibilityDelegate() {
        /**
         * Has an empty body, so no accessibility event from the host view goes further.
         */
        override fun sendAccessibilityEvent(host: View, eventType: Int) {
            // Accessibility events from the seek bar are swallowed
        }
    }

    companion object
}

/**
 * Invoked once by the binding lazy above, and inflates with the activity's own inflater and no
 * parent.
 */
private class AdvancedSettingsBindingProvider(
    private val activity: AppCompatActivity
) : () -> AdvancedSettingsBinding {
    override fun invoke(): AdvancedSettingsBinding =
        AdvancedSettingsBinding.inflate(activity.layoutInflater)
}
