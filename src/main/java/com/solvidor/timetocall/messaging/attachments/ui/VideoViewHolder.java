/*
 * Holder for video cells. It keeps the thumbnail, a duration label and a video icon, and shows
 * either the duration text or the icon.
 */
package com.solvidor.timetocall.messaging.attachments.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vocalocity.Administration.R;

import app.util.StringUtils;

public class VideoViewHolder extends AttachmentViewHolder {

    final ImageView thumbnail;
    final ImageView videoIcon;
    final TextView duration;

    VideoViewHolder(AttachmentViewHolder.OnAttachmentActionListener listener, View itemView) {
        super(itemView, listener);
        // These fields are set only after the base constructor has wired the clicks, so
        // getThumbnailView does its own lookup instead of reading the field.
        thumbnail = (ImageView) itemView.findViewById(R.id.fragment_attachment_list_thumbnail_video);
        duration = (TextView) itemView.findViewById(R.id.fragment_attachment_video_duration);
        videoIcon= (ImageView) itemView.findViewById(R.id.fragment_attachment_list_video_icon);
    }

    @Override
    View getRemoveView() {
        return itemView.findViewById(R.id.fragment_attachment_list_remove_btn);
    }

    @Override
    View getThumbnailView() {
        return itemView.findViewById(R.id.fragment_attachment_list_thumbnail_video);
    }

    @Override
    AttachmentType getType() {
        return AttachmentType.TYPE_VIDEO;
    }

    void setDuration(String durationText) {
        duration.setText(durationText);
        // An empty duration, as StringUtils.isEmpty judges it, hides the label and shows the icon;
        // non-empty text does the reverse, so exactly one of the two is visible.
        duration.setVisibility(StringUtils.isEmpty(durationText) ? View.GONE : View.VISIBLE);
        videoIcon.setVisibility(StringUtils.isEmpty(durationText) ? View.VISIBLE : View.GONE);
    }
}
