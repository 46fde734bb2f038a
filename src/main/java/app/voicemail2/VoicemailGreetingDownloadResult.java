/*
 * Immutable value recording which greeting was downloaded, to which file, and the status code the
 * loader settled on. isSuccess is true only for 200.
 */
package app.voicemail2;

import androidx.annotation.NonNull;

import com.solvidor.timetocall.settings.voicemailsettings.GreetingType;

public class VoicemailGreetingDownloadResult {
  private final GreetingType greeting;
  private final String filename;
  private final int statusCode;

  /**
   * greeting and filename must not be null, because equals and hashCode dereference both.
   */
  public VoicemailGreetingDownloadResult(@NonNull GreetingType greeting, @NonNull String filename, int statusCode) {
    this.greeting = greeting;
    this.filename = filename;
    this.statusCode = statusCode;
  }

  public GreetingType getGreeting() {
    return greeting;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public boolean isSuccess() {
    return statusCode == 200;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || VoicemailGreetingDownloadResult.class != o.getClass()) return false;

    VoicemailGreetingDownloadResult that = (VoicemailGreetingDownloadResult) o;

    if (statusCode != that.statusCode) return false;
    // Greetings are compared by reference and file names by content. hashCode mixes the same three
    // fields with multiplier 31, so equal results hash alike.
    if (greeting != that.greeting) return false;
    return filename.equals(that.filename);
  }

  @Override
  public int hashCode() {
    int result = greeting.hashCode();
    result = 31 * result + filename.hashCode();
    result = 31 * result + statusCode;
    return result;
  }

  @Override
  public String toString() {
    return "VoicemailGreetingDownloadResult{" +
      "greeting=" + greeting +
      ", filename='" + filename + '\'' +
      ", statusCode=" + statusCode +
      '}';
  }
}
