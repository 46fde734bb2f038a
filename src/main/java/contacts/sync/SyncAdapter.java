/*
 * Base for contact sync steps, which the caller resets and runs against a Writer.
 */
package contacts.sync;

import com.solvidor.contacts.Writer;

public abstract class SyncAdapter {
    public abstract void reset(Writer writer);

    public abstract void sync(Writer writer);
}
