/*
 * Runs sign-in against a selectable region server as a chain of JSON requests. Each sign-in or PIN
 * tap posts to the login endpoint on a worker thread. The reply's "stage" decides what happens
 * next: the typed email, password or PIN are written into its callbacks and posted back, the PIN
 * layout is shown, or a session key is traded for an access token. The last reply, kept in
 * pendingResponse, picks the visible layout and lets the next tap continue the flow. A
 * synchronized request counter blocks overlapping logins and toggles button progress.
 */
package com.brilanex.mobile.myport.presentation.authorization.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import app.analytics.AnalyticsTracker
import app.analytics.Feature
import com.brilanex.mobile.myport.Application
import com.brilanex.mobile.myport.R
import com.brilanex.mobile.myport.model.ServerEntity
import com.brilanex.mobile.myport.model.datahandler.DataHandler
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity
import com.brilanex.mobile.myport.presentation.core.dialog.SingleSelectDialog
import com.brilanex.mobile.myport.presentation.main.more.about.privacyPolicy.PrivacyPolicyActivity
import com.brilanex.mobile.myport.presentation.publicMyPORT.PublicMainActivity
import myport.endpoints.ApiEndpoints
import ui.binding.LoginBinding
import java.net.URL
import popup.IntListener
import logging.AppLog as Logger
import app.cloud.RestClient
import network.NetworkSession
import app.cloud.ResponseCode
import app.cloud.LoginUrlsKt
import org.json.JSONObject
import app.prefs.AppPreferences
import app.decor.TypefaceSpan
import ui.UiUtils
import app.extensions.DataEntityKt
import app.extensions.TextViewKt
import app.extensions.TextViewListenerKt
import app.extensions.ViewIdListener
import app.extensions.hide
import app.extensions.hideKeyboard
import app.extensions.show
import app.servers.ServerListViewModel

class LoginActivity : BaseActivity(), IntListener {

    /**
     * Supplies the server list, the region names for the dialog, the selected server and index,
     * and receives the access token after login.
     */
    private val viewModel: ServerListViewModel by viewModels()
    private val binding: LoginBinding by lazy(LazyThreadSafetyMode.NONE) {
        LoginBinding.inflate(layoutInflater)
    }

    /**
     * Base URL from which the login, authorize, password reset and redirect URLs are all derived;
     * replaced whenever a server is applied.
     */
    private var mLoginUrl = ApiEndpoints.loginUrl
    /**
     * Last reply from the login endpoint while a flow is in progress; null means the next sign-in
     * starts a new request with no body, and its "stage" field decides whether the PIN layout
     * shows.
     */
    private var pendingResponse: JSONObject? = null
    /**
     * Number of requests in flight; changed only inside the synchronized start and stop methods,
     * but read without the lock by startLogin, which refuses to begin while it is above zero.
     */
    @Volatile
    private var communicationCount = 0

    /**
     * The index refers to viewModel.servers, whose order matches the names list, and an index
     * outside the list is ignored. Clearing pendingResponse makes the next sign-in start a new
     * flow against the chosen server instead of continuing a reply from the previous one.
     */
    override fun onValue(index: Int) {
        val server = viewModel.servers.getOrNull(index) ?: return
        applyServer(server)
        setRegionSubtitle(DataEntityKt.getRegionName(server, this))
        viewModel.selectedServer = server
        pendingResponse = null
    }

