/*
 * A screen where the user turns elevator push-notification subscriptions on or off per site and
 * per elevator, then saves them to the servers. The constructor sets up lazy values: the view
 * binding, a BuildingListViewModel obtained through the store and factory providers, and the row
 * list built once from that view model. Adapter callbacks change the SiteRow objects and their
 * subscriptions in place. Saving gathers the subscriptions from the rows and sends each distinct
 * server one batch that deletes its stored elevator subscriptions and posts the current ones. It
 * counts pending responses; when all have arrived it waits for the data-update-finished event
 * after a refresh, then closes unless any response failed.
 */
package com.brilanex.mobile.myport.presentation.main.more.settings.pushNotifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelLazy;

import app.building.BuildingAdapter;
import app.building.BuildingListViewModel;
import app.building.SiteRow;

import app.cloud.ApiResponse;
import app.cloud.CloudApi;
import app.cloud.DataSyncManager;

import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.ServerEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.SubscriptionEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.util.notification.AppNotificationsReceiver;

import ui.binding.SiteManagerBinding;

import items.ListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Reflection;

import logging.AppLog;

import app.notification.AppNotifications;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.UiUtils;

/**
 * activity to manage push notifications
 *
 */
public final class PushNotificationsActivity extends BaseActivity {
   /**
    * Taken from the view model in setupAdapter and replaced by a fresh list on each save.
    */
   private ArrayList<SubscriptionEntity> currentSubscriptions;
   private AppNotificationsReceiver notificationsReceiver;
   private BuildingAdapter adapter;
   /**
    * Set by any failed batch response and read once the refresh finishes; reset only when a new
    * save starts.
    */
   private boolean hasError;

   /**
    * Built on first access; afterwards every toggle changes these same row objects, which the
    * adapter also holds.
    */
   private final Lazy subscriptionsState;
   private final Lazy binding;
   private final Lazy viewModel;
   /**
    * Number of server batches still waiting for a response.
    */
   private int operationCounter;

