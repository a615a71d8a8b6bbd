package notifications;

import app.channels.Flow;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.access.Destinations;
import app.access.OperationResult;
import app.access.Settings;
import app.access.Status;

import com.brilanex.mobile.sdk.api.notifications.AccessObjectObserver;
import com.brilanex.mobile.sdk.api.notifications.DestinationObserver;
import com.brilanex.mobile.sdk.api.notifications.StatusObserver;
import com.brilanex.mobile.sdk.api.notifications.UserAtSiteObserver;

import callbacks.Callback1;
import callbacks.Function0;

import cd.KotlinUnit;

import collections.Intrinsics;

import fd.CallbackContext;

import yd.CallbackContexts;
import yd.Coroutines;
import yd.GlobalScope;

/**
 * Runs the observers on a dedicated HandlerThread and launches one coroutine per subscription that
 * forwards flow values to the caller's callback.
 */
public final class SubscriptionHandler {
   private final Application application;
   private final DestinationObserver destinationObserver;
   private final Handler handler;
   private Settings settings;
   private final StatusObserver statusObserver;
   private final String tag;
   private final HandlerThread thread;

   public SubscriptionHandler(Application application) {
      super();
      Intrinsics.checkNotNullParameter(application, "application");
      this.application = application;
      this.tag = "SubscriptionHandler";
      HandlerThread handlerThread = new HandlerThread("SubscriptionHandler");
      this.thread = handlerThread;
      // The thread must be started before getLooper, which returns null for a thread that is not
      // alive.
      handlerThread.start();
      Looper looper = this.thread.getLooper();
      this.handler = new Handler(looper);
      Context context = this.application.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(context, "application.applicationContext");
      this.destinationObserver = new DestinationObserver(context, this.handler);
      context = this.application.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(context, "application.applicationContext");
      this.statusObserver = new StatusObserver(context, this.handler);
      context = this.application.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(context, "application.applicationContext");
      // These two observers are not kept. Anything they do relies on their constructors alone.
      new AccessObjectObserver(context, this.handler);
      context = this.application.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(context, "application.applicationContext");
      new UserAtSiteObserver(context, this.handler);
   }

   public static final Settings access$getSettings$p(SubscriptionHandler handler) {
      return handler.settings;
   }

   /**
    * Only the destination observer gets the settings directly. Subscriptions read the callback
    * context once when they start, so later updates do not move existing ones.
    */
   public final void updateSettings(Settings settings) {
      Intrinsics.checkNotNullParameter(settings, "settings");
      this.settings = settings;
      this.destinationObserver.applySettings(settings);
   }

   public final Function0<KotlinUnit> subscribeToStatusChanges(Callback1<? super OperationResult, KotlinUnit> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      // Each status subscription takes its flow and then asks for the current value to be
      // published. subscribeToDestinations does not republish.
      Flow<OperationResult> subscription = this.statusObserver.getBleStatusFlow().asFlow();
      this.statusObserver.publishBleStatus();
      GlobalScope scope = GlobalScope.INSTANCE;
      Settings currentSettings = this.settings;
      CallbackContext context = null;
      if(currentSettings != null) {
         context = currentSettings.getCallbackContext();
      }

      // Falls back to the default context when no settings were given or the settings carry no
      // callback context.
      if(context == null) {
         context = CallbackContexts.defaultContext();
      }

      Coroutines.launch$default(scope, context, null, new SubscribeCoroutine(subscription, callback, null), 2, null);
      return new CancelJobAction(subscription);
   }

   public final Function0<KotlinUnit> subscribeToSiteStatus(Callback1<? super Status, KotlinUnit> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      Flow<Status> subscription = this.statusObserver.getSdkStatusFlow().asFlow();
      this.statusObserver.publishSdkStatus();
      GlobalScope scope = GlobalScope.INSTANCE;
      Settings currentSettings = this.settings;
      CallbackContext context = null;
      if(currentSettings != null) {
         context = currentSettings.getCallbackContext();
      }

      if(context == null) {
         context = CallbackContexts.defaultContext();
      }

      Coroutines.launch$default(scope, context, null, new SubscribeCoroutine(subscription, callback, null), 2, null);
      return new CancelJobAction(subscription);
   }

   public final Function0<KotlinUnit> subscribeToDestinations(Callback1<? super Destinations, KotlinUnit> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      Flow<Destinations> subscription = this.destinationObserver.getEvents().asFlow();
      GlobalScope scope = GlobalScope.INSTANCE;
      Settings currentSettings = this.settings;
      CallbackContext context;
      if(currentSettings != null) {
         context = currentSettings.getCallbackContext();
      } else {
         context = null;
      }

      if(context == null) {
         context = CallbackContexts.defaultContext();
      }

      Coroutines.launch$default(scope, context, null, new SubscribeCoroutine(subscription, callback, null), 2, null);
      return new CancelJobAction(subscription);
   }
}
