/*
 * Runs one SDK session in Distant mode against a simulated lift reader and checks that five kinds
 * of subscriber each receive what the session publishes. All the listeners append to one shared
 * list. The test starts the SDK, brings the reader into range, and waits until the lift's access
 * object, a non-empty destinations value and a user-at-site have arrived. It then asserts on the
 * latest value of each type. It also checks that the status and ready values appeared at some
 * point.
 */
package sdk;

import static org.junit.Assert.assertTrue;

import com.brilanex.mobile.myport.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import app.access.AccessObjects;
import app.access.Destinations;
import app.access.DistanceLimit;
import app.access.InteractionMode;
import app.access.OperationResult;
import app.access.Settings;
import app.access.Status;
import app.access.UserAtSite;
import app.storage.BleCache;
import device.SdkReader;
import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlinx.coroutines.Dispatchers;

/** An SDK caller's subscribers get the status, BLE status, destinations, access objects and user-at-site that a session publishes. */
@RunWith(RobolectricTestRunner.class)
public class SdkObserversTest {
    @Test
    public void eachSubscriberGetsWhatTheSessionPublishes() throws Exception {
        // The launched driver supplies the application given to the BLE cache and the waitUntil
        // polling used below.
        AppDriver app = AppDriver.launch();
        SdkFacade sdk = new SdkFacade(RuntimeEnvironment.getApplication());
        // The list is synchronized because listeners may be called on SDK threads while the test
        // thread reads it.
        List<Object> got = Collections.synchronizedList(new ArrayList<>());
        sdk.subscribeEventListener(status -> add(got, status));
        sdk.subscribeDataListener(ble -> add(got, ble));
        sdk.subscribeStateListener(destinations -> add(got, destinations));
        sdk.subscribeAccessObjectListener(objects -> add(got, objects));
        sdk.subscribeUserAtSiteListener(user -> add(got, user));
        sdk.initialize(new Settings(new BleCache(app.app), SetsKt.setOf(InteractionMode.Distant), false, false, "en",
                new LinkedHashSet<>(), null, new DistanceLimit(-75, -35), Dispatchers.getMain()), null);
        sdk.start(null);
        // The asserted access object carries siteId=7 and deviceId=903, matching the 7 and 903
        // passed here.
        SdkReader lift = new SdkReader("C0:FF:EE:00:09:03", 7, 903, 10, 0, 9, 3);
        lift.destinations.add(new Object[]{0, 10, "Lobby"});
        lift.destinations.add(new Object[]{4, 14, "Sky Bar"});
        lift.comeInRange();
        // Waits for the lift's own data, not just any emission: the access object must name device
        // 903 and the destinations must hold at least one transition.
        app.waitUntil("the lift's object, floors and site", () -> String.valueOf(last(got, AccessObjects.class)).contains("deviceId=903")
                && last(got, Destinations.class) != null && !((Destinations) last(got, Destinations.class)).getTransitions().isEmpty()
                && last(got, UserAtSite.class) != null);

        // These are checked with contains, not last, because later values of the same types may
        // follow them in the list.
        assertTrue(got.contains(Status.Ok.INSTANCE));
        assertTrue(got.contains(OperationResult.Ready.INSTANCE));
        assertTrue(((Destinations) last(got, Destinations.class)).getTransitions().toString().contains("name=Sky Bar"));
        assertTrue(last(got, AccessObjects.class).toString().contains("AccessObject(siteId=7, deviceId=903, type=Lift"));
        assertTrue(last(got, UserAtSite.class).toString().startsWith("UserAtSite(atSite=true"));
    }

    /**
     * Each listener is a Kotlin function returning Unit, so this helper must return Unit.INSTANCE
     * for the lambdas above to fit.
     */
    private static Unit add(List<Object> got, Object value) {
        got.add(value);
        return Unit.INSTANCE;
    }

    /**
     * Scans from the end so the most recent value of the type wins, and returns null if there is
     * none. It holds the list's lock because iterating over a synchronizedList is not guarded by
     * the list itself.
     */
    private static Object last(List<Object> got, Class<?> type) {
        synchronized (got) {
            for (int i = got.size() - 1; i >= 0; i--) if (type.isInstance(got.get(i))) return got.get(i);
        }
        return null;
    }
}
