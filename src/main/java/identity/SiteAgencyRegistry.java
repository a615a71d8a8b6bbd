/*
 * Maps site ids to SiteAgency objects and turns each agency's identity-change callback into a
 * notification posted on a Handler. init stores the Handler and registers the given agencies.
 * getSiteAgency returns the registered agency or, on a miss, creates and registers one.
 * Registration appends a callback to the agency's entries that posts NotifyIdentityChanged, which
 * then calls every listener in getListeners. Until init has set the Handler, identity changes
 * produce no notification.
 */
package identity;

import android.os.Handler;

import app.access.SiteAgency;

import kotlin.Unit;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stores all SiteAgency items in the app.
 */
public final class SiteAgencyRegistry {
    public static final SiteAgencyRegistry INSTANCE = new SiteAgencyRegistry();

    private static Handler handler;
    private static final Set<Function0<Unit>> listeners = new LinkedHashSet<>();
    /**
     * Keyed by site id. A later agency with the same id replaces the earlier one in the map, but
     * the earlier agency keeps its callback.
     */
    private static final Map<Short, SiteAgency> agenciesBySiteId = new LinkedHashMap<>();

    private SiteAgencyRegistry() {
    }

    public static final void scheduleNotify(SiteAgencyRegistry siteAgencyRegistry) {
        siteAgencyRegistry.postNotification();
    }

    private final void register(final SiteAgency siteAgency) {
        Map<Short, SiteAgency> map = agenciesBySiteId;
        map.put(siteAgency.getSiteId(), siteAgency);
        // Function reference to identityChanged, invoked when the agency's identity changes.
        final class IdentityChangedReference extends FunctionReferenceImpl implements Function0 {
            IdentityChangedReference(SiteAgencyRegistry registry) {
                // Binds the reference to this registry as its receiver, with arity 0.
                super(0, registry, SiteAgencyRegistry.class, "identityChanged", "identityChanged()V", 0);
            }

            @Override
            public Object invoke() {
                notifyListener();
                return Unit.INSTANCE;
            }

            public final void notifyListener() {
                SiteAgencyRegistry.scheduleNotify((SiteAgencyRegistry) receiver);
            }
        }
        siteAgency.getEntries().add(new IdentityChangedReference(this));
    }

    private final void postNotification() {
        // With no Handler from init, the change is dropped rather than queued.
        if (handler != null) {
            Handler handler2 = handler;
            if (handler2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("handler");
            }
            handler2.post(NotifyIdentityChanged.INSTANCE);
        }
    }

    /**
     * Returns the backing set itself; listeners are added and removed through it.
     */
    public final Set<Function0<Unit>> getListeners() {
        return listeners;
    }

    public final void init(Handler handler2, Set<SiteAgency> siteAgencies) {
        Intrinsics.checkNotNullParameter(handler2, "handler");
        Intrinsics.checkNotNullParameter(siteAgencies, "siteAgencies");
        handler = handler2;
        for (SiteAgency siteAgency : siteAgencies) {
            INSTANCE.register(siteAgency);
        }
    }

    public final SiteAgency getSiteAgency(short s) {
        SiteAgency siteAgency = agenciesBySiteId.get(s);
        if (siteAgency != null) {
            return siteAgency;
        }
        // An unknown id gets a new agency built with the Kotlin default for its second constructor
        // parameter. It is registered so later lookups return the same object.
        SiteAgency siteAgency2 = new SiteAgency(s, null, 2, null);
        INSTANCE.register(siteAgency2);
        return siteAgency2;
    }
}
