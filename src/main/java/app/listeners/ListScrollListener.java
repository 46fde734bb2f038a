/*
 * Reacts only to the dragging state, so a fling settling or a programmatic scroll leaves the
 * keyboard alone.
 */
package app.listeners;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hides the soft keyboard when the user starts scrolling a list.
 */
public class ListScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            InputMethodManager imm = (InputMethodManager) recyclerView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService can return null; in that case the keyboard is left as it is.
            if (imm != null) {
                // The list's window token names the window to act on. Flag 0 hides the keyboard
                // whether it was shown implicitly or explicitly.
                imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
            }
        }
    }
}
