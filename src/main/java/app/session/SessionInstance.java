/*
 * Collects one recording session's events in memory and writes them out as numbered records.
 * Activity lifecycle and input hooks call the add and track methods, which append to one list per
 * event kind while the busy flag is clear; several of them also pass the event to
 * App.getEventTracker(). saveSession packs all lists into a SessionRecording, stores its JSON
 * under the current recordCounter, and then either marks the session closing or starts the next
 * record. Server responses arrive through setCheckResponse and addInitResponse, are persisted
 * through SessionStorage, and then govern recording and video through isReadyToRecord,
 * isVideoSupported and the per-counter checks.
 */
package app.session;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.cyvazo.sdk.smartlook.analytics.event.annotations.EventTrackingMode;
import com.cyvazo.sdk.smartlook.analytics.video.model.annotation.ViewState;
import com.cyvazo.sdk.smartlook.analytics.video.model.annotation.ViewType;
import com.cyvazo.sdk.smartlook.util.annotations.LogAspect;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.session2.AppInfo;
import app.session2.DebugLogger;
import app.session2.EventDescriber;
import app.session2.IdGenerator;
import app.session2.SessionStorage;
import app.session2.SettingsStore;

import app.toggle.CheckResponse;
import app.toggle.InitResponse;

import util.ListUtils;

import connection.ConnectionEvent;
import core.App;
import network.InterceptedRequest;

import recording.ActiveViewEvent;
import recording.EventTrackingModeEvent;
import recording.GestureEvent;
import recording.KeyboardEvent;
import recording.MultiTouchEvent;
import recording.OrientationEvent;
import recording.RageClickEvent;
import recording.RenderingModeEvent;
import recording.RenderingData;
import recording.SelectorEvent;
import recording.SessionRecording;

import views.ActivityNames;
import metrics.FrameMetrics;
import capture.DeviceCapabilities;
import capture.RecordingSettings;
import video.VideoSize;

public class SessionInstance
{
    /**
     * Each list holds events for the current record only; saveSession replaces most of them with
     * new empty lists after a non-final record, but orientationEvents, navigations, interactions
     * and trackingModes are carried over through ListUtils.rebase.
     */
    public ArrayList<ActiveViewEvent> activeViews = new ArrayList<>();

    public ArrayList<SelectorEvent> selectors = new ArrayList<>();

    public ArrayList<RageClickEvent> rageClicks = new ArrayList<>();

    public ArrayList<KeyboardEvent> keyboardEvents = new ArrayList<>();

    public ArrayList<MultiTouchEvent> multitouches = new ArrayList<>();

    public ArrayList<OrientationEvent> orientationEvents = new ArrayList<>();

    public ArrayList<InterceptedRequest> interceptedRequests = new ArrayList<>();

    public ArrayList<ConnectionEvent> navigations = new ArrayList<>();

    public ArrayList<RenderingModeEvent> interactions = new ArrayList<>();

    public ArrayList<EventTrackingModeEvent> trackingModes = new ArrayList<>();

    public ArrayList<RenderingData> touchEvents = new ArrayList<>();

    public ArrayList<GestureEvent> gestures = new ArrayList<>();

    /**
     * Held weakly, so this session does not by itself keep the activity from being
     * garbage-collected; getActivity returns null once that has happened.
     */
    public WeakReference<Activity> weakActivity = null;

    public String sessionName;
    /**
     * 0 means the session has not started: startSession does its first-time setup only then, and
     * saveSession later sets this to the time the next record begins.
     */
    public long startTime = 0;
    /**
     * Written only while 0 through setVideoStart, and reset to 0 by saveSession for each new
     * record.
     */
    public long videoStart = 0;
    /**
     * Set by addFocusSelector and read by addFocusSelectorWithDelay to measure the delay between
     * the two selectors.
     */
    public long lastFocusTime = 0;
    public CheckResponse checkResponse;
    /**
     * Keyed by the record counter as a decimal string, so record 0 uses the key "0".
     */
    public HashMap<String, InitResponse> initResponses = new HashMap<>();
    public String lastToken = null;
    public boolean closing = false;
    /**
     * Index of the record being collected; saveSession writes under this value and then increments
     * it.
     */
    public int recordCounter = 0;
    public boolean backgroundSession = false;
    public HashMap<String, Long> viewStartTimes = new HashMap<>();

