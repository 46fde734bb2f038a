package app.callbacks;

import android.view.View;

/***
 * Click listener behaviour wrapper, which stores the position of the item being clicked.
 */

public final class ItemClickListener implements View.OnClickListener {
    final OnItemClickCallback callback;
    final int position;

    /**
     * The position is fixed when the listener is built and can go stale if the list changes.
     */
    public ItemClickListener(OnItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback.onItemClick(position, v);
    }

    public static interface OnItemClickCallback {
        void onItemClick(int position, View view);
    }
}
