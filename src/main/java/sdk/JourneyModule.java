package sdk;

import app.access.JourneyPublisher;
import app.access.Location;
import app.access.SdkResult;
import cd.b0_2;
import callbacks.l_2;

/**
 * SdkFacade passes each journey request to every module of this type.
 */
public interface JourneyModule extends ServiceModule {
    void planJourney(Location start, Location destination, String transportationMode, l_2<? super SdkResult<JourneyPublisher>, b0_2> callback);
}