   public PushNotificationsActivity() {
      subscriptionsState = LazyKt.lazy(new Function0<List<ListItem>>() {
         @Override
         public List<ListItem> invoke() {
            return PushNotificationsActivity.getViewModelState(PushNotificationsActivity.this).buildItems();
         }
      });
      // Every argument of the notification is ignored; only the arrival matters.
      notificationsReceiver = new AppNotificationsReceiver((sender, intent, data) -> onNotificationReceived(this, sender, intent, data));
      // NONE means no locking, so the binding must be accessed from one thread only.
      binding = LazyKt.lazy(LazyThreadSafetyMode.NONE, new PushNotificationsActivity$BindingInflater(this));
      PushNotificationsActivity$FactoryProvider factoryProducer = new PushNotificationsActivity$FactoryProvider(this);
      // The view model is looked up or created only when getViewModel is first called.
      viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(BuildingListViewModel.class), new PushNotificationsActivity$StoreProvider(this), factoryProducer);
   }

   private final void saveSubscriptions() {
      collectSubscriptions();
      // Ids keep rising across all servers, so each request in one save has its own id. For
      // example, two stored and one current subscription on server A give DELETE 1, DELETE 2, POST
      // 3, and server B continues at 4.
      int requestId = 0;
      hasError = false;
      ArrayList<ServerEntity> servers = new ArrayList<>();

      // one batch request per distinct server
      for (SubscriptionEntity subscription : currentSubscriptions) {
         // Servers are grouped by serverId, and the first ServerEntity seen for an id is the one
         // sent.
         boolean known = false;
         for (ServerEntity server : servers) {
            if (server.getServerId() == subscription.getServer().getServerId()) {
               known = true;
               break;
            }
         }
         if (!known) {
            servers.add(subscription.getServer());
         }
      }

      // The full count is added before any request is sent, so it can reach zero only after every
      // batch has answered. With no servers nothing is sent and no refresh follows.
      addOperationCounter(servers.size());
      if (servers.size() > 0) {
         UiUtils.showProgress(this, com.brilanex.mobile.myport.R.string.saving);
      }

      String token = DataHandler.getInstance().cloudToken();
      for (ServerEntity server : servers) {
         JSONArray requests = new JSONArray();

         // Each batch lists DELETEs for every stored elevator subscription of the server before
         // the POSTs, so the server ends up holding only the current set.
         for (SubscriptionEntity existing : DataHandler.getInstance().subscriptionsForTypeWithServer(server, SubscriptionEntity.c_subscriptionTypeElevator)) {
            DataEntity entity = existing;
            // A request that fails to build is left out, but its id is already used.
            try {
               JSONObject request = new JSONObject();
               requestId++;
               request.put("id", requestId);
               request.put("verb", "DELETE");
               request.put("name", "subscription");
               request.put("token", token);
               request.put("subscription", entity.getData());
               requests.put(request);
            } catch (Exception e) {
            }
         }

         for (SubscriptionEntity subscription : currentSubscriptions) {
            if (subscription.getServer().getServerId() == server.getServerId()) {
               try {
                  JSONObject request = new JSONObject();
                  requestId++;
                  request.put("id", requestId);
                  request.put("verb", "POST");
                  request.put("name", "subscription");
                  request.put("token", token);
                  request.put("subscription", subscription.getData());
                  requests.put(request);
               } catch (Exception e) {
               }
            }
         }

         // One asynchronous call per server; each response calls onSaveResponse once.
         CloudApi.postJson(server, requests, (response, success) -> onSaveResponse(this, response, success));
      }
   }

   /**
    * Decrements the counter before checking, so failed responses still count toward completion. A
    * missing result, an unreadable entry or any Status-Code other than 200 (a missing code counts
    * as 0) sets hasError, and checking stops at the first failure.
    */
   private static final void onSaveResponse(PushNotificationsActivity activity, Object response, boolean success) {
      activity.removeOperationCounter();
      JSONArray results = ApiResponse.asJsonArray(success, response);
      if (results == null) {
         activity.hasError = true;
         return;
      }

      int length = results.length();
      for (int i = 0; i < length; i++) {
         try {
            if (results.getJSONObject(i).optInt("Status-Code", 0) != 200) {
               activity.hasError = true;
               return;
            }
         } catch (Exception e) {
            activity.hasError = true;
            return;
         }
      }
   }

   /**
    * The adapter's first callback handles a whole-site toggle and the second handles one elevator,
    * identified by its tid.
    */
   private final void setupAdapter() {
      this.currentSubscriptions = this.getViewModel().getElevatorSubscriptions();
      this.adapter = new BuildingAdapter(
            (Function2<Boolean, SiteEntity, Unit>) (enabled, site) -> {
               updateSiteSubscriptions(PushNotificationsActivity.this, enabled, site);
               return Unit.INSTANCE;
            },
            (Function3<Boolean, SiteEntity, Long, Unit>) (enabled, site, tid) -> {
               toggleElevator(PushNotificationsActivity.this, enabled, site, tid);
               return Unit.INSTANCE;
            });
      // The adapter gets the same list object that the toggle handlers change, which is why they
      // call notifyDataSetChanged themselves.
      adapter.submitList(this.getItems());
      this.getBinding().recyclerView.setAdapter(adapter);
   }

   /**
    * Sets the new state on every type-1 row of the site and on each attached subscription.
    */
   private final void updateSiteState(boolean enabled, SiteEntity site) {
      for (ListItem item : this.getItems()) {
         if (this.matchesSite(item, site)) {
            ((SiteRow) item).setEnabledState(enabled);
            SubscriptionEntity subscription = ((SiteRow) item).getSubscription();
            if (subscription != null) {
               subscription.setEnabled(enabled);
            }
         }
      }

      // RecyclerView throws IllegalStateException if notified while it is computing layout, so the
      // refresh is skipped then.
      if (!this.getBinding().recyclerView.isComputingLayout()) {
         this.adapter.notifyDataSetChanged();
      }
   }

   private final void collectSubscriptions() {
      Collection<SubscriptionEntity> subscriptions = new ArrayList<>();

      for (ListItem item : this.getItems()) {
         // Disabled subscriptions are collected too; their enabled flag is carried in the entity.
         SubscriptionEntity subscription = item.getViewType() == 1 ? ((SiteRow) item).getSubscription() : null;

         if (subscription != null) {
            subscriptions.add(subscription);
         }
      }

      List list = CollectionsKt.toList(subscriptions);
      ArrayList<SubscriptionEntity> collected = new ArrayList<SubscriptionEntity>(list);
      this.currentSubscriptions.clear();
      this.currentSubscriptions = collected;
   }

   private final void addOperationCounter(int count) {
      this.operationCounter += count;
      AppLog.log("ElevatorNotificationViewController", "ElevatorNotificationViewController::addOperationCounters counter = " + this.operationCounter);
   }

   /**
    * At zero, the receiver is registered before refreshData is called, so the finish event cannot
    * arrive before anyone is listening.
    */
   private final void removeOperationCounter() {
      --this.operationCounter;
      AppLog.log("ElevatorNotificationViewController", "ElevatorNotificationViewController::removeOperationCounter counter = " + this.operationCounter);
      if (this.operationCounter == 0) {
         AppLog.log("ElevatorNotificationViewController", "ElevatorNotificationViewController::removeOperationCounter = 0");
         AppNotifications.registerReceiver(AppNotifications.dataUpdateFinishedEvent, this.notificationsReceiver);
         DataSyncManager.refreshData(this);
      }

   }

   /**
    * Updates rows of the site whose isSelected() is false and whose building tid matches, then
    * checks whether all such rows are enabled.
    */
   private final void onElevatorToggled(boolean enabled, SiteEntity site, long tid) {
      for (ListItem item : this.getItems()) {
         if (this.matchesSite(item, site)) {
            SiteRow row = (SiteRow) item;
            if (!row.isSelected()) {
               DataEntity building = row.getBuilding();
               if (building != null && building.getTid() == tid) {
                  row.setEnabledState(enabled);
                  SubscriptionEntity subscription = row.getSubscription();
                  if (subscription != null) {
                     subscription.setEnabled(enabled);
                  }
               }
            }
         }
      }

      int pending = 0;
      for (ListItem item : this.getItems()) {
         // Every item is cast to SiteRow here, so the list must contain only SiteRow items. The
         // negative check throws if the count overflows.
         if (this.isPendingForSite((SiteRow) item, site) && ++pending < 0) {
            CollectionsKt.throwCountOverflow();
         }
      }

      int enabledCount = 0;
      for (ListItem item : this.getItems()) {
         SiteRow row = (SiteRow) item;
         if (this.isPendingForSite(row, site) && Boolean.TRUE.equals(row.getEnabledState()) && ++enabledCount < 0) {
            CollectionsKt.throwCountOverflow();
         }
      }

      // the site row follows once every elevator of the site is enabled
      boolean all = pending == enabledCount;
      // Example: 3 pending rows with 2 enabled gives 3 != 2, and nothing changes. Once all 3 are
      // enabled, the selected rows become true. With no pending rows, 0 == 0 also sets them. This
      // path never sets them to false.
      if (all) {
         this.setPendingSiteEnabled(site, all);
      }

      if (!this.getBinding().recyclerView.isComputingLayout()) {
         this.adapter.notifyDataSetChanged();
      }

   }

   /**
    * Only rows of the site whose isSelected() is true are changed.
    */
   private final void setPendingSiteEnabled(SiteEntity site, boolean enabled) {
      for (ListItem item : this.getItems()) {
         if (this.matchesSite(item, site) && ((SiteRow) item).isSelected()) {
            ((SiteRow) item).setEnabledState(enabled);
         }
      }
   }

   private final List<ListItem> getItems() {
      return (List<ListItem>) this.subscriptionsState.getValue();
   }

   private final SiteManagerBinding getBinding() {
      return (SiteManagerBinding) this.binding.getValue();
   }

   private final BuildingListViewModel getViewModel() {
      return (BuildingListViewModel) this.viewModel.getValue();
   }

   private final void setupToolbar() {
      SiteManagerBinding siteManagerBinding = this.getBinding();
      siteManagerBinding.toolbar.setTitle(this.getString(com.brilanex.mobile.myport.R.string.push_notifications_title));
      // The end button saves and the start icon leaves without saving.
      siteManagerBinding.toolbar.setOnEndButtonClickListener(view -> PushNotificationsActivity.onSaveClick(PushNotificationsActivity.this, view));
      siteManagerBinding.toolbar.setOnStartIconClickListener(view -> PushNotificationsActivity.onBackClick(PushNotificationsActivity.this, view));
      siteManagerBinding.toolbar.setEndButton(this.getResources().getString(com.brilanex.mobile.myport.R.string.save));
   }

   private final boolean isPendingForSite(SiteRow row, SiteEntity site) {
      return this.matchesSite(row, site) && !row.isSelected();
   }

   /**
    * Only view type 1 rows are compared, by siteId.
    */
   private final boolean matchesSite(ListItem item, SiteEntity site) {
      return item.getViewType() == 1 && ((SiteRow) item).getSite().getSiteId() == site.getSiteId();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The first getBinding call inflates the layout, and later calls return the same binding.
      this.setContentView(this.getBinding().getRoot());
      this.setupToolbar();
      this.setupAdapter();
   }

   @Override
   protected void onDestroy() {
      // Unregisters in case the screen closes while a save is still pending.
      AppNotifications.unregisterReceiver(this.notificationsReceiver);
      super.onDestroy();
   }

   public static final void updateSiteSubscriptions(PushNotificationsActivity activity, boolean enabled, SiteEntity site) {
      activity.updateSiteState(enabled, site);
   }

   public static final void toggleElevator(PushNotificationsActivity activity, boolean enabled, SiteEntity site, long tid) {
      activity.onElevatorToggled(enabled, site, tid);
   }

   public static final BuildingListViewModel getViewModelState(PushNotificationsActivity activity) {
      return activity.getViewModel();
   }

   private static final void onNotificationReceived(PushNotificationsActivity activity, String sender, Intent intent, Object data) {
      activity.finishIfSaved();
   }

   /**
    * Hides progress and unregisters the receiver, so each save finishes once. On error, the screen
    * stays open with a message so the user can save again.
    */
   private final void finishIfSaved() {
      UiUtils.hideProgress();
      AppNotifications.unregisterReceiver(this.notificationsReceiver);
      if (this.hasError) {
         UiUtils.showMessage(this.getString(com.brilanex.mobile.myport.R.string.general_error_message));
         return;
      }
      this.finish();
   }

   private static final void onBackClick(PushNotificationsActivity activity, View view) {
      activity.finish();
   }

   private static final void onSaveClick(PushNotificationsActivity activity, View view) {
      activity.saveSubscriptions();
   }
}
