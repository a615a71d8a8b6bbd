package app.access;

import android.os.Parcelable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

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
    Function0<Unit> observe(Function1<? super JourneyInformation, Unit> callback);
}
