package helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.cloud.DataSyncManager
import myport.endpoints.ApiEndpoints

/**
 * Profile actions: reload the user's data from the cloud, and open the account page of the
 * login server in the browser, where the profile is kept.
 */
object SwipeRefreshHelper {

    @JvmStatic
    fun refresh(activity: Activity) {
        DataSyncManager.refreshData(activity)
    }

    @JvmStatic
    fun helpPage(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ApiEndpoints.getLoginUrl()))
        context.startActivity(intent)
    }
}
