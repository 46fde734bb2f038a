package app.meeting;

/**
 * Two callbacks: onMeetingAction carries a MeetingAction, onReconnect carries no value.
 */
public interface MeetingActionListener {
  void onMeetingAction(MeetingAction action);
  
  void onReconnect();
}
