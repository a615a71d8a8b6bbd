package com.brilanex.mobile.myport.util.sip

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.model.CallEntity
import app.sip2.SipClient
import callhistory.CallHistoryStoreImpl
import com.brilanex.mobile.myport.model.DataEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.AppLog

/**
 * This service stops an ongoing SIP call in its onTaskRemoved() callback,
 * which is called when the user removes the application from the recent apps.
 */
class StopSipService : Service() {

    private var saveJob: Job? = null

    companion object {
        private val TAG: String = StopSipService::class.java.simpleName
    }

    /**
     * Binding is not supported; the service only reacts to its task being removed.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onTaskRemoved(intent: Intent?) {
        stopSipCall()
        // The service exists only for this callback, so it stops right after handling it.
        stopSelf()
    }

    override fun onDestroy() {
        // Cancels a history save that is still running when the service is destroyed.
        saveJob?.cancel()
    }

    /**
     * This method terminate the SIP call, and it is called when task removed.
     */
    private fun stopSipCall() {

        AppLog.log(TAG, "::stopSipCall before killing the application")

        SipClient.getInstance()?.let {
            // History is saved only when neither the speaker nor mute is on.
            if (!it.isSpeakerOn && !it.isMuted)
                saveCallHistory(it.getCallRecord())

            // A site id equal to the no-site marker means the call was never set up, so nothing is
            // terminated. A null callData does not match the marker and takes the stop path.
            val message = if (it.callData?.mSiteId == DataEntity.c_entityNoSiteId) {
                "::stopSipCall can't stop sip, call is not initialized!"
            }
            else {
                // Ends the call before shutting down the SIP stack.
                it.terminateCall()
                it.stopSip()
                "::stopSipCall sip call was stopped"
            }
            AppLog.log(TAG, message)
        }
    }

    /**
     * This method is responsible to save the call history.(i.e. Declined call).
     */
    private fun saveCallHistory(mCallRecord: CallEntity) {

        // The job is kept so onDestroy can cancel it.
        saveJob = GlobalScope.launch {
            CallHistoryStoreImpl().saveCallHistoryEvent(CallEntity.CallType.Declined, mCallRecord)
        }
    }
}
