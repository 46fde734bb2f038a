/*
 * Callbacks for an OpenTok Publisher's creation and destruction, plus a publishing-state query.
 */
package publisher;

import com.opentok.android.Publisher;

public interface PublisherListener {

    boolean isPublishing();
    void onPublisherCreated(Publisher publisher);

    void onPublisherDestroyed(Publisher publisher);

}
