/*
 * Bundles the event lists and video parameters of one recorded session and converts it to and from
 * JSON under fixed keys. The constructor taking rebaseTimestamp adjusts the supplied event objects
 * through their setters: most lists get sessionStart subtracted from each timestamp, while
 * selectors, multi-touches, keyboard events and gestures get rebaseTimestamp subtracted and their
 * coordinates scaled from screen to recording size. For those four lists, the orientation in force
 * at each event's original timestamp picks one of two factor sets built by ScaleFactors. The other
 * public constructor, which fromJson uses, stores everything unchanged.
 */
package recording

import android.view.Surface
import app.session2.DebugLogger
import app.session2.DisplayRotation
import app.session2.EventDescriber
import com.cyvazo.sdk.smartlook.util.annotations.LogAspect
import connection.ConnectionEvent
import core.App
import customevents.CustomEvent
import gesture.GesturePoint
import jsonutils.JsonArrays
import network.InterceptedRequest
import org.json.JSONObject
import orientation.OrientationIndex
import serialization.JsonDeserializer
import serialization.JsonSerializable

class SessionRecording : JsonSerializable {
    /**
     * Subtracted from the timestamps of every list except the four scaled ones during rebasing,
     * and written out as session_start.
     */
    private var sessionStart: Long = 0
    private var sessionDuration: Long = 0

    /**
     * ScaleFactors divides the recording size by these; under ROTATION_0, which one is smaller
     * decides the portrait or landscape factors.
     */
    private var screenX = 0.0
    private var screenY = 0.0

    /**
     * videoWidth, videoHeight, bitrate and framerate are only stored and serialized; scaling uses
     * App.recordingSize() instead of the video size.
     */
    private var videoWidth = 0
    private var videoHeight = 0

    private var bitrate = 0L
    private var framerate = 0

    /**
     * Lateinit because the private constructor leaves them unset; both public constructors assign
     * all thirteen lists, and reading one before that throws UninitializedPropertyAccessException.
     */
    private lateinit var multiTouches: List<MultiTouchEvent>
    private lateinit var selectorEvents: List<SelectorEvent>
    private lateinit var rageClickEvents: List<RageClickEvent>
    private lateinit var activeViews: List<ActiveViewEvent>
    private lateinit var orientationEvents: List<OrientationEvent>
    private lateinit var keyboardEvents: List<KeyboardEvent>
    private lateinit var interceptedRequests: List<InterceptedRequest>
    private lateinit var connectionEvents: List<ConnectionEvent>
    private lateinit var renderingModeEvents: List<RenderingModeEvent>
    private lateinit var eventTrackingModeEvents: List<EventTrackingModeEvent>
    private lateinit var renderingData: List<RenderingData>
    private lateinit var gestures: List<GestureEvent>
    private lateinit var customEvents: List<CustomEvent>

    private constructor()

    /**
     * Adds a rebaseTimestamp parameter, which is subtracted only from the four scaled lists; every
     * other list is shifted by sessionStart.
     */
    constructor(
        multiTouches: List<MultiTouchEvent>,
        selectorEvents: List<SelectorEvent>,
        rageClickEvents: List<RageClickEvent>,
        activeViews: List<ActiveViewEvent>,
        orientationEvents: List<OrientationEvent>,
        keyboardEvents: List<KeyboardEvent>,
        interceptedRequests: List<InterceptedRequest>,
        connectionEvents: List<ConnectionEvent>,
        renderingModeEvents: List<RenderingModeEvent>,
        eventTrackingModeEvents: List<EventTrackingModeEvent>,
        renderingData: List<RenderingData>,
        gestures: List<GestureEvent>,
        customEvents: List<CustomEvent>,
        sessionStart: Long,
        sessionDuration: Long,
        rebaseTimestamp: Long,
        screenX: Double,
        screenY: Double,
        videoWidth: Int,
        videoHeight: Int,
        bitrate: Long,
        framerate: Int
    ) : this() {
        this.multiTouches = multiTouches
        this.selectorEvents = selectorEvents
        this.rageClickEvents = rageClickEvents
        this.activeViews = activeViews
        this.orientationEvents = orientationEvents
        this.keyboardEvents = keyboardEvents
        this.interceptedRequests = interceptedRequests
        this.connectionEvents = connectionEvents
        this.renderingModeEvents = renderingModeEvents
        this.eventTrackingModeEvents = eventTrackingModeEvents
        this.renderingData = renderingData
        this.gestures = gestures
        this.sessionStart = sessionStart
        this.sessionDuration = sessionDuration
        this.customEvents = customEvents
        this.screenX = screenX
        this.screenY = screenY
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
        this.bitrate = bitrate
        this.framerate = framerate

        // Must follow every assignment above, since rebasing reads sessionStart, screenX, screenY
        // and all the lists.
        rebaseTimestamps(rebaseTimestamp)
    }

