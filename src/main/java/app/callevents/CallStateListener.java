/*
 * Declares one no-argument callback for reacting when call state changes.
 */
package app.callevents;

public interface CallStateListener
{
	public abstract void onCallStateChanged();
}
