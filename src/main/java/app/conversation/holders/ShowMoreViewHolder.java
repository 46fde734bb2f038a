/*
 * Holds the frame layout of one list row, looked up once when the holder is built and kept in a
 * protected field for the package and subclasses.
 */
package app.conversation.holders;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;

public class ShowMoreViewHolder extends RecyclerView.ViewHolder {

    protected FrameLayout showMoreContainer;

    public ShowMoreViewHolder(View view){
        super(view);
        showMoreContainer = view.findViewById(R.id.messages_item_show_more_container);
    }
}
