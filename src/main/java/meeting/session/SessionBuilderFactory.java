/*
 * Abstract factory that creates an OpenTok Session.Builder from an application context, session id
 * and API key, leaving construction to subclasses.
 */
package meeting.session;

import android.content.Context;

import com.opentok.android.Session;

public abstract class SessionBuilderFactory {
  public abstract Session.Builder createSessionBuilder(Context applicationContext, String sessionId, String apiKey);
}
