package app.calls;

/**
 * This interface is used to notify the hosting activity of flip call error user actions such as
 * pressing the positive or negative button in error dialog
 */
public interface FlipCallErrorListener {

    /**
     * Called after the error dialog closes by its positive button.
     */
    void onPositiveClicked();

    /**
     * Called after the cancel button closes the dialog.
     */
    void onNegativeClicked();
}
