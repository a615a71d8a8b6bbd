package app.access;

import android.os.Parcelable;

import cd.b0_2;
import callbacks.a_2;
import callbacks.l_2;

/**
 * Represents the journey.
 *
 * Can be observed in order to get updates from the SDK about the journey.
 */
public interface JourneyPublisher extends Parcelable {

    /**
     * Subscribe to receive journey information updates.
     *
     * @param callback Function called as soon as there is a new information
     * @return a function to call unsubscribing from this observation
     */
    a_2<b0_2> observe(l_2<? super JourneyInformation, b0_2> callback);
}
