/*
 * A ServiceModule that can also plan a journey between two locations for a transportation mode,
 * reporting the outcome through the callback.
 */
package sdk;

import app.access.JourneyPublisher;
import app.access.Location;
import app.access.SdkResult;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface JourneyModule extends ServiceModule {
    void planJourney(Location start, Location destination, String transportationMode, Function1<? super SdkResult<JourneyPublisher>, Unit> callback);
}
