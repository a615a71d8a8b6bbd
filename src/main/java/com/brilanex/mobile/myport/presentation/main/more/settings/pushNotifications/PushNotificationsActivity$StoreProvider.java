/*
 * The store producer given to ViewModelLazy: it returns the activity's ViewModelStore, so the
 * BuildingListViewModel is created in that store and later requests reuse it.
 */
package com.brilanex.mobile.myport.presentation.main.more.settings.pushNotifications;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PushNotificationsActivity$StoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
   final ComponentActivity activity;

   public PushNotificationsActivity$StoreProvider(ComponentActivity activity) {
      super(0);
      this.activity = activity;
   }

   @Override
   public final ViewModelStore invoke() {
      return this.activity.getViewModelStore();
   }
}
