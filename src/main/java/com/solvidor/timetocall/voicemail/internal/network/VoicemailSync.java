/*
 * Retrofit endpoints for voicemail: listing messages for one extension or for the user, optionally
 * bounded by start and end dates, then streaming, deleting or setting the read flag of one
 * message. Each call takes the Authorization header value as an argument. A single message is
 * addressed by mailbox id, message id and folder, values a VoicemailSyncEvent carries.
 */
package com.solvidor.timetocall.voicemail.internal.network;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface VoicemailSync {

  /**
   * Request body for markVoicemailAsRead; the constructor takes the mailbox id first and the
   * message id second, the reverse of the field order, so argument order matters.
   */
  public static class MarkAsReadInfo {
    private long id;
    private long mailboxid;
    private boolean read;

    public MarkAsReadInfo(long mailboxId, long id, boolean read) {
      this.id = id;
      this.mailboxid = mailboxId;
      this.read = read;
    }

    /**
     * Equal only when message id, mailbox id and read flag all match, so the same message with a
     * different read value counts as different.
     */
    @Override
    public boolean equals(Object o) {

      if (this == o) return true;
      if (o == null) return false;
      if (getClass() != o.getClass()) return false;
      MarkAsReadInfo markAsReadInfo = (MarkAsReadInfo) o;
      if(id != markAsReadInfo.id) return false;
      if(mailboxid != markAsReadInfo.mailboxid) return false;
      if(read != markAsReadInfo.read) return false;
      return true;
    }
  }

  /**
   * One entry of the list endpoints' response; every field is a String, so id, timestamp and
   * duration arrive as text.
   */
  public class VoicemailSyncEvent {

    public String callerid;
    public String id;
    public String mailboxid;
    public String timestamp;
    public String folder;
    public String duration;
    public String comment;

    @Override
    public String toString() {
      return String.format("callerid = %s, id = %s, mailboxid = %s, timestamp = %s, folder = %s, duration = %s, comment =%s",
              callerid, id, mailboxid, timestamp, folder, duration, comment);
    }
  }

  /**
   * The kitId path segment is filled from the userId argument.
   */
  @GET("extension/{kitId}/voicemails")
  Call<List<VoicemailSyncEvent>> syncExtensionVoicemails(@Path("kitId") String userId,
                                                         @Header("Authorization") String authorization);

  /**
   * Same path with startDate and endDate query parameters; Retrofit omits a query parameter whose
   * value is null.
   */
  @GET("extension/{kitId}/voicemails")
  Call<List<VoicemailSyncEvent>> syncExtensionVoicemails(@Path("kitId") String userId,
                                                         @Header("Authorization") String authorization,
                                                         @Query("startDate") String startDate,
                                                         @Query("endDate") String endDate);

  /**
   * All requested extensions go in one query string value.
   */
  @GET("user/voicemails")
  Call<List<VoicemailSyncEvent>> syncUserVoicemails(@Header("Authorization") String authorization,
                                                    @Query("extensions") String extensions);

  @GET("user/voicemails")
  Call<List<VoicemailSyncEvent>> syncUserVoicemails(@Header("Authorization") String authorization,
                                                    @Query("extensions") String extensions,
                                                    @Query("startDate") String startDate,
                                                    @Query("endDate") String endDate);

  @GET("user/voicemail/audio")
  @Streaming
  Call<ResponseBody> downloadVoicemail(@Header("Authorization") String authorization,
                                        @Query("mailboxid") String mailboxid,
                                        @Query("id") String messageId,
                                        @Query("folder") String folder);

  @DELETE("user/voicemail")
  Call<ResponseBody> deleteVoicemail(@Header("Authorization") String authorization,
                                     @Query("mailboxid") String mailboxid,
                                     @Query("id") String messageId,
                                     @Query("folder") String folder);


  /**
   * Sets the read flag to the value in the body, so it can also mark a message unread.
   */
  @PUT("user/voicemail/read")
  Call<ResponseBody> markVoicemailAsRead(@Header("Authorization") String authorization,
                                         @Body MarkAsReadInfo body);
}
