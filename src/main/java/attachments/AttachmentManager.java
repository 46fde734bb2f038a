package attachments;

import android.content.Context;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvidor.messaging.MessagesDB;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Links and downloads of the messages: finds the link a message text holds, fetches a file by its
 * full URL, and keeps which sent messages' links are still pending or failed (by server id).
 */
public class AttachmentManager {

    interface DownloadService {
        @GET
        retrofit2.Call<ResponseBody> download(@Url String url);
    }

    private final Context context;
    private final MessagesDB store;
    private final Set<String> pending = ConcurrentHashMap.newKeySet();
    private final Set<String> failed = ConcurrentHashMap.newKeySet();
    private final DownloadService service = new Retrofit.Builder().baseUrl("http://localhost/").build().create(DownloadService.class);

    public AttachmentManager(@NonNull Context context, @NonNull MessagesDB store) {
        this.context = context.getApplicationContext();
        this.store = store;
    }

    /**
     * The first web link in the text, or null.
     */
    @Nullable
    public static String extractLink(@Nullable String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    @Nullable
    public static String findAttachment(@Nullable String text) {
        return extractLink(text);
    }

    public retrofit2.Call<ResponseBody> downloadAttachment(@NonNull String url, @NonNull Callback<ResponseBody> callback) {
        retrofit2.Call<ResponseBody> call = service.download(url);
        call.enqueue(callback);
        return call;
    }

    /**
     * A sent message with a link is pending until its link is handled; one without is done.
     */
    public void onMessageSent(@Nullable String body, @Nullable String serverId) {
        if (serverId == null) {
            return;
        }
        failed.remove(serverId);
        if (extractLink(body) != null) {
            pending.add(serverId);
        } else {
            pending.remove(serverId);
        }
    }

    public boolean isPending(@Nullable String serverId) {
        return serverId != null && pending.contains(serverId);
    }

    public boolean isFailed(@Nullable String serverId) {
        return serverId != null && failed.contains(serverId);
    }

    public void shutDown() {
        pending.clear();
        failed.clear();
    }
}
