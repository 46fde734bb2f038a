/*
 * Downloads images referenced by recent messages into a social_images directory in app storage on
 * one shared background thread, and later shows a cached file as a circle-cropped bitmap through
 * Glide. downloadImage and loadInto connect only through the local file name, which
 * resolveImageFile maps to a path in that directory. The executor is static, so every instance
 * shares its queue; resetExecutor swaps in a fresh one, stops the old one's work and deletes the
 * cached images.
 */
package app.groups;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging2.MessagingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Managing the images sent by the social integration when sending a message.
 * Downloads the image and sets the image to the image view.
 */
public class SocialImageManager {

    /**
     * Not final because resetExecutor replaces it.
     */
    private static ThreadPoolExecutor executor = createExecutor();
    private final Context appContext;

    public SocialImageManager(@NonNull Context context) {
        /*
         * Just keep the application context to avoid holding onto the activity context
         */
        this.appContext = context.getApplicationContext();
    }

    /**
     * The new executor is installed before the old one is shut down, so concurrent downloadImage
     * calls do not reach a shut-down pool; shutdownNow drops queued downloads and interrupts a
     * running one, whose blocking get then ends with InterruptedException and is logged.
     */
    public static void resetExecutor(@NonNull Context context) {
        ThreadPoolExecutor executor = SocialImageManager.executor;
        SocialImageManager.executor = createExecutor();
        executor.shutdownNow();
        MessagingUtils.deleteRecursively(getImageDir(context));
    }

    private static ThreadPoolExecutor createExecutor() {
        // No core threads and at most one: a single worker starts on demand, downloads run one at
        // a time in submission order, and the worker exits after 30 idle seconds.
        return new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    private static File resolveImageFile(@NonNull Context context, @NonNull String imageName) {
        return new File(getImageDir(context), imageName);
    }

    private static File getImageDir(@NonNull Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, and internal app
        // storage is used then.
        File externaldir = context.getExternalFilesDir(null);
        if (externaldir == null) {
            externaldir = new File(context.getFilesDir().getAbsolutePath());
        }

        externaldir = new File(externaldir, "social_images");
        // Runs on every resolve, so the directory is recreated after resetExecutor deletes it; the
        // mkdirs result is not checked.
        externaldir.mkdirs();
        return externaldir;
    }

    /**
     * The absolute difference makes future timestamps count too. For example, a message 2 days old
     * gives 172,800,000 ms, under the 259,200,000 ms limit, so it is recent; one exactly 3 days
     * old is not.
     */
    private boolean isRecent(long messageTimeStamp) {
        long timeDiff = Math.abs(System.currentTimeMillis() - messageTimeStamp);
        long maxTimeDiff = TimeUnit.DAYS.toMillis(3);
        return maxTimeDiff > timeDiff;
    }

    public void downloadImage(@NonNull String url, @NonNull String localName, long timestamp) {
        // Images for older messages are not fetched, so loadInto finds a file only if an earlier
        // download saved one.
        if (isRecent(timestamp)) {
            executor.execute(new DownloadImageCommand(appContext, url, localName));
        }
    }

    /**
     * The file is not checked for existence before Glide loads it, and the callback is not used.
     */
    public void loadInto(@NonNull ImageView imageView, @NonNull String localName, ImageCallback callback) {
        File file = resolveImageFile(appContext, localName);
        Glide
            .with(appContext)
            .asBitmap()
            .load(Uri.fromFile(file))
            .centerCrop()
            .transform(new CircleCrop())
            .into(imageView);
    }

    /**
     * Lets the static nested download command resolve paths with the same directory rule.
     */
    static File getCachedImageFile(Context context, String localName) {
        return resolveImageFile(context, localName);
    }

    public interface ImageCallback {
    }

    private static class DownloadImageCommand implements Runnable {

        protected final Context context;
        private final String url;
        protected final String localName;

        public DownloadImageCommand(@NonNull Context context, @NonNull String url, @NonNull String localName) {
            this.context = context;
            this.url = url;
            this.localName = localName;
        }

        @Override
        public void run() {
            File file = getCachedImageFile(context, localName);
            // A file already on disk is not downloaded again, so a given localName keeps the first
            // image saved under it.
            if (!file.exists()) {
                try {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SocialImageManager:DownloadImageCommand:run() starting url=" + url);
                    // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, asking for the source at
                    // its original size; get blocks this worker until the download completes.
                    File image = Glide.with(context)
                        .download(Uri.parse(url))
                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
                    // Copies Glide's downloaded file into the social_images directory, then
                    // deletes Glide's file.
                    MessagingUtils.copyStreamToFile(new FileInputStream(image), file);
                    image.delete();
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "SocialImageManager:DownloadImageCommand:run() file saved " + file.getAbsolutePath());
                } catch (InterruptedException | RuntimeException | ExecutionException | IOException e) {
                    LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "SocialImageManager:DownloadImageCommand:run()", e);
                }
            }
        }
    }
}
