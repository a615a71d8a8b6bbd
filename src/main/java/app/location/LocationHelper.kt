package app.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.app.AlertDialog
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.brilanex.mobile.myport.Application
import com.brilanex.mobile.myport.R
import pub.devrel.easypermissions.EasyPermissions

class LocationHelper : LocationRequester {
    private val locationRequest: LocationRequest

    init {
        locationRequest = LocationRequest.create().apply {
            setInterval(10000)                                 /* Sets the desired interval for active location updates. This interval is inexact. You may not receive updates at all if no location sources are available, or you may receive them slower than requested. You may also receive updates faster than requested if other applications are requesting location at a faster interval.*/
            setFastestInterval(5000)                           /* Explicitly set the fastest interval for location updates, in milliseconds. This controls the fastest rate at which your application will receive location updates, which might be faster than setInterval(long) in some situations (for example, if other applications are triggering location updates or if the network is providing location at a faster rate).*/
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY) /* Uses GPS. BALANCED_POWER_ACCURACY --> Uses WiFi Access Points, cell ID, etc. */
        }
    }

    companion object {
        private val TAG = LocationHelper::class.java.simpleName
    }

    /**
     * Gets a LocationRequest instance of the LocationHelper it belongs to.
     *
     * @return location request.
     */
    fun getLocationRequest() = locationRequest

    /**
     * Gets the boolean value indicating if the user has granted the app the necessary location permission.
     *
     * @return true if permission is granted.
     */
    fun hasFinePermission() =
        EasyPermissions.hasPermissions(
            Application.getAppContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        )

    /**
     * Gets the boolean value indicating if location is enabled on the device.
     *
     * @param context
     * @return true if location is enabled, false otherwise.
     */
    override fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /**
     * Requests the necessary fine location permission.
     *
     * @param activity
     */
    fun requestFinePermission(activity: Activity?) {
        val permissionString = Application.getAppContext().getString(R.string.home_enable_location_permission)
        // A null activity throws NullPointerException here; EasyPermissions hands 12012 back to
        // the permission result callback.
        EasyPermissions.requestPermissions(activity!!, permissionString, 12012 /* Unique request Code */, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Shows a dialog telling the user that the location permission has been denied.
     */
    private fun showDeniedDialog() {
        val builder = AlertDialog.Builder(Application.getInstance().currentActivity)

        builder.setMessage(R.string.home_denied_location_permission)
        builder.setNegativeButton(R.string.cancel, null)
        // The settings button leaves the app for its system app-details page.
        builder.setPositiveButton(R.string.settings) { dialogInterface, _ -> openAppSettings(dialogInterface, 0) }
        builder.show()
    }

    /**
     * Shows the app settings if user wants to change permissions manually.
     *
     * @param dialogInterface
     * @param i
     */
    private fun openAppSettings(dialogInterface: DialogInterface, @Suppress("UNUSED_PARAMETER") i: Int) {
        Application.getInstance().currentActivity.startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.brilanex.mobile.myport")
            )
        )
    }

    /**
     * Shows the permission denied dialog on the current app activity depending on the fine location permission state.
     */
    fun showDeniedDialogIfGranted() {
        if (EasyPermissions.permissionPermanentlyDenied(
                Application.getInstance().currentActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            )) {
            showDeniedDialog()
        }
    }

    /**
     * Checks the current location services setting against the ones necessary for a location request.
     */
    override fun checkLocationSettings(
        resultLauncher: ActivityResultLauncher<IntentSenderRequest>, context: Context, locationRequest: LocationRequest,
        onSuccess: ((LocationSettingsResponse) -> Unit)?, onFailure: ((Exception) -> Unit)?
    ) {
        val settingsClient = LocationServices.getSettingsClient(context)
        // Checks the request passed in, which need not be this helper's own locationRequest.
        val task = settingsClient.checkLocationSettings(LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build())
        task.addOnSuccessListener { location_settings ->
            notifySuccess(onSuccess, location_settings)
        }.addOnFailureListener { e ->
            notifyFailure(onFailure, e, resultLauncher)
        }
    }

    /**
     * A null callback means the caller ignores the result.
     */
    private fun notifySuccess(onSuccess: ((LocationSettingsResponse) -> Unit)?, location_settings: LocationSettingsResponse) {
        onSuccess?.invoke(location_settings)
    }

    private fun notifyFailure(onFailure: ((Exception) -> Unit)?, e: Exception, resultLauncher: ActivityResultLauncher<IntentSenderRequest>) {
        // The caller is told of the failure before any resolution dialog is launched, so it must
        // not assume the failure is final.
        onFailure?.invoke(e)
        // Only a ResolvableApiException leads to a system dialog; any other exception is just
        // reported.
        e.resolveResolution(resultLauncher)
    }

    /**
     * Resolves resolution if necessary.
     *
     * @param resultLauncher
     */
    private fun Exception.resolveResolution(resultLauncher: ActivityResultLauncher<IntentSenderRequest>) {
        if (this is ResolvableApiException) {
            try {
                // A SendIntentException is logged and dropped; onFailure has already run, so the
                // caller gets no second notice.
                resultLauncher.launch(IntentSenderRequest.Builder(resolution).build())
            } catch (exception: IntentSender.SendIntentException) {
                Log.w(TAG, exception)
            }
        }
    }
}