    /**
     * Leaves every event's timestamp and coordinates exactly as passed in.
     */
    constructor(
        multiTouches: List<MultiTouchEvent>,
        selectorEvents: List<SelectorEvent>,
        rageClickEvents: List<RageClickEvent>,
        activeViews: List<ActiveViewEvent>,
        orientationEvents: List<OrientationEvent>,
        keyboardEvents: List<KeyboardEvent>,
        interceptedRequests: List<InterceptedRequest>,
        connectionEvents: List<ConnectionEvent>,
        renderingModeEvents: List<RenderingModeEvent>,
        eventTrackingModeEvents: List<EventTrackingModeEvent>,
        renderingData: List<RenderingData>,
        gestures: List<GestureEvent>,
        customEvents: List<CustomEvent>,
        sessionStart: Long,
        sessionDuration: Long,
        screenX: Double,
        screenY: Double,
        videoWidth: Int,
        videoHeight: Int,
        bitrate: Long,
        framerate: Int
    ) : this() {
        this.multiTouches = multiTouches
        this.selectorEvents = selectorEvents
        this.rageClickEvents = rageClickEvents
        this.activeViews = activeViews
        this.orientationEvents = orientationEvents
        this.keyboardEvents = keyboardEvents
        this.interceptedRequests = interceptedRequests
        this.connectionEvents = connectionEvents
        this.renderingModeEvents = renderingModeEvents
        this.eventTrackingModeEvents = eventTrackingModeEvents
        this.renderingData = renderingData
        this.gestures = gestures
        this.sessionStart = sessionStart
        this.customEvents = customEvents
        this.screenX = screenX
        this.screenY = screenY
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
        this.bitrate = bitrate
        this.framerate = framerate

        this.sessionDuration = sessionDuration
    }

    // Makes event timestamps relative and scales positions from screen to recording size.
    private fun rebaseTimestamps(rebaseTimestamp: Long) {
        // A null rotation falls back to ROTATION_0, which then chooses factors by comparing
        // screenX with screenY.
        val currentRotation = DisplayRotation.current() ?: Surface.ROTATION_0

        // Built once from the rotation at construction time; each event later chooses slot 0 or 1
        // of these factors from its own orientation lookup.
        val scaleFactors = ScaleFactors(currentRotation, screenX, screenY, App.recordingSize().width(), App.recordingSize().height())

        for (event in activeViews) {
            event.setTimestamp(event.getTimestamp() - sessionStart)
        }

        // Each of these four looks up the orientation from an event's original timestamp before
        // overwriting that timestamp.
        normalizeSelectors(rebaseTimestamp, scaleFactors)
        normalizeMultiTouches(rebaseTimestamp, scaleFactors)
        normalizeKeyboardEvents(rebaseTimestamp, scaleFactors)
        normalizeGestures(rebaseTimestamp, scaleFactors)

        for (event in rageClickEvents) {
            event.setTimestamp(event.getTimestamp() - sessionStart)
        }

        for (event in interceptedRequests) {
            event.setTimestamp(event.getTimestamp() - sessionStart)
        }

        for (event in connectionEvents) {
            event.setTimestamp(event.getTimestamp() - sessionStart)
        }

        for (event in renderingModeEvents) {
            event.setTimestamp(event.getTimestamp() - sessionStart)
        }

        for (event in eventTrackingModeEvents) {
            event.setTimestamp(event.getTimestamp() - sessionStart)
        }

        for (event in renderingData) {
            event.setTimestamp(event.getTimestamp() - sessionStart)
        }

        for (event in customEvents) {
            event.setTimestamp(event.getTimestamp() - sessionStart)
        }

        // Must stay after the four normalize calls: findOrientationIndex compares orientation
        // timestamps with the other events' original timestamps, so shifting orientation events
        // first would compare relative times against absolute ones and select the wrong factor
        // slot.
        for (event in orientationEvents) {
            event.setTimestamp(event.getTimestamp() - sessionStart)
        }
    }

