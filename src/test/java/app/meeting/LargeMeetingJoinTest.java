package app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opentok.android.Publisher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.meetings.db.MeetingWithParticipants;
import app.meetings.db.ParticipantRecord;
import com.solvidor.meetings.db.ParticipantState;
import com.solvidor.meetings.network.responses.ParticipantType;
import meeting.session.ParticipantStream;
import publisher.PublisherListener;

/**
 * Joining a meeting with more active participants than the optimisation minimum (10) keeps the
 * publisher off the session and reports the forced mute; invited participants do not count, so a
 * meeting of ten active ones is joined with the microphone on.
 */
@RunWith(RobolectricTestRunner.class)
public class LargeMeetingJoinTest {
    private final List<Publisher> published = new ArrayList<>();
    private final PublisherListener session = new PublisherListener() {
        @Override
        public boolean isPublishing() {
            return true;
        }

        @Override
        public void onPublisherCreated(Publisher publisher) {
            published.add(publisher);
        }

        @Override
        public void onPublisherDestroyed(Publisher publisher) {
        }
    };
    private final PublisherOptimizer optimizer = publisher -> new ParticipantStream(publisher, "me", ParticipantType.APPLICATION, "Me");

    private static MeetingWithParticipants meeting(int active, int invited) {
        MeetingWithParticipants m = new MeetingWithParticipants();
        for (int i = 0; i < active + invited; i++) {
            m.getParticipants().add(new ParticipantRecord("p" + i, "P" + i,
                    i < active ? ParticipantState.JOINED : ParticipantState.INVITED, null, "s"));
        }
        return m;
    }

    private PublisherController joinWithMicrophone(MeetingWithParticipants meeting, List<MeetingOptimization> forced) {
        PublisherController controller = new PublisherController(new WeakReference<>(session), new WeakReference<>(optimizer),
                RuntimeEnvironment.getApplication());
        controller.getOptimizationEvents().subscribe(e -> forced.add(e.getReason()));
        controller.initVideoPublisher(false, true, false, true);
        controller.onMeetingJoined(meeting);
        return controller;
    }

    @Test
    public void elevenActiveParticipantsKeepThePublisherOffAndMuted() {
        List<MeetingOptimization> forced = new ArrayList<>();
        PublisherController controller = joinWithMicrophone(meeting(11, 0), forced);
        assertEquals(ConnectionState.OPTIMIZED, controller.getConnectionStateValue());
        assertEquals(List.of(MeetingOptimization.PUBLISHER_OPTIMIZATIONS), forced);
        assertTrue(published.isEmpty());
    }

    @Test
    public void invitedParticipantsDoNotCount() {
        List<MeetingOptimization> forced = new ArrayList<>();
        PublisherController controller = joinWithMicrophone(meeting(10, 5), forced);
        assertEquals(ConnectionState.CONNECTING, controller.getConnectionStateValue());
        assertTrue(forced.isEmpty());
        assertEquals(1, published.size());
        assertTrue(controller.getPublisherState().isPinned());
    }
}
