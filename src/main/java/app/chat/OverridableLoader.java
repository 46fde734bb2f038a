/*
 * Base for loaders whose subclasses override only the load variant they need; calling a variant
 * that was not overridden throws a RuntimeException.
 */
package app.chat;

import android.content.Context;

public abstract class OverridableLoader<T> {
	public T load() {
		throw new RuntimeException("This method should be overridden in order to be used");
	}

	public T load(Context context) {
		throw new RuntimeException("This method should be overridden in order to be used");
	}
}
