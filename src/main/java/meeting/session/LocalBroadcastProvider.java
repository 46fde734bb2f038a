/*
 * Declares one abstract method that supplies a LocalBroadcastManager for a given application
 * context, leaving to subclasses how it is obtained.
 */
package meeting.session;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class LocalBroadcastProvider {
  public abstract LocalBroadcastManager getBroadcastManager(Context applicationContext);
}
