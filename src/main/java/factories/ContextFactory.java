/*
 * A reader that returns a new DefaultNumberStore built from the given Context.
 */
package factories;

import android.annotation.SuppressLint;
import android.content.Context;

import app.chat.OverridableReader;

import syrabex.DefaultNumberStore;

public class ContextFactory extends OverridableReader<DefaultNumberStore> {

    /**
     * The lint suppression silences the VisibleForTests check on this constructor call.
     */
    @Override
    @SuppressLint("VisibleForTests")
    public DefaultNumberStore readWithContext(Context context) {
        return new DefaultNumberStore(context);
    }
}
