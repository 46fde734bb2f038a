/*
 * Meeting action kinds: UNKNOWN plus three named actions.
 */
package app.meeting;

public enum MeetingAction {

  UNKNOWN,
  
  CHANGE_PUBLISHER_TYPE,
  OPTIMIZATION,
  LEAVE_MEETING

}
