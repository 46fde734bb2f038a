/*
 * Holds a row's header TextView, found in the item view by the id from getTextViewId. That id is
 * read in the constructor, so it must not depend on subclass fields.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView headerView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerView = itemView.findViewById(getTextViewId());
    }

    protected abstract int getTextViewId();
}
