/*
 * Cell for videos and for the supported GIF or document types that the adapter routes here.
 * bindCell builds a content URI for the internal file, loads a thumbnail of the path with Glide
 * and reads the video's duration. The duration decides whether a duration label or a plain video
 * icon is shown. Taps go to the listener's document opener with that URI and type, and long
 * presses go to the message action dialog flagged as an image.
 */
package com.solvidor.timetocall.navigation.fragments.data.files;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.StringUtils;
import attachment.AttachmentItem;
import attachment.AttachmentUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vocalocity.Administration.R;
import com.solvidor.messaging.api.attachments.Attachment;

import java.io.File;

public class VideoViewHolder extends FilesCellViewHolder {
    private final FileViewItem backgroundView;
    private final TextView durationView;
    private String fullPath, mimeType;
    private Uri uri;
    private long messageId;
    private final ImageView videoIconView;

    VideoViewHolder(View itemView, FilesAdapter.OnFileActionListener listener) {
        super(itemView, listener);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FilesCellImageViewHolder:FilesCellImageViewHolder(). ");
        backgroundView = itemView.findViewById(R.id.file_cell_background);
        durationView = itemView.findViewById(R.id.file_cell_video_duration);
        videoIconView = itemView.findViewById(R.id.file_cell_video_icon);
    }

    private void updateDuration(String duration){
        durationView.setText(duration);
        // An empty duration hides the label and shows the video icon instead; any text shows the
        // label and hides the icon.
        durationView.setVisibility(StringUtils.isEmpty(duration) ? View.GONE : View.VISIBLE);
        videoIconView.setVisibility(StringUtils.isEmpty(duration) ? View.VISIBLE : View.GONE);
    }

    public void bindCell(long messageId, Attachment attachment) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"FilesCellVideoViewHolder:bindCell() ");
        AttachmentItem attachmentItem = AttachmentUtil.metadataFromAttachment(backgroundView.getContext(), attachment);
        this.fullPath = attachment.getInternalFullPath();
        this.messageId = messageId;
        // Unlike the document cell, this cell always builds its URI from the internal path through
        // the app's file provider.
        this.uri = FileProvider.getUriForFile(backgroundView.getContext(), "com.vocalocity.Administration.provider", new File(fullPath));
        this.mimeType = attachmentItem.mimeType;

        Glide.with(backgroundView.getContext()).load(this.fullPath).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(backgroundView);
        // The duration is read through the content URI built above, so the URI must be set first.
        updateDuration(AttachmentUtil.getVideoDuration(durationView.getContext(), this.uri));
    }

    @Override
    public void onClick(View v) {
        listener.onDocumentClick(this.uri, fullPath, mimeType);
    }

    @Override
    public boolean onLongClick(View v) {
        // true marks the cell as an image for the dialog, as image cells do.
        listener.onFileLongClick(fullPath, messageId, true, this.mimeType);

        return true;
    }

    @Override
    public int getCellType() {
        // Must equal the adapter's VIDEO_TYPE.
        return 3;
    }
}
