/*
 * Callbacks for meeting operations. They deliver tokens, room and session details, the results of
 * creating a meeting or a guest participant, disconnection and end-for-all completion. Failures
 * are split into thrown errors and HTTP error responses, and each one carries the MeetingRequest
 * that failed.
 */
package meeting.session;

import com.solvidor.meetings.active.MeetingRequest;
import com.solvidor.meetings.network.responses.Room;

import retrofit2.Response;

public interface MeetingListener {
  void onTokenReceived(String apiKey, String token);

  void onActionFailed(MeetingRequest action, Throwable t);

  void onActionHttpError(MeetingRequest action, Response<?> response);

  void onTempRoomCreated(Room room);

  void onRoomDetailsReceived(Room room);

  void onSessionIdReceived(String sessionId);

  void onMeetingCreated(String apiKey, String sessionId, String token);

  void onGuestParticipantCreated(String apiKey, String sessionId, String token, String vbcAccessToken, String guestId, String accountId);

  void onDisconnected2();

  void onEndForAllCompleted();
}
