/*
 * Shows call and action history in one list, with four filter cards, a clear button and
 * swipe-to-delete, backed by HistoryViewModel. onCreateView inflates the binding, subscribes to
 * three LiveData streams, wires the UI and asks the view model to reload, and onResume reloads
 * again. The incoming lists are pushed into one shared adapter and decide whether the content or
 * the empty state shows. selectedFilter ties together the filter cards, the clear dialog's texts,
 * the adapter's view mode and the view model's mode.
 */
package com.brilanex.mobile.myport.presentation.main.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.analytics.Feature
import app.decor.SwipeDeleteCallback
import app.extensions.hide
import app.extensions.show
import app.history.HistoryViewModel
import app.model.CallEntity
import app.model.TransferArgs
import app.model.TransferEntity
import com.brilanex.mobile.myport.R
import com.brilanex.mobile.myport.presentation.core.fragment.BaseMainFragment
import com.brilanex.mobile.myport.presentation.main.sip.ActivityCallHistoryDetail
import nav.event.ListEvent
import androidx.core.content.ContextCompat
import history.CallHistoryAdapter
import ui.UiUtils
import ui.binding.FragmentHistoryBinding

private typealias TransferType = TransferArgs.TransferType

class HistoryFragment : BaseMainFragment(), CallHistoryAdapter.CallHistoryListener
{

    // Scoped to this fragment, so the model outlives view recreation.
    private val viewModel: HistoryViewModel by viewModels()

    // 0 = all, 1 = calls, 2 = doors, 3 = elevators
    private var selectedFilter = 0
    // Set in onCreateView and cleared when the view goes away; helpers use binding?.apply, so they
    // do nothing without a view.
    private var binding: FragmentHistoryBinding? = null
    // Created lazily on first use, with this fragment as its click listener.
    private val adapterHolder = lazy { CallHistoryAdapter(this) }

    //region Clear stuff

    private val clearAllTitleRes: Int get() = when (selectedFilter) {
        0 -> R.string.activity_want_to_clear_all_activity
        else -> R.string.activity_want_to_clear_any_activity
    }

    // Used as the dialog title; any value outside 1..3, including 0, falls to the all-activity
    // title.
    private val clearTitleRes: Int
        get() = when (selectedFilter) {
            1 -> R.string.activity_clear_calls_activity
            2 -> R.string.activity_clear_doors_activity
            3 -> R.string.activity_clear_elevators_activity
            else -> R.string.activity_clear_all_activity
        }

    //endregion

    private val toolbarVisible = true

    override fun shouldShowToolbar(): Boolean = toolbarVisible

    // Only these two events change what is visible; all other events are ignored.
    private fun handleListEvent(event: ListEvent)
    {
        when (event)
        {
            ListEvent.SET_LIST_FIXED_SIZE -> showList()
            ListEvent.NO_HISTORY -> showEmptyState()
            else -> Unit
        }
    }

