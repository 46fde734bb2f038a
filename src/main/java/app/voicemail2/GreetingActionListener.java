/*
 * Callbacks for the play, delete and record actions, each receiving the GreetingType it applies
 * to.
 */
package app.voicemail2;

import com.solvidor.timetocall.settings.voicemailsettings.GreetingType;

public interface GreetingActionListener {
  void onPlayGreeting(GreetingType greetingType);
  void onDeleteGreeting(GreetingType greetingType);
  void onRecordGreeting(GreetingType greetingType);
}
