/*
 * Shows a list of (title, body) string pairs, one row each. A long press on a row's body opens a
 * one-entry dialog, and choosing the entry copies that body text to the clipboard. The list is
 * held by reference as given, so changes to it only show after the caller notifies the adapter.
 * The stored context builds the dialog and its adapter, and fetches the clipboard service.
 */
package com.solvidor.timetocall.contacts;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import menu.ActionItem;
import menu.ActionOptionAdapter;

import com.vocalocity.Administration.R;

import java.util.ArrayList;
import java.util.List;

import app.logging.Logger2;
import app.logging.LoggerProvider;

class ContactDetailsInfoEntryAdapter extends RecyclerView.Adapter<ContactEntryViewHolder>
{
    /**
     * Each pair's first value is the row title and its second is the body text that gets copied.
     */
    private ArrayList<Pair<String, String>> entries;
    private Context context;

    ContactDetailsInfoEntryAdapter( ArrayList<Pair<String, String>> entries, Context context )
    {
        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "ContactDetailsInfoEntryAdapter:ContactDetailsInfoEntryAdapter() creating a new adapter with data: " + entries );

        this.entries = entries;
        this.context = context;
    }

    @Override
    public int getItemCount()
    {
        // Logs on every call; RecyclerView may call this many times during layout.
        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "ContactDetailsInfoEntryAdapter:getItemCount() returning: " + entries.size() );

        return entries.size();
    }

    @Override
    public void onBindViewHolder( ContactEntryViewHolder holder, int position )
    {
        Pair<String, String> cellData = entries.get( position );

        final String title = cellData.first;
        final String body = cellData.second;

        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "ContactDetailsInfoEntryAdapter:onBindViewHolder() setting VH for "
                + "position: " + position + ", with data: (" + title + ", " + body + ")" );

        holder.title.setText( title );
        holder.body.setText( body );

        // The listener is set again on each bind because holders are recycled. It captures this
        // position's body, so a reused row copies its current text, not an older one.
        holder.body.setOnLongClickListener( new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick( View v )
            {
                List<ActionItem> actionItemList = new ArrayList<>( 1 );
                // Only one action exists, so the click handler ignores which entry was chosen and
                // always copies.
                actionItemList.add( new ActionItem( R.drawable.ic_copy, R.string.contact_details_long_click_copy, 0 ) );
                ActionOptionAdapter actionOptionAdapter = new ActionOptionAdapter( context, R.layout.action_option_cell, actionItemList );

                AlertDialog.Builder popupOptionsAlert = new AlertDialog.Builder( context );
                popupOptionsAlert.setAdapter( actionOptionAdapter, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService( Context.CLIPBOARD_SERVICE );

                        // The clip label comes from a string resource and the clip content is the
                        // row's body text.
                        ClipData clip = ClipData.newPlainText( context.getString( R.string.call_cell_long_click_copy_number_clip_number ), body );
                        clipboard.setPrimaryClip( clip );
                    }
                } );

                popupOptionsAlert.show();

                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        } );
    }

    @Override
    public ContactEntryViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
        View cellView = inflater.inflate( R.layout.contact_details_entry, parent, false );

        return new ContactEntryViewHolder( cellView );
    }
}
