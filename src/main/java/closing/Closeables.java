package closing;

import kotlin.ExceptionsKt;

public final class Closeables {
    /**
     * Closes the resource; if an exception is already in flight, a failure while closing is added to it as suppressed.
     */
    public static final void closeAndSuppress(AutoCloseable closeable, Throwable cause) throws Exception {
        // A null closeable does nothing. With no pending cause, a close failure propagates.
        // Otherwise it is attached to cause as suppressed, leaving cause for the caller.
        if (closeable != null) {
            if (cause == null) {
                closeable.close();
            } else {
                try {
                    closeable.close();
                } catch (Throwable th) {
                    ExceptionsKt.addSuppressed(cause, th);
                }
            }
        }
    }
}
