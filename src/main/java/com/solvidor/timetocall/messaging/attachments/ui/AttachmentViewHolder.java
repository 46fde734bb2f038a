/*
 * Base holder for attachment cells. Subclasses supply the view that removes the item, the view
 * that opens it and the AttachmentType they show. The constructor wires both clicks to the
 * listener with the holder's current adapter position.
 */
package com.solvidor.timetocall.messaging.attachments.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class AttachmentViewHolder extends RecyclerView.ViewHolder {

    enum AttachmentType {
        TYPE_IMAGE,
        TYPE_DOCUMENT,
        TYPE_VIDEO,
        TYPE_GIF
    }

    public interface OnAttachmentActionListener {
        void onItemOpened(int position, AttachmentType type);

        void onRemoveClicked(int position);
    }

    AttachmentViewHolder(View itemView, final OnAttachmentActionListener listener) {
        super(itemView);

        // These abstract getters run inside the base constructor, before subclass fields are
        // assigned, so overrides may only look views up from itemView.
        getRemoveView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time and can be -1 if the holder is no longer
                // bound.
                listener.onRemoveClicked(getAdapterPosition());
            }
        });
        getThumbnailView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemOpened(getAdapterPosition(), getType());
            }
        });
    }

    abstract View getRemoveView();

    abstract View getThumbnailView();

    abstract AttachmentType getType();
}
