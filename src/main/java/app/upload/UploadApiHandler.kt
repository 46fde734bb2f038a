/*
 * Uploads a session's event batches and recorded video to the backend, and deletes the local files
 * once the server accepts them. Each public upload call runs in the same order: check the network
 * policy, build a bundle of URL, payload and query parameters from local files and session
 * lookups, mark the upload as started, then hand it to the REST client. A missing piece of data
 * aborts the call before any network request is made. Callbacks then delete local files or notify
 * the upload observer, and deleteSession removes a whole session directory only when no work in it
 * is pending.
 */
package app.upload

import android.os.Handler
import app.core.App
import app.core.JsonMapper
import app.endpoint.UrlBuilder
import app.events.Event
import app.http.api.ResponseCallback
import app.http.api.RestApiClient
import app.http.api.ServerHostProvider
import app.http.part.FilePart
import app.http.part.MultipartPart
import app.http.part.TextPart
import app.http.query.QueryParam
import app.json.JsonConverter
import recording.RecordData
import app.session2.AppInfo
import app.session2.DebugLogger
import app.session2.FileUtils
import app.session2.SessionVidHolder
import app.session2.SettingsStore
import app.toggle.EventsRequest
import app.toggle.EventsResponse
import com.cyvazo.sdk.smartlook.util.annotations.LogAspect
import java.io.File
import org.json.JSONObject
import sessions.RecordingManager
import sessions.SessionAccess

/**
 * Handles the uploading of events and recording data to the backend via REST API.
 */
class UploadApiHandler : SessionAccess() {
    /**
     * Query-parameter names and multipart part names used in the events and recording requests
     * built below.
     */
    companion object {
        private const val TAG = "UploadApiHandler"

        private const val RECORDING_ID_QUERY_NAME = "rid"
        private const val SESSION_ID_QUERY_NAME = "sid"
        private const val VID_QUERY_NAME = "vid"
        private const val SETTING_KEY_QUERY_NAME = "key"
        private const val GROUP_QUERY_NAME = "group"
        private const val SERVER_HOST_QUERY_NAME = "serverHost"
        private const val DURATION_QUERY_NAME = "duration"

        private const val VIDEO_DATA_BODY_PART = "video_data"
        private const val EVENT_DATA_BODY_PART = "event_data"
        private const val RECORD_DATA_BODY_PART = "record_data"
    }

    /**
     * Payload of an events batch call.
     */
    data class EventsBatchBundle(
        val url: String,
        val events: List<Event>,
        val queries: List<QueryParam>
    )

    // dependencies
    private val serverHostProvider: ServerHostProvider by lazy { JsonMapper.serverHostProvider }
    /**
     * Each dependency is lazy, so it is fetched from the global providers on first use rather than
     * when the handler is constructed.
     */
    private val recordingFactory: RecordingManager by lazy { App.recordingManager() }
    private val uploader: RestApiClient by lazy { JsonMapper.restApiClient() }
    private val jsonMapper: JsonConverter by lazy { JsonMapper.jsonConverter() }
    /**
     * Supplies the per-session vid that is sent as a query parameter and checked after cleanup.
     */
    private val settings: SessionVidHolder by lazy { App.sessionVidHolder() }

