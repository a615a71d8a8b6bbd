/*
 * PushNotificationsActivity passes this as the factory producer of its ViewModelLazy. Because the
 * activity is asked for its factory only inside invoke, the factory is resolved when the view
 * model is first requested, not when the activity is constructed.
 */
package com.brilanex.mobile.myport.presentation.main.more.settings.pushNotifications;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the ViewModelProvider.Factory that ViewModelLazy uses, taken from the activity's getDefaultViewModelProviderFactory().
 */
public final class PushNotificationsActivity$FactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
   final ComponentActivity activity;

   public PushNotificationsActivity$FactoryProvider(ComponentActivity activity) {
      // Arity 0 for the parameterless invoke.
      super(0);
      this.activity = activity;
   }

   @Override
   public final ViewModelProvider.Factory invoke() {
      return this.activity.getDefaultViewModelProviderFactory();
   }
}
