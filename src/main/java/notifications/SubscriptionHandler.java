/*
 * Lets callers subscribe to SDK status, BLE status, destinations, access objects and user-at-site
 * events through callbacks. The constructor starts a dedicated HandlerThread and builds all four
 * observers on its handler with the application context. Each subscribe method opens a channel
 * from an observer, launches a SubscribeCoroutine in GlobalScope that reads the channel and calls
 * the callback, and returns a CancelJobAction that cancels that channel. The callback context
 * comes from the settings given to updateSettings, falling back to the main dispatcher when there
 * are no settings or they give no context.
 */
package notifications;

import kotlinx.coroutines.channels.ReceiveChannel;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.access.AccessObjects;
import app.access.Destinations;
import app.access.OperationResult;
import app.access.Settings;
import app.access.Status;
import app.access.UserAtSite;

import com.brilanex.mobile.sdk.api.notifications.AccessObjectObserver;
import com.brilanex.mobile.sdk.api.notifications.DestinationObserver;
import com.brilanex.mobile.sdk.api.notifications.StatusObserver;
import com.brilanex.mobile.sdk.api.notifications.UserAtSiteObserver;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class SubscriptionHandler {
   private final Application application;
   private final AccessObjectObserver accessObjectObserver;
   private final DestinationObserver destinationObserver;
   private final Handler handler;
   private Settings settings;
   private final StatusObserver statusObserver;
   private final String tag;
   /**
    * Its looper backs the one handler shared by all four observers, so their work runs off the
    * main thread.
    */
   private final HandlerThread thread;
   private final UserAtSiteObserver userAtSiteObserver;

   public SubscriptionHandler(Application application) {
      super();
      Intrinsics.checkNotNullParameter(application, "application");
      this.application = application;
      this.tag = "SubscriptionHandler";
      HandlerThread handlerThread = new HandlerThread("SubscriptionHandler");
      this.thread = handlerThread;
      // The thread must be started first, because HandlerThread.getLooper returns null for a
      // thread that is not alive.
      handlerThread.start();
      Looper looper = this.thread.getLooper();
      this.handler = new Handler(looper);
      // The application context is passed rather than the Application itself, and each observer
      // gets its own non-null-checked copy.
      Context context = this.application.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(context, "application.applicationContext");
      this.destinationObserver = new DestinationObserver(context, this.handler);
      context = this.application.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(context, "application.applicationContext");
      this.statusObserver = new StatusObserver(context, this.handler);
      context = this.application.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(context, "application.applicationContext");
      this.accessObjectObserver = new AccessObjectObserver(context, this.handler);
      context = this.application.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(context, "application.applicationContext");
      this.userAtSiteObserver = new UserAtSiteObserver(context, this.handler);
   }

   public static final Settings access$getSettings$p(SubscriptionHandler handler) {
      // Returns null until updateSettings has been called.
      return handler.settings;
   }

   public final void updateSettings(Settings settings) {
      Intrinsics.checkNotNullParameter(settings, "settings");
      this.settings = settings;
      // Only the destination observer receives the settings; subscriptions already launched keep
      // the context chosen at launch.
      this.destinationObserver.applySettings(settings);
   }

   public final Function0<Unit> subscribeToStatusChanges(Function1<? super OperationResult, Unit> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      ReceiveChannel<OperationResult> subscription = this.statusObserver.getBleStatusFlow().openSubscription();
      // Publishing right after the subscription opens lets the new subscriber receive the current
      // BLE status instead of waiting for the next change.
      this.statusObserver.publishBleStatus();
      GlobalScope scope = GlobalScope.INSTANCE;
      Settings currentSettings = this.settings;
      CoroutineContext context = null;
      if(currentSettings != null) {
         context = currentSettings.getCallbackContext();
      }

      // With no settings yet, or settings without a callback context, callbacks run on the main
      // dispatcher.
      if(context == null) {
         context = Dispatchers.getMain();
      }

      // The coroutine is tied to no lifecycle; the caller's only handle is the returned action,
      // which cancels the channel the coroutine reads.
      BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, new SubscribeCoroutine(subscription, callback));
      return new CancelJobAction(subscription);
   }

   public final Function0<Unit> subscribeToSiteStatus(Function1<? super Status, Unit> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      ReceiveChannel<Status> subscription = this.statusObserver.getSdkStatusFlow().openSubscription();
      // As for BLE status, the current SDK status is republished so this subscriber gets it at
      // once.
      this.statusObserver.publishSdkStatus();
      GlobalScope scope = GlobalScope.INSTANCE;
      Settings currentSettings = this.settings;
      CoroutineContext context = null;
      if(currentSettings != null) {
         context = currentSettings.getCallbackContext();
      }

      if(context == null) {
         context = Dispatchers.getMain();
      }

      BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, new SubscribeCoroutine(subscription, callback));
      return new CancelJobAction(subscription);
   }

   public final Function0<Unit> subscribeToDestinations(Function1<? super Destinations, Unit> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      // Nothing is republished here, so a destinations subscriber hears only events sent after
      // this point.
      ReceiveChannel<Destinations> subscription = this.destinationObserver.getEvents().openSubscription();
      GlobalScope scope = GlobalScope.INSTANCE;
      Settings currentSettings = this.settings;
      CoroutineContext context;
      if(currentSettings != null) {
         context = currentSettings.getCallbackContext();
      } else {
         context = null;
      }

      if(context == null) {
         context = Dispatchers.getMain();
      }

      BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, new SubscribeCoroutine(subscription, callback));
      return new CancelJobAction(subscription);
   }

   public final Function0<Unit> subscribeToAccessObjects(Function1<? super AccessObjects, Unit> callback) {
      // Access-object events take the shared launch path with no republish of a current value.
      return launchSubscription(this.accessObjectObserver.getEvents().openSubscription(), callback);
   }

   public final Function0<Unit> subscribeToUserAtSite(Function1<? super UserAtSite, Unit> callback) {
      // User-at-site events likewise get no republish, only later updates.
      return launchSubscription(this.userAtSiteObserver.getUserAtSiteFlow().openSubscription(), callback);
   }

   // As the subscriptions above: the settings' callback context, else the main one.
   private <T> Function0<Unit> launchSubscription(ReceiveChannel<T> subscription, Function1<? super T, Unit> callback) {
      // For example, with settings null the context is null and the launch below falls back to
      // Dispatchers.getMain().
      CoroutineContext context = this.settings != null ? this.settings.getCallbackContext() : null;
      BuildersKt.launch(GlobalScope.INSTANCE, context != null ? context : Dispatchers.getMain(), CoroutineStart.DEFAULT, new SubscribeCoroutine(subscription, callback));
      return new CancelJobAction(subscription);
   }
}
