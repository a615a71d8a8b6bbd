package elevator;

import kotlinx.coroutines.channels.ReceiveChannel;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

public final class CancelAction extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {

    final ReceiveChannel job;

    public CancelAction(ReceiveChannel flow) {
        super(0);
        job = flow;
    }

    public final void cancelJob() {
        // Cancels the held job; invoke() calls this before returning Unit.INSTANCE.
        this.job.cancel(null);
    }

    @Override
    public Unit invoke() {
        cancelJob();
        return Unit.INSTANCE;
    }
}