    fun uploadEvents(
        file: File?,
        files: Array<File>?,
        eventsRequest: EventsRequest,
        isFinalBatch: Boolean,
        recordingOrder: String,
        sessionName: String
    ) {
        // When uploading is not allowed on the current network, the call returns and leaves the
        // batch files on disk.
        if (shouldSkipUpload(isFinalBatch)) return
        val eventsRequestProperties: EventsBatchBundle
        // Every exception is caught here, including ApiException subclasses and a
        // NullPointerException from the endpoint lookup. In that case only the single batch file
        // is deleted, not the files array, and the observer is still told that events were
        // uploaded.
        try {
            eventsRequestProperties = resolveEventsRequestProperties(
                eventsRequest,
                isFinalBatch,
                recordingOrder,
                sessionName
            )
        } catch (e: Exception) {
            deleteFileQuietly(file)
            return
        }

        recordingFactory.onUploadStarted()
        uploader.uploadEvents(
            eventsRequestProperties.url,
            eventsRequestProperties.events,
            eventsRequestProperties.queries,
            ResponseCallback(object : ResponseCallback.Listener<EventsResponse> {
                override fun onSuccess(responseBody: EventsResponse) {
                    // A final batch deletes only the single file. A non-final batch deletes the
                    // single file, or the files array when no single file was given.
                    if (isFinalBatch) {
                        if (file != null) {
                            FileUtils.delete(file)
                        }
                        uploadObserver().onEventsUploaded()
                    } else {
                        DebugLogger.debug(
                            LogAspect.PRIVATE,
                            TAG,
                            "Upload events batch response batchPath=[$file]"
                        )
                        if (file != null) {
                            FileUtils.delete(file)
                        } else {
                            FileUtils.deleteFiles(files)
                        }
                    }
                }

                override fun onFailure() {
                    // A failed request keeps every batch file on disk, and only a final batch is
                    // reported to the observer.
                    onBatchFailed(isFinalBatch)
                }
            })
        )
    }

    private fun resolveEventsRequestProperties(
        eventsRequest: EventsRequest,
        isFinalBatch: Boolean,
        recordingOrder: String,
        sessionName: String
    ): EventsBatchBundle {
        // A null from either lookup throws MissingDataException. uploadEvents catches it and drops
        // the batch.
        val session = getSession(isFinalBatch)
        val recording = getRecordingByOrder(isFinalBatch, recordingOrder)
        if (session == null || recording == null) {
            throw MissingDataException()
        }
        // The !! throws NullPointerException when the session has no events config. This is also
        // caught by uploadEvents.
        val fullUrl = UrlBuilder.eventsUrl(
            session.eventsConfig()!!.endpoint()
        )
        val events = eventsRequest.events()

        // The parameters are evaluated in list order, and a null recording id, session id or vid
        // throws MissingDataException before the request is built.
        val associatedIds = listOf(
            QueryParam(
                RECORDING_ID_QUERY_NAME,
                recording.recordingId() ?: throw MissingDataException()
            ),
            QueryParam(SESSION_ID_QUERY_NAME, recording.sessionId() ?: throw MissingDataException()),
            QueryParam(VID_QUERY_NAME, settings.getVid(sessionName) ?: throw MissingDataException()),
            QueryParam(SETTING_KEY_QUERY_NAME, SettingsStore.instance.settingKey),
            QueryParam(GROUP_QUERY_NAME, session.recordingSettings().group())
        )
        return EventsBatchBundle(
            fullUrl,
            events,
            associatedIds
        )
    }

    fun uploadRecording(
        sessionName: String,
        finalRecordingInSession: Boolean,
        recordingOrder: String
    ) {
        // The same network check as for events applies; a skipped recording keeps its video and
        // data folders on disk.
        if (shouldSkipUpload(finalRecordingInSession)) return
        val recordingDataProperties: RecordingDataBundle
        try {
            recordingDataProperties = resolveRecordingDataProperties(
                finalRecordingInSession,
                sessionName,
                recordingOrder
            )
        } catch (e: Exception) {
            // If resolving fails, a non-final recording tries to delete its session. A final
            // recording instead reports onFinalRecordingHandled(true).
            handleSessionFallback(finalRecordingInSession, sessionName)
            return
        }

        recordingFactory.onUploadStarted()
        uploader.uploadRecording(
            recordingDataProperties.url,
            recordingDataProperties.parts,
            recordingDataProperties.queries,
            object : RestApiClient.Callback<Void?> {
                override fun onSuccess(code: Int, body: Void?) {
                    // Handler() with no arguments binds to the calling thread's Looper, so the
                    // cleanup is queued on that thread rather than run inside the callback.
                    Handler().post {
                        cleanUpUploadedRecording(sessionName, finalRecordingInSession, recordingOrder)
                    }
                }

                override fun onFailure(exception: Exception) {
                    // Failures of non-final recordings are not reported; their files remain on
                    // disk.
                    notifyFailure(finalRecordingInSession)
                }
            })
    }

