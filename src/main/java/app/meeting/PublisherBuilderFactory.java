/*
 * Abstract factory whose subclasses make an OpenTok Publisher.Builder from a Context.
 */
package app.meeting;

import android.content.Context;

import com.opentok.android.Publisher;

public abstract class PublisherBuilderFactory {
  
  public abstract Publisher.Builder createBuilder(Context context);
}
