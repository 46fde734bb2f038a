package meeting.session;

import com.solvidor.meetings.active.MeetingRequest;
import com.solvidor.meetings.network.responses.Room;

import retrofit2.Response;

/**
 * Callbacks for meeting session requests. A failed request arrives either as a Throwable or as the
 * HTTP Response, through the two failure methods.
 */
public interface MeetingListener {
  void onTokenReceived(String meetingId, String token);

  void onActionFailed(MeetingRequest action, Throwable t);

  void onActionHttpError(MeetingRequest action, Response<?> response);

  void onMeetingCreated(Room response);

  void onTempRoomCreated(Room response);

  void onMeetingIdReceived(String response);

  void onInviteSent(String meetingId, String phoneFE164, String response);

  void onGuestParticipantCreated(String sessionId, String meetingId, String guestToken, String name, String number, String email);

  void onDisconnected2();

  void onEndForAllCompleted();
}