    private fun resolveRecordingDataProperties(
        finalRecordingInSession: Boolean,
        sessionId: String,
        recordingOrderName: String
    ): RecordingDataBundle {
        // Both files are read before any lookups. A missing record-data file or duration file
        // therefore aborts with its own exception type before the null checks below.
        val session = readSessionFile(sessionId, recordingOrderName)
        // duration
        val recordingDuration = readDuration(sessionId, recordingOrderName)
        val group = getSessionByName(finalRecordingInSession, sessionId)
        val recording = getRecordingBySession(
            finalRecordingInSession,
            recordingOrderName,
            sessionId
        )
        if (group == null || recording == null) {
            throw MissingDataException()
        }
        val fullUrl = UrlBuilder.recordingUrl(
            group.recordingConfig()!!.endpoint()
        )
        // Part order is video, then event data, then record data. The same record-data file text
        // is used for both the event part and the record-data part.
        val bodyParts = listOf(
            buildVideoPart(sessionId, recordingOrderName),
            buildEventPart(session),
            buildRecordData(recordingOrderName, session)
        )
        // Unlike the events request, this request carries the server host and the recording
        // duration, but no session id or setting key.
        val requestParams = listOf(
            QueryParam(GROUP_QUERY_NAME, group.recordingSettings().group()),
            QueryParam(RECORDING_ID_QUERY_NAME, recording.recordingId() ?: throw MissingDataException()),
            QueryParam(VID_QUERY_NAME, settings.getVid(sessionId) ?: throw MissingDataException()),
            QueryParam(SERVER_HOST_QUERY_NAME, serverHostProvider.serverHost()),
            QueryParam(DURATION_QUERY_NAME, recordingDuration)
        )
        return RecordingDataBundle(fullUrl, bodyParts, requestParams)
    }

    private fun handleSessionFallback(
        finalRecordingInSession: Boolean,
        sessionId: String
    ) {
        if (!finalRecordingInSession) {
            deleteSession(sessionId)
        } else {
            uploadObserver().onFinalRecordingHandled(true)
        }
    }

    /**
     * Removes the uploaded recording's local files and cleans up the session if possible.
     */
    private fun cleanUpUploadedRecording(
        sessionName: String,
        finalRecordingInSession: Boolean,
        recordingOrder: String
    ) {
        // The recording's own video and data folders are removed before deleteSession runs its
        // emptiness checks on the session directories.
        val videoFolder = FileUtils.getRecordingVideoDirectory(true, false, sessionName, recordingOrder)
        val recordingDataFolder = FileUtils.getRecordingDataDirectory(true, false, sessionName, recordingOrder)
        FileUtils.delete(videoFolder)
        FileUtils.delete(recordingDataFolder)
        DebugLogger.debug(
            LogAspect.PRIVATE,
            TAG,
            "videoFolderPath=[${videoFolder.path}]"
        )
        if (!finalRecordingInSession) {
            deleteSession(sessionName)
            // deleteSession calls removeVid whenever it deletes the session, so this notification
            // depends on a vid still being stored for the name afterwards.
            if (settings.getVid(sessionName) != null) {
                uploadObserver().onRecordingUploaded()
            }
        } else {
            uploadObserver().onFinalRecordingHandled(false)
        }
    }

    private fun notifyFailure(finalRecordingInSession: Boolean) {
        if (finalRecordingInSession) {
            uploadObserver().onUploadFailed()
        }
    }

    private fun buildEventPart(session: String): MultipartPart {
        return TextPart(EVENT_DATA_BODY_PART, session)
    }

    /**
     * Formats the video file to a [MultipartPart] which is a multipart call parameter.
     */
    private fun buildVideoPart(
        sessionName: String,
        recordingOrder: String
    ): MultipartPart {
        val videoPath = FileUtils.getVideoFile(
            false,
            sessionName,
            recordingOrder
        )
        return FilePart(
            VIDEO_DATA_BODY_PART,
            videoPath
        )
    }

