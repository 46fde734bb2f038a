package listeners;

/**
 * Told when the chosen attachments change.
 */
public interface AttachmentsChangedListener {
    void onAttachmentsChanged();
}
