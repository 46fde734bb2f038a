/*
 * Holder for still-image cells and the base of GifViewHolder. It keeps the ImageView that the
 * adapter loads with Glide, and its protected constructor lets a subclass supply a different
 * ImageView.
 */
package com.solvidor.timetocall.messaging.attachments.ui;

import android.view.View;
import android.widget.ImageView;

import com.vocalocity.Administration.R;

class ImageViewHolder extends AttachmentViewHolder {
    /**
     * Assigned only after the base constructor runs, so the getters called during construction
     * cannot use it.
     */
    final ImageView thumbnail;

    ImageViewHolder(OnAttachmentActionListener listener, View itemView) {
        this(listener, itemView, (ImageView) itemView.findViewById(R.id.fragment_attachment_list_thumbnail_image));
    }

    protected ImageViewHolder(OnAttachmentActionListener listener, View itemView, ImageView imageView) {
        super(itemView, listener);
        this.thumbnail = imageView;
    }

    @Override
    View getRemoveView() {
        return itemView.findViewById(R.id.fragment_attachment_list_remove_btn);
    }

    @Override
    View getThumbnailView() {
        return itemView.findViewById(R.id.fragment_attachment_list_thumbnail_image);
    }

    @Override
    AttachmentType getType() {
        return AttachmentType.TYPE_IMAGE;
    }
}
