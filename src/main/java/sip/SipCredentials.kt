package sip

import org.json.JSONObject

/**
 * The user's SIP login, from the cloud's SIP settings of a server (keys "sip" and "password").
 */
class SipCredentials(val sipUri: String, val password: String) {
    companion object {
        /**
         * The "sip" address becomes a "sip:" URI when it lacks the scheme.
         */
        fun fromJson(json: JSONObject): SipCredentials {
            val address = json.optString("sip", "")
            val uri = if (address.startsWith("sip:")) address else "sip:$address"
            return SipCredentials(uri, json.optString("password", ""))
        }
    }
}
