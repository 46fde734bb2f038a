/*
 * Collects a user's issue report and sends it through the injected repository, with chosen
 * attachments, generated log files and device and account details. The screen adds and removes
 * attachment URIs, can set flags for a flagged log, and observes attachment items as Resource
 * states. reportIssue drives the send: it may append log URIs to the shared attachments list, has
 * the repository prepare them, builds a JSON block of device and account data, and sends it all,
 * reporting progress and outcome as Resource values on a LiveData.
 */
package com.solvidor.timetocall.settings.reportissue

import android.app.Application
import android.net.Uri
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import common.AppInfo
import common.RecordingSettings
import app.chat.Resource
import com.google.gson.JsonObject
import com.solvidor.api.account.IAccountData
import com.solvidor.api.account.SIPData
import com.solvidor.timetocall.Pref
import com.solvidor.timetocall.ReportSettings
import com.solvidor.timetocall.qa.LogRepository
import logging.Logger
import app.logging.Logger2
import account.AccountManager
import kotlinx.coroutines.a1_2
import javax.inject.Inject

open class ReportIssueViewModel @Inject constructor(application: Application,
                                               private val reportIssueRepository: VoicemailGreetingSettings,
                                               private val accountManager: AccountManager,
                                               private val logRepository: LogRepository)
    : AndroidViewModel(application) {

    /**
     * Shared by the add and remove methods and by reportIssue; holds user-picked URIs followed by
     * any log URIs appended by addLogAttachments.
     */
    private val attachments = mutableListOf<Uri>()
    /**
     * Stays null until setAttachmentFlags is called, and while null no flagged log file is
     * requested.
     */
    private var attachmentFlags : BooleanArray? = null
    /** The log URIs last put into attachments by addLogAttachments. */
    private val logAttachments = mutableListOf<Uri>()

    // Adds the log files to the attachments
    private fun addLogAttachments() {
        // The log URIs of an earlier attempt are removed first, so a retried report sends each once.
        attachments.removeAll(logAttachments)
        logAttachments.clear()
        // Log URIs are appended after this index, so the subList below copies only them; with two
        // user URIs and two log files, firstLog is 2 and indices 2 and 3 are recorded.
        val firstLog = attachments.size
        // Runs before the getters so the files they return are ready.
        logRepository.prepareLogs()
        logRepository.getLogFile()?.let { logFile ->
            attachments.add(Uri.fromFile(logFile))
        }
        logRepository.getReportLogFile()?.let { logFile ->
            attachments.add(Uri.fromFile(logFile))
        }
        // Flags take effect only if setAttachmentFlags ran before reportIssue.
        attachmentFlags?.let { flags ->
            logRepository.getFlaggedLogFile(flags)?.let { flaggedLogFile->
                attachments.add(Uri.fromFile(flaggedLogFile))
            }
        }
        logAttachments.addAll(attachments.subList(firstLog, attachments.size))
    }

    /**
     * Builds a flat JSON object of strings, numbers and booleans about app, device, account and
     * mute state, passed to sendReport.
     */
    private fun buildReportInfo(accountData: IAccountData): JsonObject {
        val resultInfo = JsonObject()
        resultInfo.addProperty("App version",
            "${AppInfo.instance().getVersionName()} - ${AppInfo.instance().getBuildNumber()}")
        resultInfo.addProperty("Build Type", "release")
        resultInfo.addProperty("Branch Name", "")
        resultInfo.addProperty("Device", "${Build.MANUFACTURER} - ${Build.BRAND} - ${Build.MODEL}")
        resultInfo.addProperty("Android Release", Build.VERSION.RELEASE)
        resultInfo.addProperty("Android SDK", Build.VERSION.SDK_INT)
        resultInfo.addProperty("AccountId", accountData.accountId)
        resultInfo.addProperty("UserId", accountData.userId)
        resultInfo.addProperty("username", accountData.username)
        resultInfo.addProperty("Email", accountData.email)
        resultInfo.addProperty("DefaultExtension", accountData.defaultExtension)
        resultInfo.addProperty("Extension External Id", accountData.extensionExternalId)
        resultInfo.addProperty("Device Id", accountData.deviceId)
        resultInfo.addProperty("Bus Device Id", accountData.busDeviceId)
        val sipData: SIPData? = accountData.sipData
        // Null when the account has no SIP data; Gson's addProperty then stores JSON null rather
        // than dropping the key.
        val sipUserId = sipData?.sipUserId
        resultInfo.addProperty("SIP User Id", sipUserId)
        resultInfo.addProperty("Muted: This Device", Pref.instance().isMuted)
        resultInfo.addProperty("Muted: All Devices", accountData.isMuted)
        val notificationServerHost = RecordingSettings.sessionRecordingUrl()
        // The key is left out entirely when the URL is null or empty.
        if (!notificationServerHost.isNullOrEmpty()) {
            resultInfo.addProperty("Session Recording URL", notificationServerHost)
        }
        return resultInfo
    }

    open fun addAttachment(attachmentUri: Uri?) {
        if (attachmentUri == null) {
            Logger2.instance().warning(Logger.LogCategory.ACTIVITIES,
                "ReportIssueViewModel:addAttachment(): received null attachmentUri")
            return
        }
        // Duplicates are not checked, so a URI added twice is sent twice.
        attachments.add(attachmentUri)
    }

    open fun observeAttachments() : LiveData<Resource<List<ReportIssueItem>>> {
        // Maps the repository's item list to a Resource: null gives error, an empty list gives
        // loading, anything else gives success; distinctUntilChanged suppresses a state equal to
        // the previous one.
        return reportIssueRepository.observeItems(getApplication<Application>().applicationContext, viewModelScope)
            .map { reportIssueItems ->
                when {
                    reportIssueItems == null -> Resource.error(null, null)
                    reportIssueItems.isEmpty() -> Resource.loading(null, null)
                    else -> Resource.success(reportIssueItems)
                }
            }.distinctUntilChanged()
    }

    open fun removeAttachment(attachmentUri: Uri?) {
        if (attachmentUri == null) {
            Logger2.instance().warning(Logger.LogCategory.ACTIVITIES,
                "ReportIssueViewModel:removeAttachment(): received null attachmentUri")
            return
        }
        // Removes only the first matching URI.
        attachments.remove(attachmentUri)
    }

    /**
     * Emits loading steps, then one final success or error, to observers of the returned LiveData;
     * the block runs on a1_2.b().
     */
    open fun reportIssue(issueType: String, issueDescription: String) = liveData<Resource<Unit>>(
        a1_2.b()) {
        try {
            if(ReportSettings.isLogCollectionEnabled()) {
                emit(Resource.loading(data = null, message = "Generating Report Data"))
                // Log URIs must be in attachments before they are prepared below, or they would
                // not be sent.
                addLogAttachments()
            }

            // With no attachments, null is passed to sendReport instead of a prepared set.
            val preparedAttachments = if(attachments.isNotEmpty())
                reportIssueRepository.prepareAttachments(getApplication<Application>().applicationContext,
                attachments, this) else {
                null
            }

            emit(Resource.loading(data = null, message = "Sending Issue Report"))

            val accountInfo = accountManager.getCurrentAccountInfo()
            if(accountInfo != null) {
                val accountName = accountInfo.formatNumber(IAccountData.eLocaleType.NUMBERS)
                val reportInfo = buildReportInfo(accountInfo)

                reportIssueRepository.sendReport(accountName, accountInfo.email,
                    issueType, issueDescription, reportInfo, preparedAttachments)
            } else {
                // The early return skips the success log and success emission.
                emit(Resource.error(data = null, message = "No current account"))
                return@liveData
            }

            Logger2.instance().info(Logger.LogCategory.ACTIVITIES, "ReportIssueViewModel successfully reported issue")
            emit(Resource.success(data = null))
        } catch (e: Exception) {
            Logger2.instance()
                .error(Logger.LogCategory.ACTIVITIES, "ReportIssueViewModel error while reporting issue with type $issueType", e)
            emit(Resource.error(data = null, message = e.message))
        }
    }

    fun setAttachmentFlags(flags: BooleanArray?) {
        attachmentFlags = flags
    }

    companion object
}
