/*
 * Runs the profile screen: a contact list and the user's initials from ProfileViewModel,
 * pull-to-refresh, and the logout and delete-account actions that the settings bottom sheet
 * reports through ProfileMenuListener. A menu item id opens a confirmation dialog. Confirming
 * logout closes the task's activities and clears the login flags. Confirming deletion sends an
 * authenticated DELETE request on an IO coroutine, then on the main thread either logs out and
 * opens the login screen or shows an error. onCreate must call setContentView(binding.root) before
 * the setup steps, because each of them reads views from the binding.
 */
package com.brilanex.mobile.myport.presentation.main.more.profile

import accessibility.AccessibilityUtils
import app.analytics.AnalyticsTracker
import app.analytics.Feature
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brilanex.mobile.myport.Application
import com.brilanex.mobile.myport.R
import com.brilanex.mobile.myport.model.datahandler.DataHandler
import com.brilanex.mobile.myport.presentation.authorization.login.LoginActivity
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity
import com.brilanex.mobile.myport.presentation.main.more.profile.bottomsheetFragment.ProfileSettingsBottomSheet
import profile.ContactAdapter
import ui.binding.ProfileBinding
import myport.endpoints.ApiEndpoints
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.cloud.ResponseCode
import app.cloud.RestClient
import app.cloud.LoginUrlsKt.deleteUrl
import app.prefs.AppPreferences
import callbacks.ProfileMenuListener
import helpers.SwipeRefreshHelper
import ui.UiUtils
import profile2.ProfileViewModel
import java.io.IOException
import java.net.URL

class ProfileActivityKt : BaseActivity(), ProfileMenuListener {

    override fun onProfileMenuItemClick(itemId: Int?) {
        // Only id 4 (logout) and id 3 (delete account) do anything; a null id or any other id is
        // ignored.
        if (itemId == 4) {
            showLogoutDialog()
        } else if(itemId == 3){
            showDeleteAccountDialog()
        }
    }

    private fun showDeleteAccountDialog(){
        // Cancel only dismisses the dialog; Delete starts the network request with no further
        // prompt.
        AlertDialog.Builder(this)
            .setTitle(R.string.profile_settings_delete_account_title)
            .setMessage(R.string.profile_settings_delete_account_text)
            .setNegativeButton(R.string.cancel) { dialog, which -> dismissDeleteDialog(dialog, which) }
            .setPositiveButton(R.string.delete) { dialog, which -> confirmDeleteAccount(dialog, which) }
            .create()
            .show()
    }
    private fun dismissDeleteDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun confirmDeleteAccount(dialog: DialogInterface, which: Int) {
        deleteAccount()
    }