    override fun onBackPressed() {
        // With a stored cloud token the screen just closes; without one the activity is kept and
        // the whole task is moved to the background instead of returning to what lies beneath.
        if (DataHandler.getInstance().hasCloudToken()) {
            finish()
        } else {
            moveTaskToBack(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        Application.getInstance().removeLocalNotification(5001)

        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG)

        hideUnsupportedViews()
        bindClickListeners()
        setupTextWatchers()
        setupEditorActions()
        observeServerSelection()

        // Starts on the credentials layout with no pending reply; the guest flag is reset here and
        // set again only when the guest button is used.
        resetStage()
        AppPreferences.getInstance(this)
            .setBoolean("WAS_CONTINUE_AS_GUEST_SHOWN", false)
    }

    private fun observeServerSelection() {
        // Each server emitted by the view model sets the subtitle and login URL; the names list is
        // filled only on the first emission, since loadServerNames skips a list that is already
        // filled.
        viewModel.serverData.observe(this) { server ->
            setRegionSubtitle(DataEntityKt.getRegionName(server, this))
            applyServer(server)
            loadServerNames()
        }
    }

    private fun applyServer(server: ServerEntity) {
        AnalyticsTracker.trackFeatureProperty(Feature.PROFILE, Feature.EventProperty.SELECTED_REGION, server.getName())
        mLoginUrl = server.getLogin()
    }

    private fun setupTextWatchers() {
        // One watcher is shared by both inputs, so an edit in either field clears the error state
        // of both and hides the error text.
        val clearErrorWatcher = ViewIdListener { clearErrors() }
        TextViewListenerKt.setOnTextChangedId(binding.emailInput.getEditText(), clearErrorWatcher)
        TextViewListenerKt.setOnTextChangedId(binding.passwordInput.getEditText(), clearErrorWatcher)
    }

    private fun clearErrors() {
        binding.emailInput.setError(null)
        binding.passwordInput.setError(null)
        binding.loginErrorText.setVisibility(View.GONE)
        // The password end icon is shown only while the password field holds text.
        val hasPassword = binding.passwordInput.getEditText().getText().toString().length > 0
        binding.passwordInput.setEndIconVisible(hasPassword)
    }

    private fun setupEditorActions() {
        // The keyboard's Done key clicks the same button as a tap would, only while the sign-in
        // button is enabled; returning true consumes the action.
        binding.passwordInput.getEditText().setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && binding.loginSignInButton.isEnabled()) {
                binding.loginSignInButton.performClick()
                true
            } else {
                false
            }
        }
        binding.pinCodeInput.getEditText().setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && binding.loginSignInButton.isEnabled()) {
                binding.pinConfirmButton.performClick()
                true
            } else {
                false
            }
        }
        // Forces a Done action on the PIN keyboard so the listener above can receive
        // IME_ACTION_DONE.
        binding.pinCodeInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE)
    }

    private fun hideUnsupportedViews() {
        if (UiUtils.shouldHideSignInOptions(this)) {
            binding.orLayout.setVisibility(View.GONE)
            binding.guestLoginButton.setVisibility(View.GONE)
        }
    }

    private fun bindClickListeners() {
        binding.loginSignInButton.setOnClickListener(loginClickListener)
        binding.forgotPasswordText.setOnClickListener(forgotPasswordClickListener)
        binding.signUpText.setOnClickListener { view -> onSignUpClick(view) }
        binding.privacyPolicy.privacyPolicyButton.setOnClickListener(privacyPolicyClickListener)
        binding.guestLoginButton.setOnClickListener(guestClickListener)
        binding.loginToolbar.setOnSubtitleClickListener(regionClickListener)
        // The PIN confirm button shares the sign-in listener; startLogin decides from
        // pendingResponse whether to continue the current flow.
        binding.pinConfirmButton.setOnClickListener(loginClickListener)
        binding.pinCodeResendCodeText.setOnClickListener(resendPinClickListener)
        // The PIN toolbar's start icon drops the pending reply, which brings back the credentials
        // layout.
        binding.pinCodeToolbar.setOnStartIconClickListener(retryClickListener)
    }

    private fun loadServerNames() {
        // Names are added once, in server order, so dialog index i maps to viewModel.servers[i].
        if (viewModel.serverNames.isEmpty()) {
            for (server in viewModel.servers) {
                viewModel.serverNames.add(DataEntityKt.getRegionName(server, this))
            }
        }
    }

    private fun resetStage() {
        // Clearing the reply first makes isPincodeStage false, so the refresh shows the
        // credentials layout and empties the PIN field.
        pendingResponse = null
        refreshStageView()
    }

    // Switches between the credentials stage and the PIN code stage
    private fun refreshStageView() {
        // Posted to the UI thread because it is also reached from worker threads through
        // processCallback and stopCommunication. Leaving the PIN stage empties the PIN field,
        // which fillCallbacks would otherwise read in a later flow.
        runOnUiThread {
            if (isPincodeStage()) {
                binding.pinCodeLayout.show()
                binding.loginLayout.hide()
            } else {
                binding.pinCodeLayout.hide()
                binding.loginLayout.show()
                TextViewKt.clearText(binding.pinCodeInput.getEditText())
            }
        }
    }

    private fun isPincodeStage(): Boolean {
        return try {
            // A null reply or a missing stage gives an empty string, which is not the PIN stage;
            // any exception also counts as not in that stage.
            val stage = pendingResponse?.optString("stage", "") ?: ""
            "AuthenticationPincode" == stage
        } catch (e: Exception) {
            false
        }
    }

    val regionClickListener = View.OnClickListener { view -> showRegionDialog(view) }

    val forgotPasswordClickListener = View.OnClickListener { view -> onForgotPasswordClick(view) }

    val guestClickListener = View.OnClickListener { view -> onGuestClick(view) }

    val privacyPolicyClickListener = View.OnClickListener { view -> onPrivacyPolicyClick(view) }

    val resendPinClickListener = View.OnClickListener { view -> onResendPinClick(view) }

    val retryClickListener = View.OnClickListener { view -> onRetryClick(view) }

    val loginClickListener = View.OnClickListener { view -> onLoginClick(view) }

    private val closeClickListener = View.OnClickListener { view -> onCloseClick(view) }

    private fun showRegionDialog(view: View) {
        SingleSelectDialog.show(
            supportFragmentManager,
            getString(R.string.login_your_region_capital),
            viewModel.serverNames.toTypedArray(),
            viewModel.selectedIndex)
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onLoginClick(view: View?) {
        view?.let { hideKeyboard(it) }
        startLogin()
    }

    private fun onForgotPasswordClick(view: View) {
        AnalyticsTracker.trackFeature(Feature.PROFILE, "Forgot password")
        // The reset page is derived from the current region's base URL and opened by whichever app
        // handles ACTION_VIEW.
        val uri = LoginUrlsKt.passwordResetUri(mLoginUrl)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    private fun onSignUpClick(view: View) {
        SignUpNoteActivity.start(this)
    }

    private fun onGuestClick(view: View) {
        AnalyticsTracker.trackFeature(Feature.PROFILE, "Continue as a guest")
        // The guest flag is stored before the public main screen opens, and this screen then
        // closes.
        AppPreferences.getInstance(this)
            .setBoolean("WAS_CONTINUE_AS_GUEST_SHOWN", true)
        PublicMainActivity.launcher.start(this)
        finish()
    }

    private fun onResendPinClick(view: View) {
        AnalyticsTracker.trackFeature(Feature.PROFILE, "Resend PIN")
        // Dropping the pending reply makes startLogin send a first request with no body, so the
        // flow restarts from its first step; the layout then follows the stage of each new reply.
        pendingResponse = null
        hideKeyboard(view)
        startLogin()
    }

    private fun onRetryClick(view: View?) {
        view?.let { hideKeyboard(it) }
        resetStage()
    }

    private fun startLogin() {
        // Taps are ignored while any request is running, so a quick double tap cannot start two
        // flows.
        if (communicationCount > 0) {
            return
        }
        if (pendingResponse != null) {
            fillCallbacks()
        } else {
            startLoginThread(null)
        }
    }

    // Puts the entered credentials into the inputs of the server's callbacks and sends them back
    private fun fillCallbacks() {
        val jsonPayload = pendingResponse
        if (jsonPayload == null) {
            handleError(getString(R.string.signin_unexpected_error))
            return
        }
        try {
            // Each callback with both a type and an input object gets its "value" set from the
            // matching field; other types, and callbacks lacking either part, are sent back
            // unchanged.
            val callbacksArr = jsonPayload.optJSONArray("callbacks")
            if (callbacksArr == null) {
                handleError(getString(R.string.signin_unexpected_error))
                return
            }
            val cbCount = callbacksArr.length()
            for (i in 0..<cbCount) {
                val callback = callbacksArr.getJSONObject(i)
                val type = callback.optString("type", "")
                val input = callback.optJSONObject("input")
                if (type.isEmpty() || input == null) {
                    continue
                }
                if ("EmailCallback" == type) {
                    input.put("value", binding.emailInput.getString())
                } else if ("PasswordCallback" == type) {
                    input.put("value", binding.passwordInput.getString())
                } else if ("PincodeCallback" == type) {
                    input.put("value", binding.pinCodeInput.getString())
                }
            }
            // The reply itself is posted back, because the inputs were edited in place inside
            // pendingResponse.
            startLoginThread(pendingResponse)
        } catch (ignored: Exception) {
        }
    }

    private fun startLoginThread(payload: JSONObject?) {
        // Each request gets its own thread, and both callback methods run on it, so any view work
        // further down has to be posted to the UI thread.
        Thread {
            runLoginRequest(payload, object : LoginCallback {
                override fun onErrorCallback(code: Int, message: String) {
                    handleError(message, code)
                }

                override fun onSuccCallback(code: Int, response: Any?) {
                    processCallback(response, code)
                }
            })
        }.start()
    }

    @Synchronized
    private fun startCommunication() {
        // Progress appears only when the count goes from 0 to 1, on whichever button matches the
        // current stage.
        communicationCount++
        Logger.log(TAG, "LoginActivity::onStartCommunication $communicationCount")
        if (communicationCount == 1) {
            runOnUiThread {
                if (isPincodeStage()) {
                    binding.pinConfirmButton.showProgress()
                } else {
                    binding.loginSignInButton.showProgress()
                }
            }
        }
    }

    @Synchronized
    private fun stopCommunication() {
        // Returning at zero keeps an extra stop from driving the count negative.
        if (communicationCount == 0) {
            return
        }
        communicationCount--
        Logger.log(TAG, "LoginActivity::onStopCommunication $communicationCount")
        // When the last request ends, progress is removed and the layout is refreshed to match
        // pendingResponse.
        if (communicationCount == 0) {
            runOnUiThread {
                if (isPincodeStage()) {
                    binding.pinConfirmButton.hideProgress()
                } else {
                    binding.loginSignInButton.hideProgress()
                }
                refreshStageView()
            }
        }
    }

    private fun processCallback(response: Any?, statusCode: Int) {
        if (ResponseCode.OK.code != statusCode) {
            handleStatusCode(statusCode)
            return
        }
        if (response is JSONObject) {
            // An "AuthenticationPincode" reply is stored and only the PIN layout is shown, waiting
            // for the user; an "Authentication" reply is answered at once from the email and
            // password already typed, with no further tap. A "Logedin" reply must carry a
            // non-empty sessionKey.
            val stage = response.optString("stage", "")
            if ("Logedin" == stage) {
                Logger.log(TAG, "LoginActivity::processCallback Logedin")
                val sessionKey = response.optString("sessionKey", "")
                if (sessionKey.isEmpty()) {
                    handleError(getString(R.string.signin_unexpected_error))
                    return
                }
                requestToken(sessionKey)
            } else if ("Authentication" == stage) {
                pendingResponse = response
                fillCallbacks()
            } else if ("AuthenticationPincode" == stage) {
                pendingResponse = response
                refreshStageView()
            } else {
                handleError(getString(R.string.signin_unexpected_error))
            }
            return
        }
        // A null body or one that is not a JSON object, such as an empty OK reply, ends in the
        // unexpected-error message.
        handleError(getString(R.string.signin_unexpected_error))
    }

    // Exchanges the session key for an access token
    private fun requestToken(sessionKey: String) {
        // Runs on the worker thread that delivered the Logedin reply, after that request's count
        // has already dropped; this start shows progress again, and the finally block releases it.
        startCommunication()
        try {
            // The redirect URL is percent-encoded with Uri.encode because it is appended after the
            // fixed request parameters.
            val loginUrl = LoginUrlsKt.authorizeUrl(mLoginUrl) +
                LoginUrlsKt.authRequestParams() +
                Uri.encode(LoginUrlsKt.blankUrl(mLoginUrl))
            val verifyUrl = URL(loginUrl)
            Logger.log(TAG, "LoginActivity::requestToken : $verifyUrl")
            val conn = RestClient.createSecureConnection(verifyUrl)
            conn.setRequestMethod("GET")
            // The session key from the Logedin reply is sent as the sessionid cookie, and no other
            // credential is attached.
            conn.setRequestProperty("Cookie", "sessionid=$sessionKey")

            val tokenStatusCode = conn.getResponseCode()
            if (tokenStatusCode == ResponseCode.OK.code) {
                val response = RestClient.readResponse(conn, false)
                val json = JSONObject(response)
                // A body without "status" defaults to 400 and so counts as failure; for example
                // 200 passes and 401 fails.
                val status = json.optInt("status", 400)
                if (status < 400) {
                    val token = json.optString("access_token")
                    // An empty token is only logged; no error text is shown and the screen stays
                    // once progress clears.
                    if (token.isNotEmpty()) {
                        DataHandler.getInstance().setCloudToken(token, binding.emailInput.getString())
                        viewModel.saveToken(token)
                        Logger.log(TAG, "LoginActivity::requestToken access_token stored")
                        // The token is stored on the worker thread; starting the network session
                        // and the next screen, and closing this one, happen on the UI thread.
                        runOnUiThread {
                            NetworkSession.start(Application.getAppContext())
                            ActivityInfo.start(applicationContext)
                            finish()
                        }
                    } else {
                        Logger.log(TAG, "LoginActivity::requestToken access_token was not found")
                    }
                } else {
                    Logger.log(TAG, "LoginActivity::requestToken failed with status: $status")
                    handleError(getString(R.string.signin_unexpected_error))
                }
            } else {
                val errorData = RestClient.readResponse(conn, true)
                Logger.log(TAG, "LoginActivity::requestToken error statusCode=$tokenStatusCode, $errorData")
                handleError(resolveErrorMessage(this, tokenStatusCode, errorData))
            }
        } catch (e: Exception) {
            handleError(e.localizedMessage ?: getString(R.string.signin_unexpected_error))
        } finally {
            stopCommunication()
        }
    }

    private fun runLoginRequest(payload: JSONObject?, callback: LoginCallback) {
        startCommunication()
        // Records whether this call still owes a stopCommunication, so the catch releases the
        // counter only when the normal path has not; an exception thrown by a callback after the
        // count dropped does not decrement it twice.
        var counted = true
        try {
            val signInUrl = LoginUrlsKt.loginUrl(mLoginUrl)
            val conn = RestClient.createSecureConnection(URL(signInUrl))
            conn.requestMethod = "POST"

            // Only a continued step has a body: the JSON is sent as UTF-8 with a fixed length
            // equal to its byte count, and the connection is closed if writing fails before the
            // exception reaches the outer catch.
            payload?.let { requestBody ->
                conn.doOutput = true
                val content = requestBody.toString().toByteArray(Charsets.UTF_8)
                conn.setFixedLengthStreamingMode(content.size)
                try {
                    conn.getOutputStream().use { os -> os.write(content) }
                } catch (e: Exception) {
                    conn.disconnect()
                    throw e
                }
            }

            // The count drops once the response is read, before it is handled.
            val statusCode = conn.getResponseCode()
            // Integer division groups statuses by hundreds: 401/100 and 404/100 are both 4, so
            // every 4xx takes the error branch, while 200 or 500 read the normal body and go on to
            // processCallback.
            if (4 == statusCode / 100) {
                val errorData = RestClient.readResponse(conn, true)
                var detail = ""
                try {
                    // The server's "message" becomes the shown text when the body is JSON and has
                    // one; otherwise detail stays empty and resolveErrorMessage falls back to the
                    // generic text.
                    detail = JSONObject(errorData).optString("message")
                } catch (ignored: Exception) {
                }
                counted = false
                stopCommunication()
                callback.onErrorCallback(statusCode, resolveErrorMessage(this, statusCode, detail))
            } else {
                val response = RestClient.readResponse(conn, false)
                counted = false
                stopCommunication()
                // A body that fails to parse, or any exception while handling it, is reported as
                // an error with the generic text; an empty body reaches processCallback as null.
                if (response != "") {
                    try {
                        callback.onSuccCallback(statusCode, JSONObject(response))
                    } catch (ignored: Exception) {
                        callback.onErrorCallback(statusCode, resolveErrorMessage(this, statusCode, ""))
                    }
                } else {
                    callback.onSuccCallback(statusCode, null)
                }
            }
        } catch (e: Exception) {
            // A failure before a status arrives, such as a connection error, is reported with code
            // -1 and the generic message.
            if (counted) stopCommunication()
            callback.onErrorCallback(-1, resolveErrorMessage(this, -1, ""))
        }
    }

    private fun handleError(error: String, status: Int = 0) {
        var errorMessage = error
        // In the PIN stage each error marks the PIN field and keeps pendingResponse so the code
        // can be entered again. Otherwise the flow is dropped so the next sign-in starts over, and
        // a 401 replaces the message with the password error text.
        if (isPincodeStage()) {
            showWrongPin()
        } else {
            pendingResponse = null
            if (status == HTTP_UNAUTHORIZED) {
                errorMessage = getString(R.string.login_password_error)
            }
            showError(errorMessage)
        }
    }

    private fun showError(error: String) {
        runOnUiThread {
            binding.emailInput.showErrorState()
            binding.passwordInput.showErrorState()
            binding.loginErrorText.setText(error)
            binding.loginErrorText.setVisibility(View.VISIBLE)
        }
    }

    private fun setRegionSubtitle(subtitle: String) {
        // Only the label, from index 0 to its length, gets the secondary colour, size and
        // typeface; with a 7-character label, characters 0 to 6 are styled while the space and
        // region name keep the toolbar's default style.
        val secondaryTextColor = ContextCompat.getColor(this, R.color.textSecondary)
        val subtitleLabel = getString(R.string.login_your_region)
        val subtitleText = "$subtitleLabel $subtitle"
        val typeface = UiUtils.getTypeface(this)

        val spanText = SpannableString(subtitleText)
        spanText.setSpan(
            ForegroundColorSpan(secondaryTextColor),
            0,
            subtitleLabel.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spanText.setSpan(
            AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.login_region_text_size)),
            0,
            subtitleLabel.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spanText.setSpan(
            TypefaceSpan(typeface),
            0,
            subtitleLabel.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        binding.loginToolbar.setSubtitle(spanText)
    }

    private fun handleStatusCode(statusCode: Int) {
        // A 404 while the PIN layout shows counts as a wrong code; any other non-OK status becomes
        // the generic error, which handleError still routes to the PIN field when in the PIN
        // stage.
        if (404 == statusCode && isPincodeStage()) {
            AnalyticsTracker.trackFeature(Feature.PROFILE, "Wrong PIN")
            showWrongPin()
        } else {
            handleError(getString(R.string.signin_unexpected_error))
        }
    }

    private fun showWrongPin() {
        runOnUiThread {
            binding.pinCodeInput.setError(getString(R.string.verification_code_wrong_code))
        }
    }

    private fun onPrivacyPolicyClick(view: View) {
        AnalyticsTracker.trackFeature(Feature.PROFILE, "Read Privacy Policy")
        startActivity(Intent(this, PrivacyPolicyActivity::class.java))
    }

    /**
     * Results of one login request, both called on its worker thread; code is the HTTP status, or
     * -1 when none was received.
     */
    interface LoginCallback {
        fun onErrorCallback(code: Int, message: String)
        fun onSuccCallback(code: Int, response: Any?)
    }

    companion object {
        private val TAG = LoginActivity::class.java.simpleName
        private const val HTTP_UNAUTHORIZED = 401

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK removes the
            // task's other activities, leaving this screen alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }

        private fun resolveErrorMessage(
            context: Context,
            httpStatus: Int,
            telegram: String?
        ): String {
            // Any non-null text wins: an empty one becomes the unexpected-error string and other
            // text is returned as given. Only a null text checks the status, where
            // ResponseCode.Failed maps to the sign-in failed string. For example, status 401 with
            // detail "" yields the unexpected-error text, which handleError then swaps for the
            // password error outside the PIN stage.
            if (telegram != null) {
                return if (telegram.isEmpty()) {
                    context.getString(R.string.signin_unexpected_error)
                } else {
                    telegram
                }
            }
            return if (ResponseCode.Failed.code == httpStatus) {
                context.getString(R.string.signin_failed)
            } else {
                context.getString(R.string.signin_unexpected_error)
            }
        }
    }
}
