/*
 * Runs under Robolectric without JobTestBase, using only its static until(). The first test
 * installs account data built as a dynamic proxy, parses a meeting session from JSON with Gson,
 * and stores it in the meetings database and reads it back. It then binds the meeting to a log
 * row, clicks the row, and checks the details screen's name, participant count and duration. The
 * second test puts three guests with the same display name into a TreeSet and checks that all
 * three are kept, which holds only when their ordering tells them apart by more than the name.
 */
package com.solvidor.timetocall.meetings.details;

import static com.solvidor.timetocall.JobTestBase.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.solvidor.api.account.IAccountData;
import com.solvidor.meetings.network.responses.Session;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.account.InfrastructureManager;
import app.launch.MeetingJoiner;
import app.meeting.conflict.MeetingHistoryParticipant;
import app.meetings.db.MeetingWithParticipants;
import app.meetings.db.MeetingsDBHelper;
import meetings.MeetingsHandler;
import meetings.log.ui.MeetingLogViewHolder;
import meetings.log.ui.MissedMeetingsFragment;

/**
 * A meeting of the log opens its details: its name, when it ran, and who took part.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingDetailsTest {

    @Test
    public void aLoggedMeetingOpensItsDetails() throws Exception {
        // The proxy answers getExternalId with "ext-1", getLocaleString with "US", any method
        // returning boolean with false, and every other method with null.
        InfrastructureManager.getInstance().setAccountData((IAccountData) Proxy.newProxyInstance(IAccountData.class.getClassLoader(),
                new Class<?>[]{IAccountData.class},
                (proxy, method, args) -> method.getName().equals("getExternalId") ? "ext-1"
                        : method.getName().equals("getLocaleString") ? "US"
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        // start_time 1000 and end_time 61000 span 60 000, shown below as "1 min 0 sec";
        // participant "ext-1" matches the account's external id, and the two participants give the
        // count of 2 checked later.
        Session session = new Gson().fromJson("{\"session_id\":\"d1\",\"room_display_name\":\"Weekly\",\"start_time\":1000,"
                + "\"end_time\":61000,\"is_active\":false,\"session_owner\":\"ext-9\",\"room_type\":\"temporary\","
                + "\"participants\":[{\"participant_id\":\"ext-1\",\"display_name\":\"Me\",\"type\":\"Application\",\"state\":\"Left\"},"
                + "{\"participant_id\":\"ext-9\",\"display_name\":\"Robin\",\"type\":\"Application\",\"state\":\"Left\"}]}", Session.class);
        MeetingsDBHelper db = new MeetingsDBHelper();
        // The database is initialised with the application taken from a separate activity.
        db.init(Robolectric.setupActivity(AppCompatActivity.class).getApplication());
        // The insert and the read each run on a single-thread executor and are awaited with get();
        // insertMeetings must return true.
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> db.insertMeetings(List.of(session))).get());
        MeetingWithParticipants meeting = Executors.newSingleThreadExecutor().submit(() -> db.getMeetingBySessionId("d1")).get();

        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // The cell is inflated against a parent for its layout parameters but is not attached to
        // it.
        View row = LayoutInflater.from(host).inflate(R.layout.meetings_log_cell, new FrameLayout(host), false);
        MeetingLogViewHolder holder = new MeetingLogViewHolder(row, MeetingsHandler.INSTANCE, new MeetingJoiner());
        holder.bind(meeting, new MissedMeetingsFragment());
        // Clicking the bound row must start the details activity, whose intent is read from the
        // host.
        row.performClick();

        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(MeetingDetailsActivity.class.getName(), details.getComponent().getClassName());
        MeetingDetailsActivity screen = Robolectric.buildActivity(MeetingDetailsActivity.class, details).setup().get();
        TextView name = screen.findViewById(R.id.meeting_name);
        // The name and the participant count are polled because the screen fills them in after
        // setup.
        until(() -> "Weekly".contentEquals(name.getText()));
        TextView participants = screen.findViewById(R.id.number_of_participants_label);
        until(() -> participants.getText().toString().contains("2"));
        // 61000 minus 1000 is 60 000 ms, one minute and no seconds.
        assertEquals("1 min 0 sec", ((TextView) screen.findViewById(R.id.meeting_info_cell_duration)).getText().toString());
    }

    @Test
    public void sameNamedParticipantsAreAllFoundInTheSortedList() {
        // The three participants differ in the id passed first and fourth but share the display
        // name "Guest".
        List<MeetingHistoryParticipant> guests = Stream.of("g1", "g2", "g3")
                .map(id -> new MeetingHistoryParticipant(id, false, false, id, null, false, null, "Guest"))
                .collect(Collectors.toList());
        // A TreeSet keeps one of any elements that compare equal, so containsAll passes only if
        // each guest is kept or compares equal to a kept one.
        assertTrue(new TreeSet<>(guests).containsAll(guests));
    }
}
