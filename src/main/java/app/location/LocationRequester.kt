package app.location

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsResponse

/**
 * Checks that location is on and, where the settings don't satisfy a request, lets the system ask
 * the user to turn it on (through the given launcher).
 */
interface LocationRequester {
    fun isLocationEnabled(context: Context): Boolean

    fun checkLocationSettings(
        resultLauncher: ActivityResultLauncher<IntentSenderRequest>, context: Context, locationRequest: LocationRequest,
        onSuccess: ((LocationSettingsResponse) -> Unit)? = null, onFailure: ((Exception) -> Unit)? = null
    )

    /**
     * Asks the system to turn location services on for the request, from an activity.
     */
    fun requestLocation(
        resultLauncher: ActivityResultLauncher<IntentSenderRequest>, activity: Activity, locationRequest: LocationRequest,
        onSuccess: ((LocationSettingsResponse) -> Unit)? = null, onFailure: ((Exception) -> Unit)? = null
    ) = checkLocationSettings(resultLauncher, activity, locationRequest, onSuccess, onFailure)
}
