/*
 * Sets the system bar colours, keeps phones in portrait and opens a feedback dialog when the
 * device is shaken. The sensors are looked up in onCreate. The shake detector is registered with
 * the accelerometer in onResume and removed in onPause, so shakes are only reported while the
 * activity is in the foreground. Because this activity is the detector's listener, a shake leads
 * to showFeedbackDialog, and the stored login flag decides which feedback UI it shows.
 */
package com.brilanex.mobile.myport.presentation.core.activity

import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.prefs.AppPreferences
import com.brilanex.mobile.myport.R
import com.brilanex.mobile.myport.util.feedback.FeedbackBottomFragment
import com.brilanex.mobile.myport.util.feedback.FeedbackBottomSheet
import shake.ShakeDetector
import ui.UiUtils

abstract class BaseActivity : AppCompatActivity(), ShakeDetector.ShakeListener {

    private lateinit var sensorManager: SensorManager
    private lateinit var accelerometer: Sensor

    /**
     * Each holder creates its instance on first access through the delegated properties below,
     * once per activity instance.
     */
    private val shakeDetectorHolder = lazy { ShakeDetector() }
    private val feedbackFragmentHolder = lazy { FeedbackBottomFragment(2) }
    private val feedbackSheetHolder = lazy { FeedbackBottomSheet(1) }

    private fun setBarColors() {
        window.navigationBarColor = getColor(R.color.navigationBar)
        window.statusBarColor = getColor(R.color.statusBar)
    }

    private val feedbackFragment by feedbackFragmentHolder

    private val feedbackSheet by feedbackSheetHolder

    private val shakeDetector by shakeDetectorHolder

    /**
     * Open so subclasses can replace it; on tablets the orientation is left as it is.
     */
    open fun enforcePortrait() {
        if (!UiUtils.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun initSensors() {
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // The non-null assertion throws during onCreate on a device without an accelerometer.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!!
        shakeDetector.setListener(this)
    }

    /**
     * A null view, such as a dialog that was never shown, counts as not visible, as does a view
     * with no on-screen area.
     */
    private fun isViewVisible(view: View?): Boolean {
        return view?.getGlobalVisibleRect(Rect()) ?: false
    }

    /**
     * Logged-in users get the fragment and others get the sheet. The isAdded and visibility checks
     * stop repeated shakes from showing the same instance again while it is open.
     */
    override fun showFeedbackDialog() {
        val isLogged = AppPreferences.getInstance(this).getBoolean("IS_LOGGED")
        when {
            isLogged && !feedbackFragment.isAdded && !isViewVisible(feedbackFragment.view) -> {
                feedbackFragment.show(supportFragmentManager, "FeedbackBottomFragment")
            }

            !isLogged && !feedbackSheet.isAdded && !isViewVisible(feedbackSheet.view) -> {
                feedbackSheet.show(supportFragmentManager, "FeedbackBottomSheet")
            }
        }
    }

    private fun registerSensor() {
        sensorManager.registerListener(
            shakeDetector,
            accelerometer,
            SensorManager.SENSOR_DELAY_UI
        )
    }

    private fun unregisterSensor() {
        sensorManager.unregisterListener(shakeDetector)
    }

    /**
     * initSensors must run here, before onResume calls registerSensor, because sensorManager and
     * accelerometer are lateinit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBarColors()
        enforcePortrait()
        initSensors()
    }

    /**
     * Pairs with onResume so that the listener is registered only while the activity is resumed.
     */
    override fun onPause() {
        super.onPause()
        unregisterSensor()
    }

    override fun onResume() {
        super.onResume()
        registerSensor()
    }
}