    /**
     * The coordinates are multiplied by the factor converted to Float with no integer conversion,
     * so unlike touch points and bounds nothing is truncated; both descriptions are logged under
     * LogAspect.PRIVATE.
     */
    private fun normalizeGestureLocation(widthScaleFactor: Double, heightScaleFactor: Double, touch: GesturePoint) {
        val beforeScaling = EventDescriber.describeGesture(touch)

        DebugLogger.log(LogAspect.PRIVATE, "NormalizeGestureLocation", "Before: $beforeScaling")

        touch.x *= widthScaleFactor.toFloat()
        touch.y *= heightScaleFactor.toFloat()

        val afterScaling = EventDescriber.describeGesture(touch)

        DebugLogger.log(LogAspect.PRIVATE, "NormalizeGestureLocation", "After: $afterScaling")
    }

    private fun normalizeGestures(rebaseTimestamp: Long, scaleFactors: ScaleFactors) {
        for (event in gestures) {
            // Looked up before the timestamp is replaced; swapping these two lines would search
            // orientations with an already relative time.
            val index = findOrientationIndex(event.getTimestamp())

            event.setTimestamp(event.getTimestamp() - rebaseTimestamp)

            // Bounds and position of one gesture use the same factor pair.
            normalizeGestureBounds("NormalizeGesture", scaleFactors.getScaleX(index), scaleFactors.getScaleY(index), event.getBounds())
            normalizeGestureLocation(scaleFactors.getScaleX(index), scaleFactors.getScaleY(index), event.getPosition())
        }
    }

    private fun normalizeKeyboardEvents(rebaseTimestamp: Long, scaleFactors: ScaleFactors) {
        for (event in keyboardEvents) {
            val index = findOrientationIndex(event.getTimestamp())

            event.setTimestamp(event.getTimestamp() - rebaseTimestamp)

            // Keyboard events and selectors carry only bounds, scaled the same way as gesture
            // bounds.
            normalizeGestureBounds("NormalizeKeyboardEvent", scaleFactors.getScaleX(index), scaleFactors.getScaleY(index), event.getBounds())
        }
    }

    private fun normalizeMultiTouches(rebaseTimestamp: Long, scaleFactors: ScaleFactors) {
        for (multiTouch in multiTouches) {
            val index = findOrientationIndex(multiTouch.getTimestamp())

            multiTouch.setTimestamp(multiTouch.getTimestamp() - rebaseTimestamp)

            // Every touch point of one multi-touch event uses the orientation found for that
            // event's timestamp.
            for (touch in multiTouch.getTouchPoints()) {
                normalizeTouchPoint("NormalizeTouch", scaleFactors.getScaleX(index), scaleFactors.getScaleY(index), touch)
            }
        }
    }

    private fun normalizeSelectors(rebaseTimestamp: Long, scaleFactors: ScaleFactors) {
        for (event in selectorEvents) {
            val index = findOrientationIndex(event.getTimestamp())

            event.setTimestamp(event.getTimestamp() - rebaseTimestamp)

            normalizeGestureBounds("NormalizeSelector", scaleFactors.getScaleX(index), scaleFactors.getScaleY(index), event.getBounds())
        }
    }

    private fun normalizeTouchPoint(tag: String, widthScaleFactor: Double, heightScaleFactor: Double, touch: TouchPoint) {
        val beforeScaling = EventDescriber.describeTouch(touch)

        DebugLogger.log(LogAspect.PRIVATE, tag, "Before: $beforeScaling")

        // Scaling ends in toInt, which truncates toward zero: x = 101 with factor 0.5 gives 50.5,
        // stored as 50. An infinite factor becomes Int.MAX_VALUE and NaN becomes 0.
        touch.x = (touch.x.toFloat() * widthScaleFactor).toInt()
        touch.y = (touch.y.toFloat() * heightScaleFactor).toInt()

        val afterScaling = EventDescriber.describeTouch(touch)

        DebugLogger.log(LogAspect.PRIVATE, tag, "After: $afterScaling")
    }

    private fun normalizeGestureBounds(tag: String, widthScaleFactor: Double, heightScaleFactor: Double, bounds: GestureBounds) {
        val beforeScaling = EventDescriber.describeBounds(bounds)

        DebugLogger.log(LogAspect.PRIVATE, tag, "Before: $beforeScaling")

        // Each of the four values is truncated separately, so the scaled right edge can differ
        // from scaling x + width directly: x = 3, width = 3, factor 0.5 gives x 1 and width 1,
        // edge 2 instead of 3.
        bounds.setX((bounds.getX().toFloat() * widthScaleFactor).toInt())
        bounds.setY((bounds.getY().toFloat() * heightScaleFactor).toInt())
        bounds.setWidth((bounds.getWidth().toFloat() * widthScaleFactor).toInt())
        bounds.setHeight((bounds.getHeight().toFloat() * heightScaleFactor).toInt())

        val afterScaling = EventDescriber.describeBounds(bounds)

        DebugLogger.log(LogAspect.PRIVATE, tag, "After: $afterScaling")
    }

