/*
 * Supplies a fixed, three-row list in which each row pairs an icon, a title and a body text
 * resource with an int request code. onCreateViewHolder inflates a row and sets the adapter itself
 * as that row's click listener. onClick passes the tapped view, not a position, to the
 * TransferHelpRowListener given to the constructor. That listener finds the position and calls
 * getRequestCode for it. The rows never change after construction, so nothing here calls a notify
 * method.
 */
package com.solvidor.timetocall.calls.in_call.transfer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;

public class TransferHelpAdapter extends RecyclerView.Adapter<TransferHelpAdapter.HelpViewHolder> implements View.OnClickListener
{
    /**
     * The callback gets only the row view. The receiver must map it to a position before calling
     * getRequestCode.
     */
    interface TransferHelpRowListener
    {
        void onTransferHelpRowClick( View row );
    }

    /**
     * Looks up the three child views once per inflated row, so binding only sets their content.
     */
    public static class HelpViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon;

        public TextView  title;

        public TextView  text;


        HelpViewHolder( View v )
        {
            super( v );
            icon = v.findViewById( R.id.row_icon );
            title = v.findViewById( R.id.row_title );
            text = v.findViewById( R.id.row_text );
        }
    }

    private TransferHelpRowListener listener;

    /**
     * Holds resource IDs rather than resolved text or images; onBindViewHolder resolves them when
     * a row is shown.
     */
    static class HelpItem
    {
        @DrawableRes
        int iconRes;

        @StringRes
        int titleRes;

        @StringRes
        int textRes;

        /**
         * The value given back through getRequestCode. It is not used for display.
         */
        int requestCode;

        HelpItem( @DrawableRes int icon, @StringRes int title, @StringRes int text, int requestCode )
        {
            this.iconRes = icon;
            this.titleRes = title;
            this.textRes = text;
            this.requestCode = requestCode;
        }
    }

    /**
     * Array order sets list position, and through it the returned code: tapping the second row,
     * position 1, returns 101.
     */
    private HelpItem[] rows = {
            new HelpItem( R.drawable.blind_transfer_help, R.string.transfer_help_blind_transfer_title, R.string.transfer_help_blind_transfer_text, 102 ) ,
            new HelpItem( R.drawable.attended_transfer_help, R.string.transfer_help_attended_transfer_title, R.string.transfer_help_attended_transfer_text, 101 ),
            new HelpItem( R.drawable.voicemail_transfer_help, R.string.transfer_help_voicemail_transfer_title, R.string.transfer_help_voicemail_transfer_text, 103 )
    };

    TransferHelpAdapter( TransferHelpRowListener l )
    {
        listener = l;
    }

    @Override
    public int getItemCount()
    {
        return rows.length;
    }

    /**
     * The index must be 0 to 2. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public int getRequestCode( int index )
    {
        return rows[ index ].requestCode;
    }

    @Override
    public void onClick( View v )
    {
        // The listener is called with no null check, so the constructor argument must not be null.
        listener.onTransferHelpRowClick( v );
    }

    @Override
    public void onBindViewHolder( @NonNull HelpViewHolder holder, final int position )
    {
        holder.icon.setImageResource( rows[ position ].iconRes );
        holder.title.setText( rows[ position ].titleRes );
        holder.text.setText( rows[ position ].textRes );
    }

    @NonNull
    @Override
    public HelpViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType )
    {
        LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
        View contactView = inflater.inflate( R.layout.transfer_help_row,
                                             parent,
                                             false );

        // Every row shares this one listener, so onClick cannot tell rows apart by itself and
        // passes the view upward.
        contactView.setOnClickListener( this );
        return new HelpViewHolder( contactView );
    }
}
