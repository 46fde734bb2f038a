/*
 * Loads the list of issue types and sends issue reports through a Retrofit service built once per
 * repository. The issue-type list is kept as a JSON string in the private "reportIssue" shared
 * preferences. getIssueTypes starts a network refresh that rewrites that string, and it returns a
 * MediatorLiveData that re-parses the string each time the preference source emits. To send
 * attachments, the caller asks for one pre-signed URL per file, then uploads each file to its URL
 * and keeps only the uploads that succeed. The resulting list is meant to be passed to
 * reportIssue. Refresh and upload failures are logged instead of thrown.
 */
package app.reportissue

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MediatorLiveData
import app.chat.Resource
import app.logging.Logger2
import app.logging.LoggerProvider
import app.network.RetrofitFactory
import app.network.RetrofitFactory.Environment2
import app.util.PreferenceLiveData
import attachment.AttachmentUtil
import account.AccountManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solvidor.timetocall.settings.reportissue.ReportIssueAPI
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody

class ReportIssueRepository {
    private val reportIssueApi = RetrofitFactory.getClient(Environment2.UCaaS).createService(ReportIssueAPI::class.java)

    fun getIssueTypes(appContext: Context, viewModelScope: CoroutineScope): MediatorLiveData<List<ReportIssueType>> {
        val sharedPref = appContext.getSharedPreferences("reportIssue", Context.MODE_PRIVATE)
        val outputLiveData: MediatorLiveData<List<ReportIssueType>> = MediatorLiveData()
        // The refresh does not post results directly: it writes to the preference, and the source
        // added below turns that write into an emission.
        refreshIssueTypes(sharedPref, viewModelScope, outputLiveData)
        // The default "" parses to an empty list, so having no stored value yields an empty list,
        // not null.
        outputLiveData.addSource(PreferenceLiveData.stringLiveData(sharedPref, "issueTypes", "")) { value ->
            outputLiveData.postValue(parseIssueTypes(value))
        }
        return outputLiveData
    }

    private fun parseIssueTypes(value: String?): List<ReportIssueType> {
        // Null and "" both give an empty list; a non-empty value must be a JSON array or
        // asJsonArray throws.
        if (value.isNullOrEmpty()){
            return emptyList()
        }
        val jsonArray = JsonParser.parseString(value).asJsonArray
        val gson = Gson()
        return jsonArray.map { gson.fromJson(it, ReportIssueType::class.java) }
    }

    private fun refreshIssueTypes(
        sharedPref: SharedPreferences,
        viewModelScope: CoroutineScope,
        outputLiveData: MediatorLiveData<List<ReportIssueType>>
    ) {
        viewModelScope.launch {
            try {
                val issueTypes = reportIssueApi.issueTypes("android")
                // apply() writes in the background; observers get the new list through the
                // preference source, not from this coroutine.
                sharedPref.edit().putString("issueTypes", Gson().toJson(issueTypes)).apply()
            } catch (e: Exception) {
                LoggerProvider.getLogger().logException("ReportIssueRepository: error while refreshing issue types", e)
                val sharedPrefValue = sharedPref.getString("issueTypes", null)
                // Null is posted only when nothing is cached. Observers can then tell a failed
                // fetch with no cache (null) apart from a cached empty list.
                if (sharedPrefValue.isNullOrEmpty()) {
                    outputLiveData.postValue(null)
                }
            }
        }
    }

    private suspend fun uploadSingleAttachment(
        context: Context,
        uri: Uri,
        issueAttachmentPreSignedUrl: String,
        downloadUrl: String
    ): ReportIssueAttachment? {
        try {
            val metadata = AttachmentUtil.getMetadata(context, uri)
            // A Uri whose path is null throws here; the catch below turns that into a null result.
            val file = File(metadata.uri.path!!)
            val requestFile = file.asRequestBody(metadata.mimeType.toMediaTypeOrNull())
            reportIssueApi.uploadFile(metadata.mimeType, issueAttachmentPreSignedUrl, requestFile)
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "ReportIssueRepository uploaded single attachment ${metadata.fileName}")
            // The download URL is paired with the upload URL it came with, so the report refers to
            // where the file can be read.
            return ReportIssueAttachment(file.name, downloadUrl)
        } catch (e: Exception) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "ReportIssueRepository: error while uploading single attachment ${uri.path}", e)
            // Null tells uploadAttachments to leave this file out.
            return null
        }
    }

    suspend fun reportIssue(
        country: String,
        userEmail: String,
        issueType: String,
        issueDescription: String?,
        clientData: JsonObject,
        attachments: List<ReportIssueAttachment>?
    ) {
        // buildType and platform are fixed values; only the remaining fields come from the caller.
        reportIssueApi.reportIssue(ReportIssueRequestBody(
            buildType = "release",
            platform = "android",
            country = country,
            userEmail = userEmail,
            issueType = issueType,
            issueDescription = issueDescription,
            clientData = clientData,
            attachments = attachments
        ))
    }

    suspend fun uploadAttachments(
        context: Context,
        fileUris: List<Uri>,
        liveDataScope: LiveDataScope<Resource<*>>
    ): MutableList<ReportIssueAttachment> {
        val attachments = mutableListOf<ReportIssueAttachment>()
        val ucaasSession = AccountManager.getInstance().session
        try {
            // Exactly one URL is requested per file. If fewer come back, urls[index] throws, and
            // the catch returns the files uploaded so far.
            val urls = reportIssueApi.getIssueAttachmentPreSignedUrls(ucaasSession.externalId, fileUris.size)
            if (urls.isNullOrEmpty()) {
                LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES, "ReportIssueRepository got null or empty pre signed urls list from server")
                return attachments
            }
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "ReportIssueRepository got pre signed urls from server")
            for (index in fileUris.indices) {
                // Progress is 1-based: with three files, index 1 emits "Uploading Report Data 2 Of
                // 3".
                liveDataScope.emit(Resource.loading(null, "Uploading Report Data ${index+1} Of ${fileUris.size}"))
                val fileUri = fileUris[index]
                val presignedUrl = urls[index]
                val attachment = uploadSingleAttachment(context, fileUri, presignedUrl.uploadUrl ,presignedUrl.downloadUrl)
                // Failed uploads are dropped, so the result can be shorter than fileUris, and its
                // positions then no longer match the input.
                if (attachment != null) {
                    attachments.add(attachment)
                }
            }
        } catch (e: Exception) {
            LoggerProvider.getLogger().logException("ReportIssueRepository: error while uploading attachments", e)
        }
        return attachments
    }

    companion object {
    }
}
