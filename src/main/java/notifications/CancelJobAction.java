package notifications;

import kotlinx.coroutines.channels.ReceiveChannel;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

/**
 * Cancel handle returned to subscribers. Invoking it cancels the given channel without a cause.
 */
public final class CancelJobAction extends Lambda implements Function0 {
   final ReceiveChannel channel;

   public CancelJobAction(ReceiveChannel channel) {
      super(0);
      this.channel = channel;
   }

   public final void cancel() {
      this.channel.cancel(null);
   }

   @Override
   public Object invoke() {
      this.cancel();
      return Unit.INSTANCE;
   }
}
