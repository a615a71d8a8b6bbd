package sdk;

import callbacks.a_2;
import collections.k_2;

/**
 * Wraps the callback as a Runnable so it can be posted to a Handler.
 */
final class CallbackRunner implements Runnable {
    private final a_2 callback;

    CallbackRunner(a_2 callback) {
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        k_2.d(this.callback.b(), "invoke(...)");
    }
}
