/*
 * Process-wide logger that sends every message to the Android log and, for debug, error and info,
 * also keeps a copy as an SdkLog in an in-memory channel. Copies are kept only once setSettings
 * has been called with settings whose isLogs is true. Verbose messages go to the Android log only.
 */
package notifications;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.channels.ChannelsKt;

import android.util.Log;

import app.access.SdkLog;
import app.access.Settings;

import kotlin.jvm.internal.Intrinsics;

public final class Logger {
   public static final Logger instance = new Logger();
   /**
    * Holds at most 100 entries; when full, the oldest is dropped, so the 101st message evicts the
    * first and sending never waits.
    */
   private static final Channel<SdkLog> buffer = ChannelKt.Channel(100, BufferOverflow.DROP_OLDEST, null);
   public static Settings settings;

   private Logger() {
   }

   private final void record(String tag, String msg) {
      // Before setSettings has run nothing is buffered, even though the Android log still receives
      // the message.
      if(settings != null) {
         // Reading the static field once into a local keeps the check and the use on the same
         // Settings object.
         Settings current = settings;
         if(current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
         }

         if(current.isLogs()) {
            ChannelsKt.trySendBlocking(buffer, new SdkLog(tag, msg));
         }
      }

   }

   public final void debug(String tag, String msg) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      Intrinsics.checkNotNullParameter(msg, "msg");
      Log.d(tag, msg);
      this.record(tag, msg);
   }

   public final void error(String tag, String msg) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      Intrinsics.checkNotNullParameter(msg, "msg");
      Log.e(tag, msg);
      this.record(tag, msg);
   }

   public final void info(String tag, String msg) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      Intrinsics.checkNotNullParameter(msg, "msg");
      Log.i(tag, msg);
      this.record(tag, msg);
   }

   public final void setSettings(Settings settings) {
      Intrinsics.checkNotNullParameter(settings, "settings");
      Logger.settings = settings;
   }

   public final void verbose(String tag, String msg) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      Intrinsics.checkNotNullParameter(msg, "msg");
      // Unlike the other levels, verbose output is never buffered, whatever the settings say.
      Log.v(tag, msg);
   }
}
