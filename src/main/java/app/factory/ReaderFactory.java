/*
 * OverridableReader whose readWithContext creates a contacts Reader bound to the given context.
 */
package app.factory;

import android.content.Context;

import app.chat.OverridableReader;

import com.solvidor.contacts.Reader;

public class ReaderFactory extends OverridableReader<Reader> {
    @Override
    public Reader readWithContext(Context context) {
        return  new Reader(context);
    }
}