    // Orientation index of the last orientation event at or before the timestamp.
    private fun findOrientationIndex(timestamp: Long): Int {
        var index: Int? = null

        // Relies on orientationEvents being in ascending timestamp order, since the loop stops at
        // the first later event. Example: events at 100 and 500 with timestamp 300 use the
        // rotation from 100; timestamp 50 matches none.
        for (event in orientationEvents) {
            if (event.getTimestamp() > timestamp) {
                break
            } else {
                index = OrientationIndex.of(event.getRotation())
            }
        }

        // An empty list, or no event at or before the timestamp, falls back to slot 0.
        return index ?: 0
    }

    /**
     * Times and coordinates are written as currently held, so rebased values if rebasing ran.
     * activeViews goes under vc_appear_events and interceptedRequests under requests; fromJson
     * reads the same keys, so renaming one side alone breaks round-tripping.
     */
    override fun toJson(): JSONObject {
        val json = JSONObject()

        json.put("multi_touches", JsonArrays.toJsonArray(multiTouches))
        json.put("selector_events", JsonArrays.toJsonArray(selectorEvents))
        json.put("rage_click_events", JsonArrays.toJsonArray(rageClickEvents))
        json.put("vc_appear_events", JsonArrays.toJsonArray(activeViews))
        json.put("orientation_events", JsonArrays.toJsonArray(orientationEvents))
        json.put("keyboard_events", JsonArrays.toJsonArray(keyboardEvents))
        json.put("requests", JsonArrays.toJsonArray(interceptedRequests))
        json.put("connection_events", JsonArrays.toJsonArray(connectionEvents))
        json.put("rendering_mode_events", JsonArrays.toJsonArray(renderingModeEvents))
        json.put("rendering_data", JsonArrays.toJsonArray(renderingData))
        json.put("event_tracking_mode_events", JsonArrays.toJsonArray(eventTrackingModeEvents))
        json.put("gestures", JsonArrays.toJsonArray(gestures))
        json.put("custom_events", JsonArrays.toJsonArray(customEvents))
        json.put("session_start", sessionStart)
        json.put("session_duration", sessionDuration)
        json.put("screenX", screenX)
        json.put("screenY", screenY)
        json.put("videoWidth", videoWidth)
        json.put("videoHeight", videoHeight)
        json.put("bitrate", bitrate)
        json.put("framerate", framerate)

        return json
    }

