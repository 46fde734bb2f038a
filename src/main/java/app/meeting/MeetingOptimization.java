/*
 * Four meeting optimization kinds, two of them named for forced muting.
 */
package app.meeting;

public enum MeetingOptimization {
  
  MUTE_FORCED_ALL,
  MUTE_FORCED_STREAM,
  LARGE_MEETING,
  PUBLISHER_OPTIMIZATIONS
  
}
