/*
 * Shows the seamless transfers saved for the selected site and lets the user create, edit, start
 * and delete them. Each resume reloads the site and posts refreshList to the main looper, which
 * reads the transfers from user settings and builds a new adapter. Editing runs through
 * TransferActivity: openTransferEditor records selectedIndex and creatingNew, and onActivityResult
 * routes the chosen lock tids either to updateTransfer or to createTransfer, both of which persist
 * through saveTransfer. Starting a transfer goes through confirmTransfer and startTransfer to
 * CloudApi, and onSeamlessResult reports the outcome. Rows store their position in each button's
 * view ID, so the shared click listeners can index into transfers.
 */
package com.brilanex.mobile.myport.presentation.main.transfer;

import app.overlay.MessageDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import accessibility.AccessibilityUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import app.cloud.ApiResponse;
import app.cloud.CloudApi;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.model.SeamlessTransferTargetEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.fragment.BaseMainFragment;
import com.brilanex.mobile.myport.presentation.custom.LinearLayoutManagerWrapper;

import java.util.ArrayList;

import ui.UiUtils;

import org.json.JSONObject;

public class TransferFragment extends BaseMainFragment {

    /**
     * Taken from the host activity in onCreateView and cleared in onDestroy; the dialogs, the
     * progress indicator and the row typefaces use it.
     */
    private Context context;
	/**
	 * Set by openTransferEditor and read by saveTransfer to choose between addObject and
	 * updateObject.
	 */
	private boolean creatingNew;
	/**
	 * Backs the adapter and is replaced on every refreshList; edit, start and delete handlers
	 * index into it by row position.
	 */
	private ArrayList<SeamlessTransferTargetEntity> transfers;

