/*
 * Makes sure the BouncyCastle security provider is registered with the JCA once per process, and
 * records whether its class can be found at all. The static block runs ensureProvider when the
 * class loads, so referencing the class is enough to attempt registration.
 */
package app.util2;

import java.security.Provider;
import java.security.Security;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BouncyCastleLoader {
    private static final AtomicBoolean loaded;
    public static final boolean available;

    static {
        BouncyCastleLoader bouncyCastleLoader = new BouncyCastleLoader();
        loaded = new AtomicBoolean(false);
        available = ProviderLookup.isPresent("org.bouncycastle.jce.provider.BouncyCastleProvider");
        ensureProvider();
    }

    private BouncyCastleLoader() {
    }

    public static void ensureProvider() {
        if (loaded.get()) {
            return;
        }

        // If a MessageException arises, loaded stays false and the next call tries again.
        try {
            Class<?> provider = ProviderLookup.forName("org.bouncycastle.jce.provider.BouncyCastleProvider");
            boolean exists = false;

            // Scanning the installed providers avoids adding a second instance when one was
            // already registered elsewhere.
            for (Provider item : Security.getProviders()) {
                if (provider.isInstance(item)) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                Security.addProvider((Provider) ProviderLookup.newInstance(provider));
            }

            loaded.set(true);
        } catch (MessageException ignored) {

        }
    }

}