    /**
     * Each key is read with a throwing org.json getter, so a missing key or wrong type raises
     * JSONException instead of defaulting.
     */
    companion object SessionRecordingDeserializer : JsonDeserializer<SessionRecording> {
        override fun fromJson(json: JSONObject): SessionRecording {
            val multiTouchesJson = json.getJSONArray("multi_touches")
            val selectorEventsJson = json.getJSONArray("selector_events")
            val rageClickEventsJson = json.getJSONArray("rage_click_events")
            val activeViewsJson = json.getJSONArray("vc_appear_events")
            val orientationEventsJson = json.getJSONArray("orientation_events")
            val keyboardEventsJson = json.getJSONArray("keyboard_events")
            val interceptedRequestsJson = json.getJSONArray("requests")
            val customEventsJson = json.getJSONArray("custom_events")
            val connectionEventsJson = json.getJSONArray("connection_events")
            val renderingModeEventsJson = json.getJSONArray("rendering_mode_events")
            val eventTrackingModeEventsJson = json.getJSONArray("event_tracking_mode_events")
            val renderingDataJson = json.getJSONArray("rendering_data")
            val gesturesJson = json.getJSONArray("gestures")

            // The named arguments omit rebaseTimestamp, which selects the non-rebasing
            // constructor; adding it would shift and rescale loaded events.
            return SessionRecording(
                multiTouches = JsonArrays.toObjects(multiTouchesJson).map { MultiTouchEvent.fromJson(it) },
                selectorEvents = JsonArrays.toObjects(selectorEventsJson).map { SelectorEvent.fromJson(it) },
                rageClickEvents = JsonArrays.toObjects(rageClickEventsJson).map { RageClickEvent.fromJson(it) },
                activeViews = JsonArrays.toObjects(activeViewsJson).map { ActiveViewEvent.fromJson(it) },
                orientationEvents = JsonArrays.toObjects(orientationEventsJson).map { OrientationEvent.fromJson(it) },
                keyboardEvents = JsonArrays.toObjects(keyboardEventsJson).map { KeyboardEvent.fromJson(it) },
                interceptedRequests = JsonArrays.toObjects(interceptedRequestsJson).map { InterceptedRequest.fromJson(it) },
                connectionEvents = JsonArrays.toObjects(connectionEventsJson).map { ConnectionEvent.fromJson(it) },
                renderingModeEvents = JsonArrays.toObjects(renderingModeEventsJson).map { RenderingModeEvent.fromJson(it) },
                eventTrackingModeEvents = JsonArrays.toObjects(eventTrackingModeEventsJson).map { EventTrackingModeEvent.fromJson(it) },
                renderingData = JsonArrays.toObjects(renderingDataJson).map { RenderingData.fromJson(it) },
                gestures = JsonArrays.toObjects(gesturesJson).map { GestureEvent.fromJson(it) },
                customEvents = JsonArrays.toObjects(customEventsJson).map { CustomEvent.fromJson(it) },
                sessionStart = json.getLong("session_start"),
                sessionDuration = json.getLong("session_duration"),
                screenX = json.getDouble("screenX"),
                screenY = json.getDouble("screenY"),
                videoWidth = json.getInt("videoWidth"),
                videoHeight = json.getInt("videoHeight"),
                bitrate = json.getLong("bitrate"),
                framerate = json.getInt("framerate")
            )
        }
    }

    // Factors from screen to recording coordinates, selected by orientation index.
    private inner class ScaleFactors(
        orientation: Int,
        screenX: Double,
        screenY: Double,
        recordingX: Int,
        recordingY: Int
    ) {
        /**
         * Index 0 and index 1 are the two axis pairings; findOrientationIndex's result chooses
         * one.
         */
        val scaleX = DoubleArray(2)
        val scaleY = DoubleArray(2)

        init {
            // Int-over-Double division never throws: a zero screenX or screenY yields Infinity or
            // NaN.
            if (orientation == Surface.ROTATION_0) {
                // Equal sides count as landscape.
                val portraitMode = screenX < screenY

                // Example: screen 1080 x 1920 and recording 360 x 720 give scaleX[0] = 360/1080 ≈
                // 0.333 and scaleY[0] = 720/1920 = 0.375, while index 1 holds 0.375 and 0.333.
                if (portraitMode) {
                    scaleX[0] = recordingX.toFloat() / screenX
                    scaleY[0] = recordingY.toFloat() / screenY
                    scaleX[1] = recordingY.toFloat() / screenY
                    scaleY[1] = recordingX.toFloat() / screenX
                } else {
                    // Slot 0 divides recording height by screenX and recording width by screenY;
                    // e.g. screen 1920 x 1080, recording 720 x 360 give scaleX[0] = 360/1920 =
                    // 0.1875 and scaleY[0] = 720/1080 ≈ 0.667, slot 1 the reverse.
                    scaleX[0] = recordingY.toFloat() / screenX
                    scaleY[0] = recordingX.toFloat() / screenY
                    scaleX[1] = recordingX.toFloat() / screenY
                    scaleY[1] = recordingY.toFloat() / screenX
                }
            } else if (orientation == Surface.ROTATION_90) {
                // ROTATION_90 and all other rotations fill both slots exactly as the ROTATION_0
                // landscape branch, without checking screen shape.
                scaleX[0] = recordingY.toFloat() / screenX
                scaleY[0] = recordingX.toFloat() / screenY
                scaleX[1] = recordingX.toFloat() / screenY
                scaleY[1] = recordingY.toFloat() / screenX
            } else {
                scaleX[0] = recordingY.toFloat() / screenX
                scaleY[0] = recordingX.toFloat() / screenY
                scaleX[1] = recordingX.toFloat() / screenY
                scaleY[1] = recordingY.toFloat() / screenX
            }
        }

        /**
         * An index other than 0 or 1 throws ArrayIndexOutOfBoundsException, in getScaleY as well.
         */
        fun getScaleX(index: Int): Double {
            return scaleX[index]
        }

        fun getScaleY(index: Int): Double {
            return scaleY[index]
        }
    }
}
