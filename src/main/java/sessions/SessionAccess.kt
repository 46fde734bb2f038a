/*
 * Routes session and recording lookups to either the recording factory or the session handler,
 * chosen by the isRecord flag on each call. Both sources are fetched from App lazily on first use
 * and then reused for the life of the instance.
 */
package sessions

import app.App
import app.session.RecordingFactory
import app.session.SessionHandler
import app.toggle.CheckResponse
import app.toggle.InitResponse

abstract class SessionAccess {

    val sessionHandler: SessionHandler by lazy { App.getSessionHandler() }
    val recordingFactory: RecordingFactory by lazy { App.getRecordingFactory() }

    fun getSession(isRecord: Boolean): CheckResponse
        = if (isRecord) recordingFactory.checkResponse
        else sessionHandler.checkResponse

    fun getRecordingByOrder(isRecord: Boolean, recordingOrder: String): InitResponse
        = if (isRecord) recordingFactory.getInitResponse(recordingOrder)
        else sessionHandler.getInitResponse(recordingOrder)

    /**
     * On the recording path sessionName is ignored, and otherwise the named session comes from the
     * handler's memory cache.
     */
    fun getRecordingBySession(isRecord: Boolean, recordingOrder: String, sessionName: String): InitResponse
        = if (isRecord) recordingFactory.getInitResponse(recordingOrder)
        else sessionHandler.getMemoryCachedSession(sessionName).getInitResponse(recordingOrder)

    fun getSessionByName(isRecord: Boolean, sessionName: String): CheckResponse
        = if (isRecord) recordingFactory.checkResponse
        else sessionHandler.getMemoryCachedSession(sessionName).checkResponse
}
