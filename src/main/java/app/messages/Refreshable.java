package app.messages;

/**
 * Something whose content can be reloaded on demand.
 */
public interface Refreshable {
    void refresh();
}