	private RecyclerView recyclerView;
	private TransferAdapter adapter;
	private TextView noItemsText;
	/**
	 * A value of -1 means a new transfer, and 0 or more means the row being edited;
	 * onActivityResult reads it to decide between create and update.
	 */
	private int selectedIndex;
	/**
	 * Refreshed by every reloadSelectedSite; saveTransfer uses its site id to reach the settings
	 * it writes.
	 */
	private SiteEntity selectedSite;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_2, "TransferFragment");

		// The cast requires the root of transfers_fragment to be a RelativeLayout.
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.transfers_fragment, container, false);

		context = getActivity();

		recyclerView = view.findViewById(R.id.listView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(context));

		FloatingActionButton fabButton = view.findViewById(R.id.fabButtonPlus);
		// The plus button opens the editor with index -1, which means a new transfer.
		fabButton.setOnClickListener(addClickListener);

		noItemsText = view.findViewById(R.id.txtNoItems);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context = null;
	}

	@Override
	public boolean shouldShowToolbar() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes the list current again after returning from the editor.
		reloadSelectedSite();
	}

	private void refreshList() {
		try {
			// Any exception during the lookup falls back to an empty list, so the adapter and the
			// empty-state text still work.
			transfers = DataHandler.getInstance().getUserSettings(DataHandler.getInstance().getSelectedSite()).getTransfers();
		} catch (Exception e) {
			transfers = new ArrayList<>();
		}
		adapter = new TransferAdapter();
		if (recyclerView != null) {
			recyclerView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		// The empty-state text shows only when there are zero items; INVISIBLE keeps the text's
		// space in the layout.
		noItemsText.setVisibility(adapter.getItemCount() > 0 ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * An index of -1 opens an empty editor; any other index pre-selects the start lock,
	 * destination lock and type of that entry in transfers.
	 */
	public void openTransferEditor(int index) {
		this.selectedIndex = index;
		try {
			AnalyticsTracker.trackFeature(Feature.TRANSFER, "Show transfer");

			@SuppressWarnings("unchecked")
            final ArrayList<LockEntity> locks = DataHandler.getInstance().getObjectsForKey(DataHandler.DATA_TYPE_LOCKS, DataHandler.getInstance().getSelectedSite());
			Intent intent = new Intent(context, TransferActivity.class);
			// The selected site's locks are passed under "listdata" so the editor can offer them
			// as choices.
			intent.putExtra("listdata", locks);
			if (index == -1) {
				creatingNew = true;
			} else {
				creatingNew = false;
				SeamlessTransferTargetEntity data = transfers.get(index);
				intent.putExtra("select-from-lock", data.getStartLockTid());
				intent.putExtra("select-to-lock", data.getDestinationLockTid());
				intent.putExtra("select-type", data.getDestinationType());
			}
			// Request code 0 is the code that onActivityResult checks for.
			startActivityForResult(intent, 0);
		} catch (Exception ex) {
			return;
		}
	}

	private void onAddClick(View v) {
		openTransferEditor(-1);
	}

	private void onSeamlessResult(Object result, boolean success, String requestName, JSONObject rawResult) {
		// The callback may be invoked for other request names, but only startSeamlessTransfer is
		// handled; the progress shown by startTransfer is hidden here.
		if ("startSeamlessTransfer".equals(requestName)) {
			UiUtils.hideProgress();
			// A fragment that is no longer attached has no resources, so nothing is shown.
			if (!isAdded())
				return;

			ApiResponse response = ApiResponse.create(success, result);

			if (response.isSucceeded()) {
				// Even if transfer succeeded, we can have some info for the user

				JSONObject res = response.getResult();

				// A successful result may carry an "elevator" text; when it is absent or empty,
				// the plain unlock-success message is shown instead of the dialog.
				String elevator = "";
				if (res != null) {
					elevator = res.optString("elevator", "");
				}

				if (elevator.isEmpty()) {
					UiUtils.showMessage(getString(R.string.unlock_success));
				} else {
					Activity activity = getActivity();
					if (activity == null)
						return;

					final String msg = elevator;

					// Posting to runOnUiThread builds the dialog on the main thread, whatever
					// thread delivers the callback.
					activity.runOnUiThread(() -> showElevatorDialog(msg));
				}
			} else {

				// A failed response whose checked JSON object is still non-null is reported as
				// success; only a null object reports failure.
				JSONObject obj = ApiResponse.asJsonObjectChecked(success, result, true);

				if (obj != null) {
					UiUtils.showMessage(getString(R.string.unlock_success));
				} else {
					UiUtils.showMessage(getString(R.string.unlock_failed));
				}
			}
		}
	}

	private void showElevatorDialog(String elevator) {
		new MessageDialog(getActivity(), elevator, getString(R.string.transfer_use_elevator)).show();
	}

	private void reloadSelectedSite() {
		selectedSite = DataHandler.getInstance().getSelectedSiteEntity();
		// Posting defers refreshList to a later main-looper message, so it runs after the current
		// callback, such as onActivityResult, has returned.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> refreshList());
	}

	/**
	 * Builds a transfer for the selected site from the lock tids the editor returned; a tid with
	 * no matching lock sets a null lock. The index 0 is ignored because creatingNew is true on
	 * this path.
	 */
	private void createTransfer(long startTarget, long destinationTarget, int type) {
		SeamlessTransferTargetEntity stt = new SeamlessTransferTargetEntity(DataHandler.getInstance().getSelectedSite());
		stt.setStart(findLockByTid(startTarget));
		stt.setDestination(findLockByTid(destinationTarget), type);
		transfers.add(stt);
		saveTransfer(stt, 0);
	}

	/**
	 * Records an analytics event and then writes to the selected site's user settings, adding when
	 * creatingNew is set and otherwise updating at the given index.
	 */
	private void saveTransfer(SeamlessTransferTargetEntity stt, int index) {
		if (creatingNew) {
			AnalyticsTracker.trackFeature(Feature.TRANSFER, "Create Transfer");
			DataHandler.getInstance().getUserSettings(selectedSite.getSiteId()).addObject(stt);
		} else {
			AnalyticsTracker.trackFeature(Feature.TRANSFER, "Update Transfer");
			DataHandler.getInstance().getUserSettings(selectedSite.getSiteId()).updateObject(stt, index);
		}
	}

	/**
	 * Changes the existing entity in place, redraws only that row, and then persists it at the
	 * same index.
	 */
	private void updateTransfer(int indexItemToReplace, long startTarget, long destinationTarget, int type) {
		SeamlessTransferTargetEntity stt = transfers.get(indexItemToReplace);
		stt.setStart(findLockByTid(startTarget));
		stt.setDestination(findLockByTid(destinationTarget), type);
		adapter.notifyItemChanged(indexItemToReplace);
		saveTransfer(stt, indexItemToReplace);
	}

	/**
	 * Searches the selected site's locks one by one for a matching tid; it returns null when none
	 * matches, the list is null or the lookup throws.
	 */
	private LockEntity findLockByTid(long tid) {
		try {
			ArrayList<LockEntity> locks = DataHandler.getInstance().getObjectsForKey(DataHandler.DATA_TYPE_LOCKS, DataHandler.getInstance().getSelectedSite());
			if (locks != null) {
				for (LockEntity item : locks) {
					if (item.getTid() == tid)
						return item;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	private void startTransfer(SeamlessTransferTargetEntity transfer) {
		// The progress indicator stays visible until onSeamlessResult hides it for the
		// startSeamlessTransfer response.
		UiUtils.showProgress(context);
		CloudApi api = new CloudApi();
		AnalyticsTracker.trackFeatureProperty(Feature.TRANSFER, Feature.EventProperty.SOURCE, "Transfer fragment");
		api.startSeamlessTransfer(1, transfer, requestCallback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 0 is applied; a cancelled editor still reaches the reload
		// below.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {

			// Missing extras default to tid 0 for both locks and to type 1.
			Long fromTid = data.getLongExtra("select-from-lock", 0L);
			long toTid = data.getLongExtra("select-to-lock", 0L);
			int transferType = data.getIntExtra("select-type", 1);

			if (selectedIndex >= 0) {
				updateTransfer(selectedIndex, fromTid, toTid, transferType);
			} else if (selectedIndex == -1) {
				createTransfer(fromTid, toTid, transferType);
			}

		}
		// The reload runs in every case, so the list is rebuilt from the saved settings.
		reloadSelectedSite();
	}

	private void onConfirmTransfer(SeamlessTransferTargetEntity transfer, DialogInterface dialog, int id) {
		startTransfer(transfer);
	}

	private static void dismissDialog(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

	/**
	 * With confirm set, the message template has "#1" and "#2" replaced by the start and
	 * destination names, and only OK starts the transfer; without it, the transfer starts at once.
	 */
	public void confirmTransfer(SeamlessTransferTargetEntity transfer, boolean confirm) {
		if (confirm) {
			String msg = getString(R.string.start_transfer_questions);
			msg = msg.replace("#1", transfer.getStartName());
			msg = msg.replace("#2", transfer.getDestinationName());
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The title is null while accessibility is enabled and "myPORT" otherwise.
			builder.setTitle(AccessibilityUtils.isAccessibilityEnabled(context) ? null : "myPORT");
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.ok, (dialog, id) -> onConfirmTransfer(transfer, dialog, id)).setNegativeButton(R.string.cancel, (dialog, id) -> dismissDialog(dialog, id));
			builder.show();
		} else {
			startTransfer(transfer);
		}
	}

	private void startTransferAt(int index, boolean confirm) {
		// The index comes from a row's view ID, as set in onBindViewHolder.
		confirmTransfer(transfers.get(index), confirm);
	}

	View.OnClickListener addClickListener = (v) -> onAddClick(v);

	public class TransferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each row is inflated from transfer_list_item and is not attached yet; the
			// RecyclerView attaches it.
			View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transfer_list_item, parent, false);
			TransferViewHolder viewHolder = new TransferViewHolder(convertView);

			return viewHolder;
		}

		public class TransferViewHolder extends RecyclerView.ViewHolder {

			TextView fromTitle;
			TextView toTitle;
			ImageView transferImage;
			RelativeLayout showButton;
			RelativeLayout startButton;
			ImageView deleteImage;

			public TransferViewHolder(View itemView) {
				super(itemView);

				ImageView transferImg = itemView.findViewById(R.id.transfer_img);
				this.transferImage = itemView.findViewById(R.id.transfer_img_lock);
				this.fromTitle = itemView.findViewById(R.id.transfer_from_title);
                // Both title views use the typeface from UiUtils, which is resolved through the
                // fragment's context.
                this.fromTitle.setTypeface(UiUtils.getTypeface(context));
                this.toTitle = itemView.findViewById(R.id.transfer_to_title);
                this.toTitle.setTypeface(UiUtils.getTypeface(context));
				this.showButton = itemView.findViewById(R.id.transfer_show);
				this.startButton = itemView.findViewById(R.id.transfer_start);
				this.deleteImage = itemView.findViewById(R.id.delete_img);


			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder hh, final int position) {
			// The lock names are looked up by tid on every bind; a lock that is not found shows
			// "?" in place of the whole title.
			SeamlessTransferTargetEntity transfer = transfers.get(position);

			LockEntity start = findLockByTid(transfer.getStartLockTid());
			LockEntity destination = findLockByTid(transfer.getDestinationLockTid());

			TransferViewHolder holder = (TransferViewHolder) hh;

            String fromTitle = start == null ? "?" : context.getString(R.string.from) + " " + start.getName();
            holder.fromTitle.setText(fromTitle);

            String toTitle = destination != null ? context.getString(R.string.to) + " " + destination.getName() : "?";
			holder.toTitle.setText(toTitle);

			// Destination type 2 gets one background and an accessibility description ending in
			// "disabled"; any other type gets the other background and "enabled".
			if (transfer.getDestinationType() == 2) {
				holder.transferImage.setBackgroundResource(2131230895);
				holder.transferImage.setContentDescription(getString(R.string.start_transfer_unlock_auto) + getString(R.string.disabled));
			} else {
				holder.transferImage.setBackgroundResource(2131230899);
				holder.transferImage.setContentDescription(getString(R.string.start_transfer_unlock_auto) + getString(R.string.enabled));
			}

			// Each row's position is stored as the view ID so that one shared listener per action
			// can recover the row with getId.
			holder.showButton.setId(position);
			holder.showButton.setOnClickListener(onShowListener);
			holder.startButton.setId(position);
			holder.startButton.setOnClickListener(onStartListener);
			holder.deleteImage.setId(position);
			holder.deleteImage.setOnClickListener(onDeleteListener);
		}

		@Override
		public int getItemCount() {
			// Returns zero before the first refreshList has set transfers.
			return transfers == null ? 0 : transfers.size();
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		View.OnClickListener onShowListener = (v) -> onShowClick(v);

		private void onShowClick(View v) {
			// Opens the editor for this row, which is then treated as an update.
			openTransferEditor(v.getId());
		}

		View.OnClickListener onStartListener = (v) -> onStartClick(v);

		private void onStartClick(View v) {
			// Starting from a row always asks for confirmation first.
			startTransferAt(v.getId(), true);

		}

        View.OnClickListener onDeleteListener = new View.OnClickListener() {
            // Removes the item from the saved settings, schedules a reload, and then removes it
            // from the local list and redraws at once; the posted reload later rebuilds the list
            // from settings.
            private void confirmDelete(View v, final DialogInterface dialog, int which) {
                int position = v.getId();
                SeamlessTransferTargetEntity itemToDelete = transfers.get(position);
                AnalyticsTracker.trackFeature(Feature.TRANSFER, "Delete Transfer");
                DataHandler.getInstance().getUserSettings(DataHandler.getInstance().getSelectedSite()).removeObject(itemToDelete);
                TransferFragment.this.reloadSelectedSite();
				transfers.remove(position);
				adapter.notifyDataSetChanged();
			}

			private void cancelDelete(final DialogInterface dialog, int which) {
				dialog.cancel();
			}

			@Override
			public void onClick(View v) {
				// Asks before deleting; the dialog can be dismissed, and cancel only closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(getString(R.string.delete_transfer_question))
                        .setTitle(AccessibilityUtils.isAccessibilityEnabled(context) ? null : "myPORT")
                        .setCancelable(true)
						.setPositiveButton(R.string.yes, (dialog, which) -> confirmDelete(v, dialog, which))
						.setNegativeButton(R.string.cancel, (dialog, which) -> cancelDelete(dialog, which));
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		};
	}

	/**
	 * Routes every CloudApi result of startTransfer to onSeamlessResult, which filters by request
	 * name.
	 */
	CloudApi.DetailedCallback requestCallback = (result, success, requestName, rawResult) -> onSeamlessResult(result, success, requestName, rawResult);
}