    /**
     * Set only while saveSession builds its snapshot; every add method that checks it drops events
     * during that window.
     */
    public AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * startTime stays 0 here, so the first startSession call still runs its setup.
     */
    public SessionInstance(boolean background)
    {
        backgroundSession = background;
        sessionName = IdGenerator.generateSalt();
    }

    /**
     * Scans counters 0 through recordCounter inclusive and asks the session store to remove only
     * the first counter that has no cached init response. For example, with recordCounter 2 and
     * responses for "0" and "1", only "2" is removed; if every counter has a response, nothing is
     * removed.
     */
    private void removeStaleInitResponse()
    {
        for (int counter=0;counter<=recordCounter;counter++)
        {
            String currentKey = String.valueOf(counter);

            if(initResponses.get(currentKey) == null)
            {
                App.getSessionStore().removeInitResponse(false, sessionName, currentKey);
                break;
            }
        }
    }

    private void recordNavigation()
    {
        // Each snapshot takes the current AppInfo and the current time.
        if(!busy.get())
        {
            ConnectionEvent navigation = new ConnectionEvent(AppInfo.getInfo(), System.currentTimeMillis());
            ListUtils.append(navigations, navigation);
        }
    }

    private void addTrackingModes()
    {
        if(!busy.get())
        {
            List<EventTrackingMode> trackingModesList = EventTrackingMode.toModesListFrom(SettingsStore.getEventTrackingMode());
            ListUtils.append(trackingModes, new EventTrackingModeEvent(trackingModesList, System.currentTimeMillis()));
        }
    }

    private void recordRenderingMode()
    {
        if(!busy.get())
        {
            RenderingModeEvent event = new RenderingModeEvent(SettingsStore.getRenderingMode(), System.currentTimeMillis());
            ListUtils.append(interactions, event);
        }
    }

    /**
     * A check response that forbids recording, or storage that is not ready, makes the tracker
     * flush its pending events.
     */
    private void flushIfNotReady()
    {
        if (!isReadyToRecord())
        {
            App.getEventTracker().flushEvents();
        }
    }

    /**
     * Returns -1 for a START state or for a view with no recorded start. Otherwise it returns the
     * elapsed milliseconds: a view started at 1000 and reported at 3500 gives 2500.
     */
    private long computeViewDuration(Long timestamp, String viewName, ViewState viewState)
    {
        if (viewState == ViewState.START)
        {
            return -1;
        }

        long startViewTime = 0;
        try
        {
            startViewTime = viewStartTimes.get(viewName);
        }
        catch (NullPointerException ignored) {}
        return (startViewTime != 0) ? timestamp - startViewTime : -1;
    }

    /**
     * The selector is stored before the tracker call, so it stays in the record even if tracking
     * throws; that exception is only logged.
     */
    public void addClickSelector(SelectorEvent event) {
        if(!busy.get())
        {
            selectors.add(event);
            try {
                App.getEventTracker().trackSelector("click", event);
            }
            catch (Exception e)
            {
                EventDescriber.logError(LogAspect.PRIVATE, "d", e);
            }
        }
    }

    /**
     * True only if a check response exists and an init response is cached for this counter.
     */
    public boolean hasInitResponse(int counter)
    {
        return (checkResponse != null && initResponses.get(String.valueOf(counter)) != null);
    }

    public Activity getActivity()
    {
        if (weakActivity == null)
        {
            return null;
        }
        else
        {
            return weakActivity.get();
        }
    }

    public int getRecordCounter()
    {
        return recordCounter;
    }

