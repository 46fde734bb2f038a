package analytics;

import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.Participant;

import java.util.HashMap;
import java.util.Map;

import app.analytics2.AnalyticsTracker;
import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * Follows an incoming call from its push (trackIncomingCall, by the call's server id) to what the
 * user did with it (the status: Answered, Rejected, ...), and reports it once as an "Incoming Call"
 * event. A call without a tracked push is reported with "Push" false.
 */
public class IncomingCallAnalyticsReporter {

    private static IncomingCallAnalyticsReporter instance;

    private final Map<String, Report> reports = new HashMap<>();

    private static class Report {
        boolean blocked;
        boolean fromPush;
    }

    public static synchronized IncomingCallAnalyticsReporter getInstance() {
        if (instance == null) {
            instance = new IncomingCallAnalyticsReporter();
        }
        return instance;
    }

    public synchronized void trackIncomingCall(String serverId) {
        Report report = new Report();
        report.fromPush = true;
        reports.put(serverId, report);
    }

    public synchronized boolean hasReport(String serverId) {
        return reports.containsKey(serverId);
    }

    public synchronized void setReportOrigin(String serverId, boolean blocked) {
        Report report = reports.get(serverId);
        if (report != null) {
            report.blocked = blocked;
        }
    }

    public synchronized void setReportStatusFromCall(CallSessionManager call, String status) {
        if (call == null || call.getParticipants().isEmpty()) {
            return;
        }
        Participant participant = call.getParticipants().get(0);
        Report report = reports.remove(participant.getServerID());
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,
                "IncomingCallAnalyticsReporter:setReportStatusFromCall() " + participant.getServerID() + " " + status);
        Map<String, Object> atts = new HashMap<>();
        atts.put("Status", status);
        atts.put("Push", report != null && report.fromPush);
        atts.put("Blocked", report != null && report.blocked);
        AnalyticsTracker.getInstance().logEventWithParams("Incoming Call", atts);
    }
}
