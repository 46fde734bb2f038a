package cache;

/**
 * The contacts cache's events on the app's bus.
 */
public final class ContactsCache {

    private ContactsCache() {
    }

    /** Posted when the contacts cache finished a sync (lists showing contact names reload). */
    public static class ContactsCacheSyncComplete {
    }
}
