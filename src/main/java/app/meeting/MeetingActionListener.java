package app.meeting;

/**
 * Two callbacks: onMeetingAction carries a MeetingAction, onDismiss carries no value.
 */
public interface MeetingActionListener {
  void onMeetingAction(MeetingAction action);
  
  void onDismiss();
}
