/*
 * Gathers attachments, uploads them and sends an issue report with a JSON diagnostics block,
 * publishing progress as Resource values through LiveData. The attachment list is shared state:
 * the screen adds and removes URIs, and reportIssue, on alpha builds only, also fills it with
 * freshly generated log files and, once setFlags has run, zipped databases. reportIssue first
 * collects those files, then uploads whatever is attached, then sends the report, and emits
 * loading, loading, then success or error. getIssueTypes separately wraps the repository's
 * issue-type list in Resource states through IssueResultMapper.
 */
package app.reportissue

import account.AccountManager
import android.app.Application
import android.net.Uri
import android.os.Build
import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.chat.Resource
import app.chat.SessionRecordingManager
import app.chat.VersionInfoManager
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import com.google.gson.JsonObject
import com.solvidor.api.account.IAccountData
import com.solvidor.timetocall.BuildVariant
import com.solvidor.timetocall.Pref
import com.solvidor.timetocall.qa.LogRepository
import kotlinx.coroutines.Dispatchers

open class ReportIssueViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ReportIssueRepository()
    private val fileCreator: LogRepository

    private val attachments: MutableList<Uri> = ArrayList()
    /** The generated log and database URIs last put into attachments by collectAttachments. */
    private val generatedAttachments: MutableList<Uri> = ArrayList()
    /**
     * Stays null until setFlags is called, and while null no database archive is generated.
     */
    private var flags: BooleanArray? = null

    init {
        fileCreator = LogRepository(application.applicationContext)
    }

    private fun collectAttachments() {
        // Old temp files and their URIs are removed before the new log files are fetched.
        attachments.removeAll(generatedAttachments)
        generatedAttachments.clear()
        fileCreator.deleteTempFiles()
        // Start index of this call's generated URIs, used below to remember exactly which entries
        // to discard next time.
        val firstGenerated = attachments.size

        fileCreator.getLogcatFile()?.apply {
            attachments.add(Uri.fromFile(this))
        }

        fileCreator.getLogFile()?.apply {
            attachments.add(Uri.fromFile(this))
        }

        // Databases selected by the flags
        if (flags != null) {
            fileCreator.getZippedDatabases(flags!!)?.apply {
                attachments.add(Uri.fromFile(this))
            }
        }
        // The sublist is copied into generatedAttachments. Example: 2 user URIs plus 3 generated
        // gives 5; on a retry the 3 are removed first, so firstGenerated is 2 again and files do
        // not pile up.
        generatedAttachments.addAll(attachments.subList(firstGenerated, attachments.size))
    }

    private fun buildDiagnostics(data: IAccountData): JsonObject {
        val diagnostics = JsonObject()
        diagnostics.addProperty("App version", VersionInfoManager.getInstance().versionName + " - " + VersionInfoManager.getInstance().versionCode)
        diagnostics.addProperty("Build Type", "release")
        diagnostics.addProperty("Branch Name", "HEAD")
        diagnostics.addProperty("Device", Build.MANUFACTURER + " - " + Build.BRAND + " - " + Build.MODEL)
        diagnostics.addProperty("Android Release", Build.VERSION.RELEASE)
        diagnostics.addProperty("Android SDK", Build.VERSION.SDK_INT)
        diagnostics.addProperty("AccountId", data.accountId)
        diagnostics.addProperty("UserId", data.userId)
        diagnostics.addProperty("username", data.username)
        diagnostics.addProperty("Email", data.email)
        diagnostics.addProperty("DefaultExtension", data.extension)
        diagnostics.addProperty("Extension External Id", data.externalId)
        diagnostics.addProperty("Device Id", data.fullDeviceId)
        diagnostics.addProperty("Bus Device Id", data.busDeviceId)
        val sipUser = data.sipData
        diagnostics.addProperty("SIP User Id", sipUser?.userId)
        diagnostics.addProperty("Muted: This Device", Pref.getInstance().isMuteNotifications)
        diagnostics.addProperty("Muted: All Devices", data.isExtensionDnd)

        // The session recording URL is added only when non-empty, so the key is otherwise absent
        // from the JSON.
        val sessionUrl = SessionRecordingManager.getSessionUrl()
        if(!sessionUrl.isNullOrEmpty()) {
            diagnostics.addProperty("Session Recording URL", sessionUrl)
        }

        return diagnostics
    }

    open fun addAttachment(attachmentUri: Uri?) {
        if (attachmentUri == null)  {
            LoggerProvider.getLogger().logWarning(
                LogCategory.ACTIVITIES,
                "ReportIssueViewModel:addAttachment(): received null attachmentUri"
            )
            return
        }
        // Duplicates are not checked, so the same URI can be attached and uploaded twice.
        attachments.add(attachmentUri)
    }

    open fun getIssueTypes(): LiveData<Resource<List<ReportIssueType>>> {
        val appContext = getApplication<Application>().applicationContext
        // Each call asks the repository again and returns a new LiveData chain.
        val issueTypesResource = repository.getIssueTypes(appContext, viewModelScope)
        val issueTypesResult = issueTypesResource.map(IssueResultMapper()::apply)

        // Suppresses consecutive Resource values that compare equal, so observers are not
        // re-notified with identical results.
        return issueTypesResult.distinctUntilChanged()
    }

    open fun removeAttachment(attachmentUri: Uri?) {
        if (attachmentUri == null) {
            LoggerProvider.getLogger().logWarning(
                LogCategory.ACTIVITIES,
                "ReportIssueViewModel:removeAttachment(): received null attachmentUri"
            )
            return
        }
        // MutableList.remove drops only the first equal entry, so a URI added twice needs two
        // removals.
        attachments.remove(attachmentUri)
    }

    open fun reportIssue(issueType: String, issueDescription: String): LiveData<Resource<*>> =
        liveData(Dispatchers.IO) {
            try {
                // Log files and databases are only collected on alpha builds
                if (BuildVariant.isAlpha()) {
                    emit(Resource.loading<Any>(null, "Generating Report Data"))

                    // Must run before the upload below so the generated files are included in it.
                    collectAttachments()
                }

                val uploadedAttachments: List<ReportIssueAttachment>? =
                    if (attachments.isNotEmpty()) {
                        val appContext = getApplication<Application>().applicationContext
                        // this is the liveData builder's scope, which the repository receives for
                        // the upload work.
                        repository.uploadAttachments(appContext, attachments, this)
                    } else {
                        // null, not an empty list, signals that the report has no attachments.
                        null
                    }

                emit(Resource.loading<Any>(null, "Sending Issue Report"))

                val country = AccountManager.getInstance().session.getCountryCode(
                    IAccountData.eLocaleType.NUMBERS
                )
                val accountData = AccountManager.getInstance().session

                val diagnostics = buildDiagnostics(accountData)

                val email = accountData.email

                repository.reportIssue(
                    country,
                    email,
                    issueType,
                    issueDescription,
                    diagnostics,
                    uploadedAttachments
                )

                LoggerProvider.getLogger().logInfoMessage(
                    LogCategory.ACTIVITIES, "ReportIssueViewModel successfully reported issue"
                )

                emit(Resource.success<Any?>(null))
            } catch (e: Exception) {
                LoggerProvider.getLogger().logErrorWithException(
                    LogCategory.ACTIVITIES,
                    "ReportIssueViewModel error while reporting issue with type " + issueType,
                    e
                )

                emit(Resource.error<Any?>(null, e.message))
            }
        }

    /**
     * Takes effect on the next collectAttachments run, which selects databases by these flags.
     */
    fun setFlags(newFlags: BooleanArray) {
        flags = newFlags
    }

    companion object {
        internal class IssueResultMapper : Function<List<ReportIssueType>?, Resource<List<ReportIssueType>>> {
            override fun apply(input: List<ReportIssueType>?): Resource<List<ReportIssueType>> {
                // An empty list maps to loading rather than success, so observers keep waiting
                // until a non-empty list arrives; null maps to error.
                return if (input == null) Resource.error<List<ReportIssueType>>(null, null)
                else if (input.isEmpty())
                    Resource.loading<List<ReportIssueType>>(null, null)
                else Resource.success(
                    input
                )
            }
        }
    }
}
