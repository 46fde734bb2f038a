/*
 * Callbacks reporting an option, by position, name and key, being selected or deselected.
 */
package app.followme;

public interface SelectionListener {
    void onOptionSelected(int position, String name, int key);
    void onOptionDeselected(int position, String name, int key);
}
