package elevator;

import app.channels.s_2;

import cd.b0_2;

import collections.l_2;

public final class CancelAction extends l_2 implements nd.a_2 {

    final s_2 job;

    public CancelAction(s_2 flow) {
        super(0);
        job = flow;
    }

    public final void cancelJob() {
        // Cancels the held job; b() calls this before returning b0_2.a.
        s_2.a_2.a(this.job, null, 1, null);
    }

    @Override
    public Object b() {
        cancelJob();
        return b0_2.a;
    }
}
