/*
 * Image holder for GIF cells. It hands the GIF view to ImageViewHolder as the thumbnail, so the
 * adapter's Glide load targets it, and it reports TYPE_GIF, so a tap opens the picture viewer.
 */
package com.solvidor.timetocall.messaging.attachments.ui;

import android.view.View;
import android.widget.ImageView;

import com.vocalocity.Administration.R;

final class GifViewHolder extends ImageViewHolder {
    GifViewHolder(OnAttachmentActionListener listener, View itemView) {
        super(listener, itemView, (ImageView) itemView.findViewById(R.id.fragment_attachment_list_thumbnail_gif));
    }

    @Override
    View getRemoveView() {
        return itemView.findViewById(R.id.fragment_attachment_list_remove_btn);
    }

    @Override
    View getThumbnailView() {
        // The tap target is the same view that is stored as thumbnail.
        return itemView.findViewById(R.id.fragment_attachment_list_thumbnail_gif);
    }

    @Override
    AttachmentType getType() {
        return AttachmentType.TYPE_GIF;
    }
}
