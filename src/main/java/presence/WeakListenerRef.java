/*
 * Weak reference to a presence listener whose equality and hash rest on a key fixed at
 * construction. A new wrapper for the same listener therefore finds the stored one in a set even
 * after collection clears it.
 */
package presence;

import java.lang.ref.WeakReference;

class WeakListenerRef extends WeakReference<PresenceListener> {
    private final String key;

    public WeakListenerRef(PresenceListener listener) {
        super(listener);

        if (listener != null) {
            // For example, a listener of class a.B whose hashCode is 255 gets the key a.B@ff.
            key = listener.getClass().getName() + "@" + Integer.toHexString(listener.hashCode());
        } else {
            key = "null";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj != null) {
            Class<?> objClass = obj.getClass();
            if (WeakListenerRef.class == objClass) {
                WeakListenerRef other = (WeakListenerRef)obj;
                return key.equals(other.key);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public String toString() {
        return "Uuid: " + key + '\n' + "Actual Reference: " + String.valueOf(get());
    }
}
