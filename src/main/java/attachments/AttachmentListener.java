/*
 * Callbacks invoked when a set of attachments changes or is cleared.
 */
package attachments;

public interface AttachmentListener
{

    void onAttachmentsChanged();

    void onAttachmentsCleared();

}
