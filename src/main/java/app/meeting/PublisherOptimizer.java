/*
 * Single-method interface that turns an OpenTok Publisher into a ParticipantStream.
 */
package app.meeting;

import com.opentok.android.Publisher;

import meeting.session.ParticipantStream;

public interface PublisherOptimizer {
  
  ParticipantStream createOptimization(Publisher publisher);
}
