package cache;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Disk cache choices for the images the app loads.
 */
public final class CacheStrategy {
    /** Previews of local attachments: the scaled result is kept, not the full file again. */
    public static final DiskCacheStrategy PREVIEW = DiskCacheStrategy.RESOURCE;

    private CacheStrategy() {
    }
}
