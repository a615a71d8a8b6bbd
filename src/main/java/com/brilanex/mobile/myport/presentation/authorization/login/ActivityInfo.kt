/*
 * Shows a waiting panel while data is synced, or a nothing-found panel when no visible site exists
 * afterwards. onCreate finds the views, registers for the data-update-finished event and picks the
 * panel by whether DataSyncManager is running. Each finished update either opens the main activity
 * and closes this screen, when a visible site exists, or switches to the nothing-found panel.
 * Reload restarts the sync and returns to the waiting panel. Login clears the login flags, logs
 * out and closes every activity of the task. The receiver is unregistered in onDestroy.
 */
package com.brilanex.mobile.myport.presentation.authorization.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.analytics.AnalyticsTracker
import app.analytics.Feature
import app.cloud.DataSyncManager
import app.decor.TypefaceSpan as CustomTypefaceSpan
import app.notification.AppNotifications
import app.prefs.AppPreferences
import com.brilanex.mobile.myport.Application
import com.brilanex.mobile.myport.R
import com.brilanex.mobile.myport.model.datahandler.DataHandler
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver
import ui.UiUtils

class ActivityInfo : BaseActivity() {
    companion object {
        private val TAG = ActivityInfo::class.java.simpleName
        /**
         * CLEAR_TOP with SINGLE_TOP reuses an existing instance and drops the activities above it,
         * and NEW_TASK allows starting from a context that is not an activity.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ActivityInfo::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }

    private val notificationsReceiver = AppNotificationsReceiver(::onDataReceived)
    private lateinit var activity: Context
    private lateinit var lookingForBuildingsView: RelativeLayout
    private lateinit var noBuildingsView: RelativeLayout
    private lateinit var mInfoTxtLookingView: TextView
    private lateinit var mInfoTxtNothingFoundView: TextView

    /**
     * Requires that the formatted text contains arg, and the typeface span covers its first
     * occurrence; for example "Loading %s" with "a@b" gives "Loading a@b", index 8, span 8 to 11.
     */
    private fun highlightText(format: String, arg: String): SpannableString {
        val typeface = UiUtils.getTypeface(this)
        val text = format.format(arg)
        val span = CustomTypefaceSpan(typeface)

        return SpannableString(text).apply {
            val index = text.indexOf(arg)
            setSpan(span, index, index + arg.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    /**
     * Decides only from DataHandler's current state: a visible site means data arrived, so the
     * main screen replaces this one.
     */
    private fun onDataReceived(action: String?, site: Intent, site2: Any?) {
        if (DataHandler.getInstance().hasVisibleSite()) {
            Application.getInstance().showMainActivity()
            finish()
        } else {
            updateViews(false)
        }
    }

    /**
     * True shows the loading panel, with the last login highlighted when one is stored; false
     * shows the failure panel. Hidden panels use INVISIBLE, so both keep their layout space.
     */
    private fun updateViews(isLooking: Boolean) {
        val email = DataHandler.getInstance().lastUsedLogin()

        if (isLooking) {
            if (email.isNullOrEmpty()) {
                mInfoTxtLookingView.text = getText(R.string.loading_data)
            } else {
                mInfoTxtLookingView.text = highlightText(getText(R.string.loading_data_user).toString(), email)
            }
            noBuildingsView.visibility = View.INVISIBLE
            lookingForBuildingsView.visibility = View.VISIBLE
        } else {
            // The failure text is always formatted with the login, using an empty string when none
            // is stored.
            mInfoTxtNothingFoundView.text = highlightText(getText(R.string.loading_data_failed).toString(), email.orEmpty())
            lookingForBuildingsView.visibility = View.INVISIBLE
            noBuildingsView.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // send the task to the background instead of leaving the screen
        moveTaskToBack(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.info_activity)
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG)
        activity = this

        // The !! makes a missing view fail here in onCreate rather than later in updateViews.
        lookingForBuildingsView = findViewById<RelativeLayout>(R.id.rlInfoLookingBuildings)!!
        mInfoTxtLookingView = findViewById<TextView>(R.id.tvInfoLookingTxt)!! // explanation what we are looking for
        mInfoTxtNothingFoundView = findViewById<TextView>(R.id.tvInfoNothingFoundTxt)!!
        noBuildingsView = findViewById<RelativeLayout>(R.id.rlInfoNoBuildings)!!

        // RECEIVERS
        AppNotifications.registerReceiver(
                AppNotifications.dataUpdateFinishedEvent,
                notificationsReceiver)

        // The first panel depends on whether a sync is already running when the screen opens.
        updateViews(DataSyncManager.isRunning())
    }

    override fun onDestroy() {
        super.onDestroy()
        AppNotifications.unregisterReceiver(notificationsReceiver)
    }

    fun onLogin(view: View) {
        val prefs = AppPreferences.getInstance(this)
        prefs.setBoolean("IS_LOGGED", false)
        prefs.setBoolean("WAS_CONTINUE_AS_GUEST_SHOWN", false)
        Application.getInstance().logout()
        finishAffinity()
    }

    fun onReload(view: View) {
        DataSyncManager.refreshData(activity)
        // The loading panel stays until the next data-update-finished event reaches
        // onDataReceived.
        updateViews(true)
    }
}
