/*
 * Attachment for a remote Giphy GIF that carries its URL, title and size straight into a
 * GiphyAttachment. There is no local copy, so delete does nothing.
 */
package app.attachment;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.giphy.sdk.core.models.Media;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.api.attachments.GiphyAttachment;

import lombok.EqualsAndHashCode;

/**
 * No field is explicitly included, so equality rests on the Uri through the base class; title and
 * size are ignored.
 */
@EqualsAndHashCode(callSuper = true, onlyExplicitlyIncluded = true)
public class UiGiphyAttachment extends UiAttachment {

    private final String title;
    private final Integer gifSize;

    public UiGiphyAttachment(@NonNull Uri uri, String title, Integer gifSize) {
        super(uri);
        this.title = title;
        this.gifSize = gifSize;
    }

    /**
     * Takes URL and size from the downsized rendition of the media.
     */
    public UiGiphyAttachment(@NonNull Media media) {
        this(Uri.parse(media.getImages().getDownsized().getGifUrl()), media.getTitle(), media.getImages().getDownsized().getGifSize());
    }

    @Override
    public void delete() {
    }

    @Override
    public Attachment toAttachment(Context context) {
        return new GiphyAttachment(uri, title, gifSize);
    }

}
