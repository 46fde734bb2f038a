package app.messages.diff;

import androidx.annotation.NonNull;

public class DiffContainer
{
    /**
     * the track id of the message i.e. unique id
     */
    private final String trackId;
    /**
     * the content of the message
     */
    private final String contentId;


    /**
     * Both ids must be non-null because the diff callback calls equals on them.
     */
    public DiffContainer(@NonNull String trackId, @NonNull String contentId)
    {
        this.trackId = trackId;
        this.contentId = contentId;
    }

    public String getContentId()
    {
        return contentId;
    }

    public String getTrackId()
    {
        return trackId;
    }

    @Override
    public String toString()
    {
        return "DiffContainer{" + "contentId='" + contentId + '\'' + ", trackId='" + trackId + '\'' + '}';
    }
}
