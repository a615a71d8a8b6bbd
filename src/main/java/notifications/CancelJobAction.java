package notifications;

import app.channels.Flow;

import callbacks.Function0;

import cd.KotlinUnit;

import collections.Lambda;

/**
 * Cancel handle returned to subscribers. Invoking it cancels the given flow without a cause.
 */
public final class CancelJobAction extends Lambda implements Function0 {
   final Flow job;

   public CancelJobAction(Flow job) {
      super(0);
      this.job = job;
   }

   public final void cancel() {
      Flow.Companion.cancel$default(this.job, null, 1, null);
   }

   @Override
   public Object invoke() {
      this.cancel();
      return KotlinUnit.INSTANCE;
   }
}
