/*
 * Holds the title and body text views of one detail row, looked up once when the row is created so
 * binding does not search the view tree again.
 */
package com.solvidor.timetocall.contacts;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;

class ContactEntryViewHolder extends RecyclerView.ViewHolder
{
    public final TextView title;
    public final TextView body;

    ContactEntryViewHolder( View cellView )
    {
        super( cellView );

        title = cellView.findViewById( R.id.entry_title );
        body = cellView.findViewById( R.id.entry_body );
    }
}