    public String getSessionName()
    {
        return sessionName;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public String getLastToken()
    {
        return lastToken;
    }

    public long getVideoStart()
    {
        return videoStart;
    }

    public boolean isBackgroundSession()
    {
        return backgroundSession;
    }

    public boolean isReadyToRecord()
    {
        // A missing check response counts as allowing recording; storage must also be ready.
        boolean isCheckReady = (checkResponse == null ? true : checkResponse.allowsRecording());

        return (isCheckReady && SessionStorage.isStorageReady());
    }

    public boolean isClosing()
    {
        return closing;
    }

    public boolean hasCurrentResponse()
    {
        // Same test as hasInitResponse, applied to the current recordCounter.
        return (checkResponse != null && initResponses.get(String.valueOf(recordCounter)) != null);
    }

    public boolean isVideoSupported()
    {
        // A missing check response counts as allowing video; the SDK must be 18 or higher, storage
        // must be ready and findFeature(1) must return a result.
        boolean isCheckSupport = (checkResponse == null ? true : checkResponse.allowsVideo());

        return (isCheckSupport && Build.VERSION.SDK_INT >= 18 && SessionStorage.isStorageReady()
                && DeviceCapabilities.findFeature(1) != null);
    }

    /**
     * Runs setup only while startTime is 0: it creates the session folder, resets the stored
     * state, clears the view start times and stamps startTime. Later calls do nothing.
     */
    public void startSession()
    {
        long now = System.currentTimeMillis();

        if(startTime == 0)
        {
            DebugLogger.log(LogAspect.PRIVATE, "d", "First start setup");
            App.getFolderStore().createFolder(sessionName);
            App.getSessionStore().resetSessionState(false, sessionName);
            viewStartTimes = new HashMap<>();
            startTime = now;
        }
    }

    public CheckResponse getCheckResponse()
    {
        return checkResponse;
    }

    public InitResponse getInitResponse(String counter)
    {
        return initResponses.get(counter);
    }

    /**
     * Keeps the first value given in each record; later calls are ignored until saveSession resets
     * videoStart to 0.
     */
    public void setVideoStart(long newVideoStart)
    {
        if(videoStart == 0)
        {
            videoStart = newVideoStart;
        }
    }

    public void onActivityStarted(Activity activity)
    {
        // The view is tracked before weakActivity is replaced, and only while this tracking mode
        // is disabled.
        if (!App.getEventTracker().isModeEnabled(EventTrackingMode.IGNORE_NAVIGATION_INTERACTION))
        {
            String viewName = ActivityNames.getViewName(activity);
            trackView(viewName, ViewType.ACTIVITY, ViewState.START, false);
        }

        weakActivity = new WeakReference<>(activity);
        recordNavigation();
        recordRenderingMode();
        addTrackingModes();
        recordOrientation(activity, System.currentTimeMillis());
    }

    public void addOrientationEvent(Activity act, int rotation, long time)
    {
        // The event is recorded only when the activity lets the display rotation follow the
        // device, meaning its requested orientation is unspecified, sensor or full sensor.
        if ((act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    || act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    || act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR)
                && !busy.get())
        {
            OrientationEvent orientation = new OrientationEvent(time, rotation);
            ListUtils.append(orientationEvents, orientation);
        }
    }

    public void recordOrientation(Activity curAct, long time)
    {
        int rotationConst = 0; // portrait
        // Stores 1 for ROTATION_90 and 3 for ROTATION_270; both ROTATION_0 and ROTATION_180 store
        // 0.
        switch (curAct.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                rotationConst = 0;
                break;
            case Surface.ROTATION_90:
                rotationConst = 1;
                break;
            case Surface.ROTATION_180:
                // upside-down is recorded as portrait
                rotationConst = 0;
                break;
            case Surface.ROTATION_270:
                rotationConst = 3;
                break;
        }

        // The rotation is always read, but it is appended only while not busy.
        if(!busy.get())
        {
            OrientationEvent orientation = new OrientationEvent(time, rotationConst);
            ListUtils.append(orientationEvents, orientation);
        }
    }

    /**
     * The response is saved to its check file before flushIfNotReady, so a response that forbids
     * recording triggers a tracker flush at once.
     */
    public void setCheckResponse(@NonNull CheckResponse response)
    {
        checkResponse = response;
        SessionStorage.saveJsonObject(checkResponse.toJson(), SessionStorage.checkResponseFile(true, sessionName));
        flushIfNotReady();
    }

    /**
     * Caches the response under its counter key, takes its token as lastToken and writes its JSON
     * to that counter's init response file.
     */
    public void addInitResponse(@NonNull InitResponse response, String counter)
    {
        initResponses.put(counter, response);
        lastToken = response.getToken();
        SessionStorage.saveText(response.toJson().toString(), SessionStorage.initResponseFile(true, sessionName, counter));

        // The counter must be a decimal integer; Integer.valueOf throws NumberFormatException
        // otherwise.
        int counterInt = Integer.valueOf(counter);
        // A counter below recordCounter belongs to a record that has already been saved; if that
        // record's previous init response file can be read, the video store marks it.
        if (counterInt < recordCounter)
        {
            File file = SessionStorage.previousInitResponseFile(false, sessionName, counter);
            if (SessionStorage.readJson(file) != null)
            {
                App.getVideoStore().markInitResponse(sessionName, false, counter);
            }
        }

        // Afterwards the first counter up to recordCounter that still has no cached response is
        // removed from the session store.
        removeStaleInitResponse();
    }

    public void addNavigation(ConnectionEvent conn)
    {
        if(!busy.get())
        {
            navigations.add(conn);
        }
    }

    /**
     * Unlike the add methods, this does not check busy, so view events are recorded even while
     * saveSession runs.
     */
    public void trackView(String name, ViewType type, ViewState state, boolean onInteraction)
    {
        long now = System.currentTimeMillis();
        // The duration is computed before a START time is stored, so starting a view that is
        // already running gives -1 and replaces its start time.
        long duration = computeViewDuration(now, name, state);

        if (state == ViewState.START)
        {
            viewStartTimes.put(name, now);
        }

        // The same timestamp and duration go both to the activeViews list and to the event
        // tracker.
        ActiveViewEvent activeViewEvent = new ActiveViewEvent(now, name, type, state, duration);
        activeViews.add(activeViewEvent);
        App.getEventTracker().trackViewEvent(activeViewEvent.getTimestamp(), name, duration, type, state, onInteraction);
    }

    public void addInterceptedRequest(InterceptedRequest request)
    {
        if(!busy.get())
        {
            interceptedRequests.add(request);
        }
    }

    public void addTrackingMode(EventTrackingModeEvent mode)
    {
        if(!busy.get())
        {
            trackingModes.add(mode);
        }
    }

    public void addGesture(GestureEvent gestureEvent)
    {
        if(!busy.get())
        {
            gestures.add(gestureEvent);
        }
    }

    public void addKeyboardEvent(KeyboardEvent keyboardEvent)
    {
        if(!busy.get())
        {
            keyboardEvents.add(keyboardEvent);
        }
    }

    public void addMultitouch(MultiTouchEvent event) {
        if(!busy.get())
        {
            multitouches.add(event);
        }
    }

    /**
     * As with click selectors, the event stays stored even if the tracker throws; the exception is
     * only logged.
     */
    public void addRageClick(RageClickEvent event) {
        if(!busy.get())
        {
            rageClicks.add(event);
            try {
                App.getEventTracker().trackRageClick(event);
            }
            catch (Exception e)
            {
                EventDescriber.logError(LogAspect.PRIVATE, "d", e);
            }
        }
    }
    public void addInteraction(RenderingModeEvent loggerEvent)
    {
        if(!busy.get())
        {
            interactions.add(loggerEvent);
        }
    }

    /**
     * Records when this focus happened so that a later addFocusSelectorWithDelay can measure its
     * delay from here.
     */
    public void addFocusSelector(SelectorEvent event) {
        if(!busy.get())
        {
            lastFocusTime = System.currentTimeMillis();
            selectors.add(event);
            App.getEventTracker().trackSelector("focus", event);
        }
    }

    /**
     * Reads only the latest orientation event and compares it with the Surface rotation constants;
     * an empty list gives 0. Because recordOrientation stores 0, 1 or 3, its events give 0, 90 or
     * 270 degrees.
     */
    public int getOrientationAngle() {
        int orientationAngle = 0;

        if (orientationEvents.size() > 0) {
            switch (orientationEvents.get(orientationEvents.size() - 1).getOrientation()) {
                case Surface.ROTATION_0:
                    orientationAngle = 0;
                    break;
                case Surface.ROTATION_90:
                    orientationAngle = 90;
                    break;
                case Surface.ROTATION_180:
                    orientationAngle = 180;
                    break;
                case Surface.ROTATION_270:
                    orientationAngle = 270;
                    break;
            }
        }

        return orientationAngle;
    }

    /**
     * Builds the record from the current lists, writes it to the session file for recordCounter
     * and moves to the next counter. If isEnd is true, the session is marked closing; otherwise
     * the collection state is reset for the next record.
     */
    public void saveSession(boolean isEnd, float dpi, float scaleFactor)
    {
        // Raised before the lists are handed to SessionRecording, so the add methods that check
        // busy drop events while the snapshot is built.
        busy.set(true);

        // Falls back to a default VideoSize when no size is stored, so width and height are always
        // available.
        VideoSize videoSize = SettingsStore.getVideoSize();
        if(videoSize == null)
        {
            videoSize = new VideoSize();
        }

        SessionRecording videoRecording = new SessionRecording(multitouches, selectors, rageClicks, activeViews, orientationEvents,
                keyboardEvents, interceptedRequests, navigations, interactions, trackingModes, touchEvents,
                gestures, App.getEventTracker().getRenderingData(sessionName, recordCounter), startTime, System.currentTimeMillis() - startTime,
                videoStart, dpi, scaleFactor, videoSize.getWidth(), videoSize.getHeight(),
                RecordingSettings.bitrate, RecordingSettings.framerate);

        busy.set(false);

        DebugLogger.log(LogAspect.PRIVATE, "SessionFrameMetrics", FrameMetrics.snapshot().toString());
        // The file is chosen with the counter before it is incremented below, so the first save
        // writes record 0 and leaves recordCounter at 1.
        File file = SessionStorage.sessionFile(true, sessionName, recordCounter);
        String serializedSession = videoRecording.toJson().toString();
        SessionStorage.saveText(serializedSession, file);
        DebugLogger.log(LogAspect.PRIVATE, "d", String.format("Saving session to path=[%s]", file.getPath()));
        DebugLogger.log(LogAspect.PRIVATE, "d", "Serialized data:\n" + serializedSession);

        recordCounter++;
        if (isEnd)
        {
            closing = true;
        }
        else
        {
            // Stale init response cleanup runs only once a check response exists.
            if (checkResponse != null)
            {
                removeStaleInitResponse();
            }

            // The next record starts now, and videoStart returns to 0 so that setVideoStart can
            // accept a new value.
            startTime = System.currentTimeMillis();
            videoStart = 0;
            activeViews = new ArrayList<>();
            selectors = new ArrayList<>();
            rageClicks = new ArrayList<>();
            keyboardEvents = new ArrayList<>();
            multitouches = new ArrayList<>();
            interceptedRequests = new ArrayList<>();
            touchEvents = new ArrayList<>();
            gestures = new ArrayList<>();
            // These four lists are passed through rebase with the new startTime instead of being
            // emptied, so their state carries into the next record.
            orientationEvents = ListUtils.rebase(orientationEvents, startTime);
            navigations = ListUtils.rebase(navigations, startTime);
            interactions = ListUtils.rebase(interactions, startTime);
            trackingModes = ListUtils.rebase(trackingModes, startTime);
        }
    }

    @Override
    public String toString()
    {
        // Includes sessionName, the counters, the responses and most event lists; navigations,
        // interactions, trackingModes and touchEvents are not printed.
        return "SessionInstance{" +
                "activeViews=" + activeViews +
                ", selectors=" + selectors +
                ", rage_clicks=" + rageClicks +
                ", keyboard_events" + keyboardEvents +
                ", multitouches=" + multitouches +
                ", orientation_events=" + orientationEvents +
                ", intercepted_Requests=" + interceptedRequests +
                ", gestures=" + gestures +
                ", weakActivity=" + weakActivity +
                ", sessionName='" + sessionName + '\'' +
                ", start=" + startTime +
                ", videoStart=" + videoStart +
                ", checkResponse=" + checkResponse +
                ", initResponses=" + initResponses +
                ", isClosing=" + closing +
                ", recordCounter=" + recordCounter +
                ", isBackgroundSession=" + backgroundSession +
                '}';
    }

    /**
     * True when an init response exists for the counter but video is not supported; hasVideoRecord
     * covers the case where it is supported.
     */
    public boolean needsPlainRecord(int counter)
    {
        return (hasInitResponse(counter) && !isVideoSupported());
    }

    public void addFocusSelectorWithDelay(SelectorEvent event) {
        if(!busy.get())
        {
            // The delay is the number of milliseconds since lastFocusTime was set by
            // addFocusSelector.
            event.setDelay(System.currentTimeMillis() - lastFocusTime);
            selectors.add(event);
            App.getEventTracker().trackSelector("focus", event);
        }
    }

    public boolean hasVideoRecord(int counter)
    {
        return hasInitResponse(counter) && isVideoSupported();
    }

    public boolean hasInitResponseFor(String counter)
    {
        // Same test as hasInitResponse, but the counter is already given as the map's string key.
        return (checkResponse != null && initResponses.get(counter) != null);
    }

    public void onSessionEnd(String suid)
    {
        // Without a check response, the stored session state is reset; otherwise only the first
        // counter that lacks a cached init response is removed.
        if(checkResponse == null)
        {
            App.getSessionStore().resetSessionState(false, sessionName);
        }
        else
        {
            removeStaleInitResponse();
        }
    }
}
