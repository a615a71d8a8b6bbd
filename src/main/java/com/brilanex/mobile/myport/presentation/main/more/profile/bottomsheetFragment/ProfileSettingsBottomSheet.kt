/*
 * Shows a bottom sheet of settings rows taken from a SettingsViewModel that is scoped to the host
 * activity, and sends each tapped row to one of several actions. A tap closes the sheet first. Row
 * 1 opens the help page, row 2 opens the password reset page in a browser, and rows 3 and 4 go to
 * the host through ProfileMenuListener. onAttach requires the host to implement that listener, and
 * onAttach runs before any click can happen. When the dialog shows, the sheet is forced to the
 * expanded state, and when the fragment stops, the sheet is dismissed.
 */
package com.brilanex.mobile.myport.presentation.main.more.profile.bottomsheetFragment

import app.analytics.AnalyticsTracker
import app.analytics.Feature
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import callbacks.ProfileMenuListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brilanex.mobile.myport.R
import ui.binding.ProfileSettingsFragmentBinding
import myport.endpoints.ApiEndpoints
import helpers.SwipeRefreshHelper
import app.cloud.LoginUrlsKt.passwordResetUri
import app.settings.SettingsAdapter
import app.settings.SettingsViewModel

class ProfileSettingsBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not keep the view
     * hierarchy after the view is destroyed; every use goes through ?. for that reason.
     */
    private var binding: ProfileSettingsFragmentBinding? = null

    /**
     * Built once for each fragment instance by the factory object, so the same adapter is used
     * again if the view is recreated; setupRecyclerView reattaches it and refills its items.
     */
    private val adapter by lazy(ProfileSettingsBottomSheetItemsFactory)
    private var listener: ProfileMenuListener? = null

    /**
     * The store and factory come from the activity, so this instance is shared with anything else
     * in that activity that asks for SettingsViewModel. Reading it before the fragment is attached
     * would fail in requireActivity.
     */
    private val viewModel: SettingsViewModel by createViewModelLazy(
        SettingsViewModel::class,
        ProfileSettingsBottomSheetViewModelStoreProvider(this),
        ProfileSettingsBottomSheetViewModelFactoryProvider(this)
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener fails here at attach time with a message
        // naming it, instead of failing later on a click.
        listener = try {
            context as ProfileMenuListener
        } catch (error: ClassCastException) {
            throw ClassCastException("$context must implement FragmentToActivity")
        }
    }

    private fun onSettingSelected(id: Int) {
        notifyListener(id)
    }

    private fun notifyListener(id: Int) {
        listener?.onProfileMenuItemClick(id)
    }


    private fun onResetPasswordSelected() =
        openResetPasswordPage()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = ProfileSettingsFragmentBinding.inflate(inflater, container, false)
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3,
            "ProfileSettingsBottomSheet")
        return binding?.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        applySheetState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        bindItemClicks()
    }

    private fun setupRecyclerView() {
        binding?.settingsList?.adapter = adapter
        adapter.items = viewModel.getSettingsItems()
    }

    private fun bindItemClicks() {
        // The sheet is closed before the action is chosen, so a settingId other than 1 to 4 only
        // closes the sheet.
        adapter.setOnItemClickListener { data ->
            dismissSheet()
            when (data.settingId) {
                // Skipped when the fragment no longer has a context.
                1 -> context?.let { SwipeRefreshHelper.helpPage(it) }
                2 -> onResetPasswordSelected()
                3 -> onSettingSelected(3)
                4 -> onSettingSelected(4)
            }
        }
    }

    /**
     * onCreateDialog works only inside DialogFragment
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also {
            val bottomSheetDialog = it as BottomSheetDialog
            // The sheet behavior is configured in a show listener because the dialog's bottom
            // sheet container is looked up only once the dialog is showing.
            bottomSheetDialog.setOnShowListener { di -> onDialogShow(di) }
        }
    }

    private fun onDialogShow(di: DialogInterface) {
        val dialog = di as BottomSheetDialog
        val view = dialog.findViewById<View>(R.id.design_bottom_sheet)
        // When the Material container id is not found, the sheet keeps its default state.
        if (view != null) {
            val behavior = BottomSheetBehavior.from(view)
            refreshLayoutParams(view)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun refreshLayoutParams(view: View) {
        val layoutParams = view.layoutParams
        // Assigning the same params again makes the view request a new layout pass before the
        // state changes.
        view.layoutParams = layoutParams
    }

    private fun dismissSheet() =
        dismiss()

    /**
     * Called from onStop, when the instance state may already be saved, so a plain dismiss could
     * throw; the sheet does not survive the app going to the background.
     */
    private fun applySheetState() =
        dismissAllowingStateLoss()


    private fun openResetPasswordPage() {
        AnalyticsTracker.trackFeature(Feature.PROFILE, "Reset password")
        val resetPasswordUrl = ApiEndpoints.loginUrl
        // The reset URI is built from the login URL by passwordResetUri and opened with
        // ACTION_VIEW.
        val intent = Intent(Intent.ACTION_VIEW, passwordResetUri(resetPasswordUrl))
        startActivity(intent)
    }

    companion object {
    }

    /**
     * Implements the function type that lazy expects, so the adapter is created on first access.
     */
    private object ProfileSettingsBottomSheetItemsFactory : () -> SettingsAdapter {
        override fun invoke(): SettingsAdapter =
            SettingsAdapter()
    }

    /**
     * Together with the factory provider below, it feeds createViewModelLazy. Both are invoked
     * lazily, on the first read of viewModel.
     */
    private class ProfileSettingsBottomSheetViewModelStoreProvider(
        private val fragment: Fragment
    ) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore =
            fragment.requireActivity().viewModelStore
    }

    private class ProfileSettingsBottomSheetViewModelFactoryProvider(
        private val fragment: Fragment
    ) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory =
            fragment.requireActivity().defaultViewModelProviderFactory
    }
}
