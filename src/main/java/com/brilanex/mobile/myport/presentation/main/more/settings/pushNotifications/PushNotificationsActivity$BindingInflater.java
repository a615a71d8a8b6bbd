/*
 * A zero-argument Kotlin function that inflates SiteManagerBinding with the activity's
 * LayoutInflater, used by PushNotificationsActivity to initialize its lazy binding.
 */
package com.brilanex.mobile.myport.presentation.main.more.settings.pushNotifications;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import ui.binding.SiteManagerBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PushNotificationsActivity$BindingInflater extends Lambda implements Function0 {
   final AppCompatActivity activity;

   public PushNotificationsActivity$BindingInflater(AppCompatActivity activity) {
      // An arity of 0 matches Function0's parameterless invoke.
      super(0);
      this.activity = activity;
   }

   @Override
   public final ViewBinding invoke() {
      LayoutInflater layoutInflater = this.activity.getLayoutInflater();
      return SiteManagerBinding.inflate(layoutInflater);
   }
}
