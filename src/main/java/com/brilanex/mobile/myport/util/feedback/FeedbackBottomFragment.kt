package com.brilanex.mobile.myport.util.feedback

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import adapter.FeedbackAdapter
import app.analytics.AnalyticsTracker
import app.analytics.Feature
import ui.binding.FeedbackBottomBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brilanex.mobile.myport.R
import feedback.model.FeedbackItemEntity
import feedback.model.FeedbackBottomFragment as FeedbackSender
import viewmodel.FeedbackViewModel

/**
 * Bottom sheet dialog fragment for managing and displaying feedback items.
 *
 * @param feedbackType The type of feedback to send. The fragment manager restores the sheet with
 * the default 0, which sends nothing.
 */
class FeedbackBottomFragment(val feedbackType: Int = 0) : BottomSheetDialogFragment() {

    /**
     * Created once per fragment instance, so the same adapter is reused if the view is recreated.
     */
    private val adapter by lazy(::FeedbackAdapter)
    /**
     * Scoped to the host activity, so the loaded items are shared with it and outlive this sheet.
     */
    private val viewModel by activityViewModels<FeedbackViewModel>()
    private var binding: FeedbackBottomBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads in onCreate so the items are ready when loadItems reads them in onViewCreated.
        viewModel.load()
    }

    /**
     * Called to have the fragment instantiate its user interface view, allowing any required setup.
     *
     * @param inflater The LayoutInflater object to inflate views in the fragment.
     * @param container The parent view that the fragment’s UI should be attached to.
     * @param savedInstanceState Bundle containing the saved state from when the fragment was last initialized, or null if it’s a new creation.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Not attached here because the dialog adds the root view itself.
        binding = FeedbackBottomBinding.inflate(inflater, container, false)
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3, FeedbackBottomFragment::class.java.simpleName)
        return binding?.root
    }

    override fun onDestroyView() {
        // Releases the view tree; later binding?. calls then do nothing.
        binding = null
        super.onDestroyView()
    }

    /**
     * This method is called when the Fragment is no longer visible; the sheet is dismissed.
     */
    override fun onStop() {
        super.onStop()
        // Closes the sheet whenever it leaves the screen. The state may already be saved at this
        // point, and a plain dismiss would throw IllegalStateException.
        dismissAllowingStateLoss()
    }

    /**
     * This method is called immediately after onCreateView() has returned, but before any saved state has been restored into the view.
     *
     * @param view The view returned by onCreateView(). It provides access to the fragment's UI elements for further initialization.
     * @param savedInstanceState A Bundle containing the saved state of the fragment. If null, it's the first creation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpRecyclerView()
        setUpListeners()
        loadItems()
    }

    /**
     * This method is called whenever there is a change in the device's configuration while the fragment is active.
     * The sheet is dismissed.
     *
     * @param newConfig The new configuration of the device, as a Configuration object. This contains updated configuration properties.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The sheet is closed instead of being laid out again for the new configuration.
        dismissAllowingStateLoss()
    }

    /**
     * Creates and returns the dialog for this fragment.
     *
     * @param savedInstanceState The saved instance state, if any, passed to the method.
     * @return A Dialog instance, specifically a BottomSheetDialog, configured with an OnShowListener.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The design_bottom_sheet view can only be looked up once the dialog is shown.
        dialog.setOnShowListener { di ->
            val bottomSheetDialog = di as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                BottomSheetBehavior.from(it).apply {
                    expandBottomSheet(it)
                    // Opens fully instead of at peek height so the whole list is visible.
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
        return dialog
    }

    private fun setUpListeners() {
        binding?.cancelText?.setOnClickListener { dismiss() }
        // Only the two schedule types send feedback. For any other feedbackType a selection does
        // nothing and the sheet stays open.
        adapter.setOnItemSelectedListener {
            when (feedbackType) {
                FEEDBACK_TYPE_SCHEDULE_HEADER -> sendFeedback(it, true)
                FEEDBACK_TYPE_SCHEDULE_SLOT -> sendFeedback(it, false)
            }
        }
    }

    private fun expandBottomSheet(bottomSheet: View) {
        // Setting the same params again requests a new layout, so the expanded sheet is measured
        // with its content.
        bottomSheet.layoutParams = bottomSheet.layoutParams
    }

    private fun loadItems() {
        adapter.submitList(viewModel.getFeedbackItems())
    }

    private fun sendFeedback(item: FeedbackItemEntity, isForHeader: Boolean) {
        // With no activity or window nothing is sent, but the sheet is still dismissed.
        activity?.window?.let { FeedbackSender(requireContext(), it.decorView) }
            ?.run {
                // The item's error type is attached first and then sent with the same type.
                sendLogToServer(item.getFeedbackErrorType())
                sendFeedback(item.getFeedbackErrorType(), true, isForHeader)
            }
        dismiss()
    }

    private fun setUpRecyclerView() {
        binding?.feedbackList?.adapter = adapter
    }

    companion object FeedbackConstants {
        /**
         * Values for the feedbackType constructor argument: 2 is a header, 3 is a slot.
         */
        const val FEEDBACK_TYPE_SCHEDULE_HEADER = 2
        const val FEEDBACK_TYPE_SCHEDULE_SLOT = 3
    }
}
