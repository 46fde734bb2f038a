/*
 * Base for every grid cell holder: it stores the action listener and, when one is given, registers
 * the holder for taps and long presses on its root view. Subclasses override the handlers and
 * report a cell type, which the adapter uses to choose how to bind them.
 */
package com.solvidor.timetocall.navigation.fragments.data.files;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public abstract class FilesCellViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
    protected final FilesAdapter.OnFileActionListener listener;

    FilesCellViewHolder(View itemView, FilesAdapter.OnFileActionListener listener) {
        super(itemView);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AFilesCellViewHolder. ");
        this.listener = listener;
        // A null listener, as the date headers pass, leaves the cell with no click handling.
        if (listener != null) {
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Must match the adapter's values: 0 for a header, 1 for an image, 2 for a document and 3 for
     * a video.
     */
    public abstract int getCellType();
}
