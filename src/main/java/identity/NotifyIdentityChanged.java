package identity;

import cd.b0_2;

import callbacks.a_2;

final class NotifyIdentityChanged implements Runnable {
    public static final NotifyIdentityChanged INSTANCE = new NotifyIdentityChanged();

    NotifyIdentityChanged() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This iterates the live listener set, so adding or removing a listener during the loop
        // makes the iterator throw ConcurrentModificationException.
        for (a_2<b0_2> function0 : SiteAgencyRegistry.INSTANCE.getListeners()) {
            function0.b();
        }
    }
}
