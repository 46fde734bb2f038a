/*
 * Shared singleton whose reset and release calls do nothing, for callers that need an action
 * object with no effect.
 */
package app.chat;

public final class EmptyActions {

	public static final EmptyActions INSTANCE = new EmptyActions();

	private EmptyActions() {

	}

	public final void reset() {
		// Intentionally empty.
	}

	public final void release() {
		// Intentionally empty.
	}
}
