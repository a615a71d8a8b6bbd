/*
 * Sends feedback in two ways. sendFeedback collects an optional log file and an optional
 * screenshot as content URIs and opens a chooser for an email that carries them. sendLogToServer
 * encodes the app's log entries and posts them through CloudApi on an IO coroutine. Both use the
 * context and root view given to the constructor. If a requested attachment can't be produced,
 * sendFeedback returns before any intent is started.
 */
package feedback.model

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.cloud.CloudApi
import app.screenshot.ScreenshotHelper
import com.brilanex.mobile.myport.R
import encoding.LogEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.AppLog
import logging.LogEntry
import ui.UiUtils
import kotlinx.coroutines.Dispatchers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FeedbackBottomFragment(private val context: Context, private val rootView: View) {

    private fun showEmailNotConfiguredDialog() {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle(R.string.app_name)
        dialog.setMessage(R.string.feedback_email_not_configure)
        dialog.setPositiveButton(R.string.ok) { dialogInterface, _ -> dialogInterface.dismiss() }
        dialog.show()
    }

    /**
     * The result is a SEND_MULTIPLE intent with the recipient, the attachments, a subject of the
     * app name plus the scenario, and a body text. isLog picks the report body; otherwise the
     * feedback help text is used.
     */
    private fun buildEmailIntent(
        attachments: ArrayList<Uri>,
        mailIntent: Intent,
        scenario: String,
        isLog: Boolean
    ): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)

        shareIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getResourceString(R.string.app_email)))
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments)
        shareIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            "${getResourceString(R.string.app_name)} - $scenario"
        )
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            getResourceString(if (isLog) R.string.report_email_body else R.string.nav_drawer_give_feedback_help)
        )
        // With the selector set, the intent resolves only to apps that handle the mailto SENDTO
        // intent, while the SEND_MULTIPLE intent still carries the attachments.
        shareIntent.selector = mailIntent
        return shareIntent
    }

    /**
     * Writes UiUtils.getLogs() into LOGS_FILE and shares that file through FileProvider. The
     * authority is the package name plus ".provider", which must match a provider declared for the
     * app. Any exception gives null.
     */
    private fun createLogFileUri(): Uri? {
        val content: String = UiUtils.getLogs()
        var outputStream: FileOutputStream? = null
        try {
            // MODE_PRIVATE replaces the file's content on each call, so only the latest logs are
            // attached.
            outputStream = context.openFileOutput(LOGS_FILE, Context.MODE_PRIVATE)
            if (outputStream != null) {
                outputStream.write(
                    content.toByteArray(),
                    0,
                    content.toByteArray().size
                )
                outputStream.flush()
                outputStream.close()
            }
            val filelocation = File(context.filesDir, LOGS_FILE)
            return FileProvider.getUriForFile(
                context,
                "${context.applicationContext.packageName}.provider",
                filelocation
            )
        } catch (e: Exception) {
            AppLog.error(TAG, e)
            return null
        } finally {
            try {
                outputStream?.close()
            } catch (e: IOException) {
                AppLog.error(TAG, e)
            }
        }
    }

    private fun getResourceString(stringId: Int): String =
        context.getString(stringId)

    /**
     * The callback only logs whether the upload succeeded. Nothing is retried and the caller is
     * not told.
     */
    private fun submitFeedback(description: String, scenario: String) {
        CloudApi.reportIssue(
            description,
            scenario
        ) { _, isSuccess: Boolean ->
            AppLog.info(
                TAG,
                if (isSuccess) "Issue was sent to server" else "Issue wasn't sent to server"
            )
        }
    }

    fun sendFeedback(errorType: String, logs: Boolean, screenshot: Boolean) {
        val attachments = ArrayList<Uri>()
        if (logs) {
            val fileUri = createLogFileUri()
            // The method returns without any message to the user.
            if (fileUri == null) {
                return
            } else {
                attachments.add(fileUri)
            }
        }

        if (screenshot) {
            val filePath = ScreenshotHelper.instance.takeScreenshot(rootView)

            if (filePath == null) {
                return
            } else {
                attachments.add(filePath)
            }
        }

        val emailIntent = Intent(Intent.ACTION_SENDTO)
        // The mailto data makes this intent match email handlers. It is used only as the selector.
        emailIntent.data = Uri.parse("mailto:")
        val shareIntent = buildEmailIntent(attachments, emailIntent, errorType, logs)
        try {
            context.startActivity(
                Intent.createChooser(
                    shareIntent,
                    getResourceString(R.string.send_email)
                )
            )
        } catch (ex: ActivityNotFoundException) {
            // Reached when no activity can handle the chooser intent.
            showEmailNotConfiguredDialog()
            AppLog.info(TAG, "No email app installed!")
        }
    }

    fun sendLogToServer(errorType: String) {
        // A new scope is made on each call and is not tied to any lifecycle, so the upload can
        // outlive the screen.
        val scope = CoroutineScope(Dispatchers.IO)
        val logsEntries: List<LogEntry>? =
            AppLog.getLogs(true)
        // A null or empty entry list gives an empty array, so an empty description is still
        // submitted.
        val logs: ByteArray? =
            if (logsEntries != null && logsEntries.isNotEmpty()) LogEncoder.encode(logsEntries) else ByteArray(0)
        // The encoded bytes are read as UTF-8 text for the description.
        val content = logs?.let { String(it, Charsets.UTF_8) }
        scope.launch {
            if (content != null) {
                submitFeedback(content, errorType)
            }
        }
    }
}

/**
 * Tag for every AppLog call in this file.
 */
private const val TAG = "FeedbackBottomFragment"

private const val LOGS_FILE = "logs.log"
