package notifications;

import kotlinx.coroutines.channels.ReceiveChannel;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

/**
 * Cancel handle returned to subscribers. Invoking it cancels the given flow without a cause.
 */
public final class CancelJobAction extends Lambda implements Function0 {
   final ReceiveChannel job;

   public CancelJobAction(ReceiveChannel job) {
      super(0);
      this.job = job;
   }

   public final void cancel() {
      this.job.cancel(null);
   }

   @Override
   public Object invoke() {
      this.cancel();
      return Unit.INSTANCE;
   }
}