    // Tied to viewLifecycleOwner, so the callback is removed with the view; back finishes the host
    // activity.
    private fun setupBackHandler() {
        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity?.finish()
                }
        })
    }

    // On tablets the elevator card is taken out of the card container, so filter 3 cannot be
    // picked there.
    private fun removeUnusedView()
    {
        if(UiUtils.isTablet(activity?.applicationContext))
        {
            binding?.apply {
                simpleCardView.removeView(elevatorsCard)
            }
        }
    }

    private fun setupClickListeners()
    {
        binding?.apply {
            // Method references fit the click-listener signature; the view parameter goes unused.
            clearActionButton.setOnClickListener(::onClearClicked)
            callsCard.setOnClickListener(::onCallsClicked)
            allCard.setOnClickListener(::onAllClicked)
            doorsCard.setOnClickListener(::onDoorsClicked)
            elevatorsCard.setOnClickListener(::onElevatorsClicked)
        }
    }

    private fun onElevatorsClicked(view: View)
    {
        applyFilter(3)
        AnalyticsTracker.trackFeature(Feature.PROFILE, "Elevators travel activity")
    }

    private fun onClearClicked(view: View) {
        showClearDialog()
    }

    private fun onCallsClicked(view: View) {
        applyFilter(1)
        AnalyticsTracker.trackFeature(Feature.PROFILE, "Calls activity")
    }

    private fun onAllClicked(view: View) {
        applyFilter(0)
        AnalyticsTracker.trackFeature(Feature.PROFILE, "All activity")
    }

    private fun onDoorsClicked(view: View) {
        applyFilter(2)
        AnalyticsTracker.trackFeature(Feature.PROFILE, "Doors access activity")
    }

    // The call is passed to the detail screen as a Serializable extra.
    private fun openCallDetail(callEntity: CallEntity) {
        val intent = Intent(activity, ActivityCallHistoryDetail::class.java)
        val bundle = Bundle()
        bundle.putSerializable("CALL_HISTORY_DETAIL_EXTRA_CALL", callEntity)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    // Both texts follow the filter at the moment the dialog opens; for example, with filter 2 the
    // title is the doors text and the message is the generic one.
    private fun showClearDialog() {
        val title = clearTitleRes
        val message = clearAllTitleRes
        context?.let {
            AlertDialog.Builder(it).apply {
                setTitle(title)
                setMessage(message)
                setNegativeButton(R.string.close, ::onCancelClicked)
                setPositiveButton(R.string.clear, ::onConfirmClear)
                create().show()
            }
        }
    }

    private fun onCancelClicked(di: DialogInterface, i: Int) = di.dismiss()

    private fun onConfirmClear(di: DialogInterface, i: Int)
    {
        // Passes the current filter value along with the clear request.
        viewModel.clearAllActivity(selectedFilter)
    }

    //region Show or apply filter

    private fun showList() = showContent().also {
        binding?.apply {
            historyRecycler.setHasFixedSize(true)
        }
    }

    private fun setupRecycler() {
        binding?.apply {
            historyRecycler.adapter = adapter
        }
    }

    // Stores the filter, then updates both the view model and the adapter, and rebinds every row
    // because the rows the adapter shows depend on the mode.
    private fun applyFilter(selected: Int) {
        selectedFilter = selected
        viewModel.setMode(selectedFilter)

        adapter.setViewMode(selected)
        adapter.notifyDataSetChanged()
    }

    private fun showEmptyState() {
        binding?.apply {
            filterUi.hide()
            historyRecycler.hide()
            clearActionButton.hide()

            emptyContentUi.show()
            emptyContentBottom.show()
        }
    }

    //endregion

    //region Livedata

    private fun observeLiveData()
    {
        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        viewModel.calls.observe(viewLifecycleOwner, ::updateItems)
        viewModel.actions.observe(viewLifecycleOwner, ::updateFilterState)
        viewModel.viewState.observe(viewLifecycleOwner, ::handleListEvent)
    }

    private fun stopObserving()
    {
        viewModel.calls.removeObserver(::updateItems)
        viewModel.actions.removeObserver(::updateFilterState)
        viewModel.viewState.removeObserver(::handleListEvent)
    }

    // Content is shown only when the list holds something for the current filter: an Elevator for
    // 3, a Lock for 2, or anything for 0. Filter 1 never shows content here and is left to
    // updateItems. The empty state is never restored here; only the NO_HISTORY event does that.
    private fun updateFilterState(list: List<TransferEntity>)
    {
        adapter.setActionHistories(list)

        val elevatorFilter = list.any {
            it.type == TransferType.Elevator
        }
        if (elevatorFilter && selectedFilter == 3) {
            showContent()
        } else
        {
            // && binds tighter than ||, so this reads as (Lock present and filter 2) or (list
            // non-empty and filter 0); for example, one Lock with filter 2 shows the content.
            if (list.any { it.type == TransferType.Lock } && selectedFilter == 2 || list.any() && selectedFilter == 0)
            {
                showContent()
            }
        }
        adapter.notifyDataSetChanged()
    }

    // Any non-empty call list shows the content whatever the filter is.
    private fun updateItems(list: List<CallEntity>)
    {
        adapter.setCallHistories(list)
        if (list.isNotEmpty()) showContent()
        adapter.notifyDataSetChanged()
    }

    private fun showContent() {
        binding?.apply {
            filterUi.show()
            historyRecycler.show()
            clearActionButton.show()

            emptyContentUi.hide()
            emptyContentBottom.hide()
        }
    }

    //endregion

    private fun setupSwipeDelete() {
        // Fails if the fragment has no context; it is called from onCreateView while the fragment
        // is attached.
        val context = context as Context
        // Without the icon, swipe-to-delete is simply not installed.
        val icon = ContextCompat.getDrawable(context, R.drawable.ic_delete) ?: return
        val color = ContextCompat.getColor(context, R.color.accent)

        ItemTouchHelper(object : SwipeDeleteCallback(icon, color) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Deletes by the row's layout position, so the view model's list order must match
                // the adapter's rows.
                viewModel.deleteItemAt(viewHolder.layoutPosition)
            }
        }).apply {
            attachToRecyclerView(binding?.historyRecycler)
        }
    }

    // A delegated property, so its use in earlier methods is fine; the first access creates the
    // adapter.
    private val adapter by adapterHolder

    // Observers are registered before updateAll starts a load, and the recycler gets its adapter
    // before the swipe helper attaches to it.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3, "HistoryFragment")
        binding = FragmentHistoryBinding.inflate(inflater, container, false)
        binding?.apply {
            removeUnusedView()
            observeLiveData()
            setupClickListeners()
            setupRecycler()
            setupSwipeDelete()
            setupBackHandler()
        }

        viewModel.updateAll()
        return binding?.root
    }

    override fun onDestroyView()
    {
        // Releases the view references once the view is destroyed.
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy()
    {
        binding = null
        super.onDestroy()
    }

    override fun onPause() {
        stopObserving()
        super.onPause()
    }

    override fun onResume()
    {
        super.onResume()
        // Reloads on every resume, including after returning from the detail screen opened by
        // openCallDetail.
        viewModel.updateAll()
    }

    // Adapter callback for a tapped call row.
    override fun onCallHistoryClick(callHistory: CallEntity) {
        openCallDetail(callHistory)
    }

    companion object
}
