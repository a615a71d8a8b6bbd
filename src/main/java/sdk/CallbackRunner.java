/*
 * Wraps a Kotlin Function0 as a Runnable so SdkFacade can post it to an Android Handler. run
 * invokes the function and checks that its result is non-null.
 */
package sdk;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class CallbackRunner implements Runnable {
    private final Function0 callback;

    CallbackRunner(Function0 callback) {
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Intrinsics.checkNotNullExpressionValue(this.callback.invoke(), "invoke(...)");
    }
}
