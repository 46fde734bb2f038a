/*
 * Abstract factory that creates an OpenTok Subscriber.Builder for a given stream and application
 * context, leaving construction to subclasses.
 */
package meeting.session;

import android.content.Context;

import com.opentok.android.Stream;
import com.opentok.android.Subscriber;

public abstract class SubscriberBuilderFactory {
  public abstract Subscriber.Builder createSubscriberBuilder(Context applicationContext, Stream stream);
}
