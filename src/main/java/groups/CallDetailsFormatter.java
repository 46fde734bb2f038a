package groups;

/**
 * Event posted when the user's business inboxes (TelneLix data) were fetched again; subscribers
 * reload what they show from them. It carries nothing.
 */
public class CallDetailsFormatter {
}
