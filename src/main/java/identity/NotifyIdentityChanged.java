/*
 * Runnable posted to the registry's Handler; it invokes every registered identity listener, in set
 * insertion order, on that Handler's thread.
 */
package identity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

final class NotifyIdentityChanged implements Runnable {
    public static final NotifyIdentityChanged INSTANCE = new NotifyIdentityChanged();

    NotifyIdentityChanged() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        for (Function0<Unit> function0 : SiteAgencyRegistry.INSTANCE.getListeners()) {
            function0.invoke();
        }
    }
}