    /**
     * The first access, in setContentView, inflates the layout; every later step reuses the same
     * instance, so the binding must be read only on the main thread, which
     * LazyThreadSafetyMode.NONE assumes.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ProfileBinding.inflate(layoutInflater)
    }

    private val adapter by lazy {
        ContactAdapter()
    }

    /**
     * viewModels() ties the view model to this activity, so it outlives configuration changes
     * while the activity lives.
     */
    private val viewModel: ProfileViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3, "ProfileActivityKt")

        setupIconListeners()
        setupAdapter()
        bindUserName()
        setupSwipeRefresh()
    }

    private fun setupIconListeners() {
        with(binding) {
            toolbar.setOnStartIconClickListener { closeScreen(it) }
            toolbar.setOnEndIconClickListener { showSettingsSheet(it) }
        }
    }

    private fun setupAdapter() {
        adapter.submitList(viewModel.buildProfileItems())
        binding.recyclerView.adapter = adapter
    }

    private fun bindUserName() {
        binding.userLettersText.text = viewModel.getInitials()
    }

    private val refreshListener = SwipeRefreshLayout.OnRefreshListener { refreshData() }
    private fun setupSwipeRefresh() {
        with(binding.refreshLayout) {
            setColorSchemeColors(
                getColor(R.color.accent),
                getColor(R.color.backgroundPrimary),
                getColor(R.color.accent),
                getColor(R.color.backgroundPrimary)
            )
            setOnRefreshListener(refreshListener)
        }
    }

    private fun refreshData() {
        // The spinner is turned off right after SwipeRefreshHelper.refresh returns, so it stays
        // visible only while that call runs on the main thread.
        binding.refreshLayout.isRefreshing = true
        SwipeRefreshHelper.refresh(this)
        binding.refreshLayout.isRefreshing = false
    }

    private fun closeScreen(view: View) {
        finish()
    }

    private fun showSettingsSheet(view: View) {
        val bottomSheet = ProfileSettingsBottomSheet()
        bottomSheet.show(supportFragmentManager, "ProfileSettingsBottomSheet")
    }

    private fun showLogoutDialog(){
        AlertDialog.Builder(this)
            .setTitle(if (!AccessibilityUtils.isAccessibilityEnabled(this)) "myPORT" else null)
            .setMessage(R.string.logout_question)
            .setNegativeButton(R.string.no) { dialog, which -> dismissLogoutDialog(dialog, which) }
            .setPositiveButton(R.string.yes) {dialog, which -> confirmLogout(dialog, which)}
            .create()
            .show()
    }

    private fun dismissLogoutDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun confirmLogout(dialog: DialogInterface, which: Int) {
        logout()
    }

    private fun logout() {
        // finishAffinity closes this activity and those below it in the task before the session
        // and preferences are cleared.
        finishAffinity()
        val appPrefs = AppPreferences.getInstance(this)
        Application.getInstance().logout()

        appPrefs.setBoolean("WAS_CONTINUE_AS_GUEST_SHOWN", false)

        // Clearing IS_LOGGED marks the user as logged out in stored preferences.
        appPrefs.setBoolean("IS_LOGGED", false)
        appPrefs.setBoolean("WAS_CONTINUE_AS_GUEST_SHOWN", false)

        AnalyticsTracker.trackFeature(Feature.PROFILE, "Logout")
    }

    /**
     * The returned LiveData starts at false and turns true only when the server answers with
     * ResponseCode.OK. Either way, handleDeleteAccountResult then receives the final value.
     */
    private fun deleteAccount(): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        result.value = false

        lifecycleScope.launch(Dispatchers.IO) {
            val urlString = deleteUrl(ApiEndpoints.getLoginUrl())
            val connection = RestClient.createSecureConnection(URL(urlString))
            connection.requestMethod = "DELETE"
            connection.setRequestProperty(
                "Authorization",
                "Bearer ${DataHandler.getInstance().cloudToken()}"
            )

            // Reading responseCode sends the request. Any non-OK status, such as 500, and any
            // IOException both give false. The finally block disconnects in every case.
            val succeeded = try {
                connection.responseCode == ResponseCode.OK.code
            } catch (e: IOException) {
                false
            } finally {
                connection.disconnect()
            }

            // The result is set and handled on the main thread (LiveData takes values there only);
            // it shows a message or logs out and opens the login screen.
            lifecycleScope.launch(Dispatchers.Main) {
                if (succeeded) {
                    result.value = true
                }
                // The value is false unless it was just set to true, so the handler always runs
                // once per request.
                result.value?.let { handleDeleteAccountResult(it) }
            }
        }

        return result
    }

    private fun handleDeleteAccountResult(value: Boolean) {
        when (value) {
            // On success, logout() finishes the activities first, then LoginActivity.start opens a
            // fresh login screen using this activity as context.
            true -> {
                AnalyticsTracker.trackFeature(Feature.PROFILE, "Delete account")
                logout()
                LoginActivity.start(this)
            }

            // Any failure, whether an HTTP error or a network exception, shows the same general
            // error message and keeps the user logged in.
            false -> UiUtils.showMessage(getString(R.string.general_error_message))
        }
    }

    companion object
}