    /**
     * Formats recording metadata to [MultipartPart] which is a multipart call parameter.
     */
    private fun buildRecordData(
        recordingOrder: String,
        sessionFileContent: String
    ): MultipartPart {
        // The record-data file text is parsed into a JSONObject. Malformed JSON throws
        // JSONException, which is caught in uploadRecording and sent to the fallback path.
        val clonedRecordData = RecordData.factory.fromJson(
            recordingOrder,
            JSONObject(sessionFileContent)
        )
        return TextPart(
            RECORD_DATA_BODY_PART,
            jsonMapper.toJson(clonedRecordData)
        )
    }

    private fun readSessionFile(sessionName: String, recordingOrder: String): String {
        return FileUtils.readFile(
            FileUtils.getRecordDataFile(false, sessionName, recordingOrder)
        ) ?: throw MissingSessionException()
    }

    private fun readDuration(
        sessionName: String,
        recordingOrderName: String
    ): Long {
        // This reads the duration file as text. For example, content "  1534\n" is trimmed to
        // "1534" and becomes 1534L.
        val result: CharSequence? = FileUtils.readFile(
            FileUtils.getDurationFile(
                false,
                sessionName,
                recordingOrderName
            )
        )
        // A null or empty file throws MissingDurationException. Non-numeric text such as "abc"
        // throws NumberFormatException from toLong, which the caller also catches.
        if (result.isNullOrEmpty()) {
            throw MissingDurationException()
        }
        return result.trim().toString().toLong()
    }

    /**
     * Formats the payload easily accessible inside the returned object for both recording data rest call and file upload.
     */
    data class RecordingDataBundle(
        val url: String,
        val parts: List<MultipartPart>,
        val queries: List<QueryParam>
    )

    /**
     * The resolve methods throw these markers for missing data. Callers catch plain Exception, so
     * they do not tell the subtypes apart.
     */
    abstract class ApiException : Exception()
    class MissingDataException : ApiException()

    class MissingSessionException : ApiException()

    class MissingDurationException : ApiException()

    /**
     * Deletion errors are swallowed so that the observer is still notified. onEventsUploaded is
     * signalled even though no request was sent.
     */
    private fun deleteFileQuietly(file: File?) {
        try {
            file?.let { FileUtils.delete(it) }
        } catch (ignored: Exception) {
            // ignored
        }
        uploadObserver().onEventsUploaded()
    }

    /**
     * This is the events counterpart of notifyFailure: it logs every failure but notifies the
     * observer only for the final batch.
     */
    private fun onBatchFailed(finalRecordingInSession: Boolean) {
        DebugLogger.warn(
            LogAspect.PRIVATE,
            TAG,
            "Upload events batch rest call failed -> fallback"
        )
        if (finalRecordingInSession) {
            uploadObserver().onUploadFailed()
        }
    }

    private fun shouldSkipUpload(finalRecordingInSession: Boolean): Boolean {
        val options = SettingsStore.instance.options
        // Upload proceeds if the stored options allow mobile data or if Wi-Fi is connected. For
        // example, null options with Wi-Fi off returns true, and a final upload also signals
        // onUploadFailed.
        if ((options != null && options.isMobileDataAllowed()) || AppInfo.isWifiConnected()
        ) {
            // mobile data is allowed or wifi is available
            return false
        }
        DebugLogger.debug(
            LogAspect.PRIVATE,
            TAG,
            "Cannot upload recording data -> no WIFI && mobile not allowed"
        )
        if (finalRecordingInSession) {
            uploadObserver().onUploadFailed()
        }
        return true
    }

    /**
     * Deletes all local files belonging to a session.
     */
    fun deleteSession(sessionId: String) {
        // Content left in the session's processing or video directory means work on the session is
        // still pending, so nothing is deleted.
        if (FileUtils.hasContent(
                FileUtils.getSessionProcessingDirectory(
                    true,
                    false,
                    sessionId
                )
            )
            || FileUtils.hasContent(
                FileUtils.getSessionVideoDirectory(
                    true,
                    false,
                    sessionId
                )
            )
        ) {
            return  // work on the session is still pending, do not delete it
        }
        // The whole session directory is removed only after both checks find no content.
        FileUtils.delete(
            FileUtils.getSessionDirectory(
                true,
                false,
                sessionId
            )
        )
        // The vid is removed only on this path, so a session kept because of pending work keeps
        // its vid.
        settings.removeVid(sessionId)
    }
}
