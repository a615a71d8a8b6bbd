package callhistory

import app.model.CallEntity
import app.notification.AppNotifications
import com.brilanex.mobile.myport.model.DataEntity
import com.brilanex.mobile.myport.model.datahandler.DataHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Call history kept by DataHandler, one list per site, newest first.
 */
class CallHistoryStoreImpl : CallHistoryStore {
    companion object {
        /** Saves run one at a time, in the order they were asked for. */
        private val saveLock = Mutex()
    }

    private val dataHandler: DataHandler
        get() = DataHandler.getInstance()

    /** The calls of the selected site. */
    override suspend fun getCallHistory(): List<CallEntity> = withContext(Dispatchers.IO) {
        dataHandler.getObjectsForKeyDefaultSite(DataHandler.DATA_TYPE_CALL_HISTORY).filterIsInstance<CallEntity>()
    }

    override suspend fun replaceCallHistory(list: List<CallEntity>) = withContext(Dispatchers.IO) {
        dataHandler.setObjectsForKey(DataHandler.DATA_TYPE_CALL_HISTORY, ArrayList(list), dataHandler.selectedSite)
    }

    override suspend fun clearCallHistory() = withContext(Dispatchers.IO) {
        dataHandler.clearAllCallsHistory()
    }

    /**
     * Stores the call with the given type. A call already stored (same date and caller) is
     * replaced; otherwise it is added, unless [imageUpdate] says this save only brings the image of
     * a stored call. A null call stores nothing.
     */
    override suspend fun saveCallHistoryEvent(callType: CallEntity.CallType, callEntity: CallEntity?, imageUpdate: Boolean) {
        if (callEntity == null) {
            return
        }
        saveLock.withLock {
            withContext(Dispatchers.IO) {
                callEntity.setType(callType)
                @Suppress("UNCHECKED_CAST")
                val calls = dataHandler.getObjectsForKey(DataHandler.DATA_TYPE_CALL_HISTORY, callEntity.siteId) as ArrayList<DataEntity>
                val index = calls.indexOfFirst { it is CallEntity && it.date == callEntity.date && it.from == callEntity.from }
                if (index < 0) {
                    if (!imageUpdate) {
                        dataHandler.addCallHistoryEntry(callEntity)
                    }
                } else {
                    calls[index] = callEntity
                    dataHandler.setObjectsForKey(DataHandler.DATA_TYPE_CALL_HISTORY, calls, callEntity.siteId)
                    if (callType == CallEntity.CallType.Missed) {
                        dataHandler.hasMissedCalls(true)
                    }
                    AppNotifications.sendEvent(AppNotifications.callHistoryChangedEvent, callEntity)
                }
            }
        }
    }

    /** Saves without the image-only flag. */
    suspend fun saveCallHistoryEvent(callType: CallEntity.CallType, callEntity: CallEntity?) =
        saveCallHistoryEvent(callType, callEntity, false)
}
