/*
 * A non-null address means started: start registers with the bus only on the first call and
 * refreshes at once on the caller's thread, bus events post a refresh to the main thread, and stop
 * unregisters and clears the address. countVoicemails is static and works without start.
 */
package unread.badges;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import app.events.AppSingleton;
import voicemail2.VoicemailCursor;
import voicemail2.VoicemailManager;

/**
 * Counts unread voicemails: all of them ({@link #countVoicemails()}), or, while started, those
 * from one address, telling the listener again on the main thread whenever the voicemails change.
 */
public class VoicemailsUnreadCounter {

    public interface Listener {
        void onUnreadCountChanged(int count, String address);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String address;

    public VoicemailsUnreadCounter(Listener listener) {
        this.listener = listener;
    }

    public static int countVoicemails() {
        return count(VoicemailManager.getInstance().getUnreadVoicemail());
    }

    public void start(String address) {
        // Calling start while already started only switches the address, so the bus never holds
        // this object twice.
        if (this.address == null) {
            AppSingleton.getInstance().getBus().register(this);
        }
        this.address = address;
        refresh();
    }

    public void stop() {
        if (address != null) {
            AppSingleton.getInstance().getBus().unregister(this);
            address = null;
        }
    }

    @Subscribe
    public void onVoicemailsChanged(VoicemailManager.QueryOptions queryOptions) {
        // Posted to the main looper, so the listener runs on the main thread; a refresh posted
        // before stop finds the address null and does nothing.
        handler.post(this::refresh);
    }

    private void refresh() {
        // Copied once so the address queried is the same one reported, even if stop runs
        // meanwhile.
        String current = address;
        if (current != null) {
            listener.onUnreadCountChanged(count(VoicemailManager.getInstance().getUnreadVoicemailByCallerId(current)), current);
        }
    }

    /**
     * A null cursor counts as 0; the cursor is closed even when getCount throws.
     */
    private static int count(VoicemailCursor cursor) {
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Override
    public String toString() {
        return "VoicemailsUnreadCounter{address=" + address + '}';
    }
}
