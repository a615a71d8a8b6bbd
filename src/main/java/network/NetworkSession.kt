package network

import android.content.Context
import app.cloud.DataSyncManager
import com.brilanex.mobile.myport.Application

/**
 * The signed-in session, started once a login has stored its cloud token.
 */
object NetworkSession {

    /**
     * Registers the app's session receivers (once per process: logged in/out, no sites, site changed) and fetches
     * the user's data; the info screen waits for that sync to finish.
     */
    @JvmStatic
    fun start(context: Context) {
        Application.getInstance().startApplication()
        DataSyncManager.refreshData(context)
    }
}
