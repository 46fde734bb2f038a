/*
 * Listens on the app's event bus for lifecycle events and turns visible or invisible states into
 * open reports. The single instance registers itself on the bus when getInstance first creates it,
 * so no events reach it before that call. Each handled event reports a direct open, and a visible
 * event first reports the activity it carries.
 */
package app.analytics;

import android.app.Activity;

import com.squareup.otto.Subscribe;
import app.events.AppSingleton;
import app.logging.LoggerProvider;

import com.solvidor.infrastructure.utils.MyAppLifecycleEvent;
import com.solvidor.infrastructure.utils.MyAppLifecycleEvent.MyApplicationStatusEnum;

public class OpenAppReporter {

    /**
     * Created on the first getInstance call and kept from then on, as nothing here clears it.
     */
    private static OpenAppReporter instance;

    private OpenAppReporter() {
        AppSingleton.getInstance().getBus().register(this);
    }

    public static OpenAppReporter getInstance() {
        if (instance == null) {
            instance = new OpenAppReporter();
        }
        return instance;
    }

    private boolean isVisible(MyApplicationStatusEnum applicationStatusEnum) {
        return applicationStatusEnum.equals(MyApplicationStatusEnum.VISIBLE);
    }
    
    private boolean isVisibleOrInvisible(MyApplicationStatusEnum applicationStatusEnum) {
        return applicationStatusEnum.equals(MyApplicationStatusEnum.VISIBLE) || applicationStatusEnum.equals(MyApplicationStatusEnum.INVISIBLE);
    }

    @Subscribe
    public void onApplicationLifecycleEvent(MyAppLifecycleEvent event) {
        LoggerProvider.getLogger().logMessage("OpenAppReporter:onApplicationLifecycleEvent() event = " + event);

        MyApplicationStatusEnum applicationStatusEnum = event.getMyApplicationStatusEnum();

        // Any status other than VISIBLE or INVISIBLE ends the handler without a report.
        if (!isVisibleOrInvisible(applicationStatusEnum)) {
            return;
        }
 
        // VISIBLE reports the activity and then a DIRECT open; INVISIBLE reports only the DIRECT
        // open.
        if (isVisible(applicationStatusEnum)) {
            reportActivityOpen(event.getActivity());
        }

        reportOpen(OpenSource.DIRECT);
    }

    public void reportOpen(OpenSource openSource) {
    }
    
    private void reportActivityOpen(Activity activity) {
    }

    /**
     * Each source carries the label that getEventAnalyticsType returns, for example
     * VOICEMAIL_NOTIFICATION gives "VoiceMail Notification".
     */
    public enum OpenSource {

        DIRECT("Direct"),
        INCOMING_CALL_NOTIFICATION("Incoming Call Notification"),
        MESSAGE_NOTIFICATION("Message Notification"),
        MISSED_CALL_NOTIFICATION("Missed Call Notification"),
        MISSED_MEETING_NOTIFICATION("Missed Meeting Notification"),
        VOICEMAIL_NOTIFICATION("VoiceMail Notification"),
        REMIND_ME_LATER_NOTIFICATION("Remind Me Later Notification"),
        COMPLETE_CALL_NOTIFICATION("Complete call using"),
        NO_AUDIO_PERMISSION_NOTIFICATION("No Audio Permission Notification");
        
        private String eventAnalyticsType;
        
        OpenSource(String eventAnalyticsType) {
            this.eventAnalyticsType = eventAnalyticsType;
        }
        
        public String getEventAnalyticsType() {
            return eventAnalyticsType;
        }
    }
}
