/*
 * Holds the selectable servers and the selected one, loaded once on creation by a cloud request
 * started on a plain background thread. The response callback filters the returned server array.
 * Only when some servers remain does it replace servers and selectedServer and post the chosen
 * server to serverData observers; postValue allows that from a non-main thread. loadPhoneNumber
 * separately fetches user info with a bearer token on the IO dispatcher and stores the phone
 * number in DataHandler.
 */
package app.servers

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cloud.ApiResponse
import app.cloud.RestClient
import app.cloud.ResponseCode
import app.cloud.CloudApi
import app.cloud.LoginUrlsKt.userInfoUrl
import com.brilanex.mobile.myport.model.ServerEntity
import com.brilanex.mobile.myport.model.datahandler.DataHandler
import myport.endpoints.ApiEndpoints
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLog
import org.json.JSONObject
import java.net.URL

class ServerListViewModel : ViewModel() {
    companion object {
        private val TAG = ServerListViewModel::class.java.simpleName
    }

    var selectedServer: ServerEntity? = null
    private val mutableServerData = MutableLiveData<ServerEntity>()
    val serverData: LiveData<ServerEntity> = mutableServerData
    var servers: List<ServerEntity> = emptyList()
    val serverNames: MutableList<String> = ArrayList()

    /**
     * Position of selectedServer in servers, found with equals, falling back to 0 when it is null
     * or not in the list.
     */
    val selectedIndex: Int
        get() {
            val index = servers.indexOf(selectedServer)
            return if (index == -1) 0 else index
        }

    init {
        startLoading()
    }

    private fun startLoading() {
        // The request runs on its own thread rather than in viewModelScope, so clearing the
        // ViewModel does not cancel it.
        Thread { requestServers() }.start()
    }

    private fun requestServers() {
        CloudApi.fetchDefaultServers { response: Any?, success: Boolean ->
            handleServerResponse(response, success)
        }
    }

    private fun handleServerResponse(response: Any?, success: Boolean) {
        // When asJsonObject yields null, the handler returns and the previous state is kept.
        val data = ApiResponse.asJsonObject(success, response) ?: return

        try {
            val servers = data.getJSONArray("servers")
            // The selection comes from a separate "server" field, not from the filtered list, so
            // it may be absent from servers and selectedIndex then gives 0.
            val server = ServerEntity(data.optJSONObject("server"))
            val entities = ArrayList<ServerEntity>()

            for (i in 0 until servers.length()) {
                val json = servers.getJSONObject(i)
                val entity = ServerEntity(json)

                // keep only valid servers that are not test servers
                if (entity.isValid && !entity.test()) {
                    entities.add(entity)
                }
            }

            // The list and selection change only when at least one server passes the filter; with
            // none, the earlier state stays and nothing is posted.
            if (entities.size > 0) {
                this.servers = entities
                selectedServer = server
                mutableServerData.postValue(server)
            }
        } catch (e: Exception) {
            // A missing "servers" array or a malformed entry aborts the whole update, because
            // nothing is assigned before the loop finishes.
            AppLog.e(TAG, e)
        }
    }

    /**
     * Called once login has stored the new token: loads the user's phone number with it.
     */
    fun saveToken(token: String) {
        loadPhoneNumber(token)
    }

    fun loadPhoneNumber(token: String) {
        // Launched in viewModelScope, so the request is cancelled when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            val url = userInfoUrl(ApiEndpoints.getLoginUrl())
            try {
                val connection = RestClient.createSecureConnection(URL(url))
                connection.requestMethod = "GET"
                connection.setRequestProperty("Authorization", "Bearer $token")

                // Only a response matching ResponseCode.OK updates the phone number; other codes
                // and exceptions leave it unchanged, and a missing "phone" field stores an empty
                // string.
                if (connection.responseCode == ResponseCode.OK.code) {
                    val data = JSONObject(RestClient.readResponse(connection, false))
                    DataHandler.getInstance().phoneNumber =
                        data.optString("phone", "")
                }
            } catch (e: Exception) {
                Log.d(TAG, e.stackTraceToString())
            }
        }
    }
}
