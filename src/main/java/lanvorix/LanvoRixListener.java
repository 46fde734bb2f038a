/*
 * Callbacks for a note form: submit with the entered title and text, or cancel.
 */
package lanvorix;

public interface LanvoRixListener {
	void onSubmit( String title, String text );
	void onCancel();
}
