package identity;

import android.os.Handler;

import app.access.SiteAgency;

import cd.b0_2;
import cd.z_2;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import callbacks.a_2;

import collections.j_2;
import collections.k_2;

/**
 * Stores all SiteAgency items in the app.
 */
public final class SiteAgencyRegistry {
    public static final SiteAgencyRegistry INSTANCE = new SiteAgencyRegistry();

    private static Handler handler;
    /**
     * Insertion order is kept, and a listener added twice is stored only once.
     */
    private static final Set<a_2<b0_2>> listeners = new LinkedHashSet<>();
    /**
     * Holds one agency per site id. A later put with the same id replaces the earlier agency.
     */
    private static final Map<z_2, SiteAgency> agenciesBySiteId = new LinkedHashMap<>();

    private SiteAgencyRegistry() {
    }

    /**
     * Identity changes post to the handler rather than calling listeners directly.
     */
    public static final void scheduleNotify(SiteAgencyRegistry siteAgencyRegistry) {
        siteAgencyRegistry.postNotification();
    }

    private final void register(final SiteAgency siteAgency) {
        Map<z_2, SiteAgency> map = agenciesBySiteId;
        // This replaces any agency already stored for the same site id.
        map.put(z_2.d(siteAgency.getSiteId()), siteAgency);
        // Function reference to identityChanged, invoked when the agency's identity changes.
        final class IdentityChangedReference extends j_2 implements a_2 {
            IdentityChangedReference(SiteAgencyRegistry registry) {
                super(0, registry, SiteAgencyRegistry.class, "identityChanged", "identityChanged()V", 0);
            }

            @Override
            public Object b() {
                notifyListener();
                return b0_2.a;
            }

            public final void notifyListener() {
                SiteAgencyRegistry.scheduleNotify((SiteAgencyRegistry) g);
            }
        }
        // Every register call appends another callback, so registering the same agency twice makes
        // it notify twice per change.
        siteAgency.getEntries().add(new IdentityChangedReference(this));
    }

    private final void postNotification() {
        // Before init has set a handler, identity changes are dropped, not queued.
        if (handler != null) {
            Handler handler2 = handler;
            if (handler2 == null) {
                k_2.q("handler");
            }
            // Listeners run later, on the handler's thread, not on the thread that reported the
            // change.
            handler2.post(NotifyIdentityChanged.INSTANCE);
        }
    }

    public final Set<a_2<b0_2>> getListeners() {
        return listeners;
    }

    /**
     * Each call replaces the handler and adds the given agencies on top of the ones already
     * registered.
     */
    public final void init(Handler handler2, Set<SiteAgency> siteAgencies) {
        k_2.e(handler2, "handler");
        k_2.e(siteAgencies, "siteAgencies");
        handler = handler2;
        for (SiteAgency siteAgency : siteAgencies) {
            INSTANCE.register(siteAgency);
        }
    }

    /**
     * Never returns null. An unknown id creates and registers a new agency, so the map grows by
     * one entry for each new id.
     */
    public final SiteAgency getSiteAgency(short s) {
        SiteAgency siteAgency = agenciesBySiteId.get(z_2.d(s));
        if (siteAgency != null) {
            return siteAgency;
        }
        SiteAgency siteAgency2 = new SiteAgency(s, null, 2, null);
        INSTANCE.register(siteAgency2);
        return siteAgency2;
    }
}
