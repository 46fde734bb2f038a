/*
 * Image cell of the files grid. bindCell stores the row's id, date and paths, and Glide loads the
 * image as a center-cropped thumbnail into a square view. A tap opens the picture viewer through
 * the listener, and a long press asks for the message actions with the image path.
 */
package com.solvidor.timetocall.navigation.fragments.data.files;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vocalocity.Administration.R;

public class ImageViewHolder extends FilesCellViewHolder {
    private final FileViewItem backgroundView;
    private String imageUrl;
    private String fullPath;
    private long timestamp;
    private long messageId;

    public ImageViewHolder(View itemView, FilesAdapter.OnFileActionListener listener) {
        super(itemView, listener);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"FilesCellImageViewHolder:FilesCellImageViewHolder(). ");
        backgroundView = itemView.findViewById(R.id.file_cell_background);
    }

    public void bindCell(long messageId, long timestamp, @NonNull String conversationKey, String imageUrl) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"FilesCellImageViewHolder:bindCell() ");
        this.fullPath = conversationKey;
        this.timestamp = timestamp;
        this.imageUrl = imageUrl;
        this.messageId = messageId;
        Context context = backgroundView.getContext();
        // Clearing first cancels any load left over from the row this recycled holder showed
        // before, so an old image can't appear late over the new one.
        Glide.with(context).clear(backgroundView);
        Glide.with(context).load(imageUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(backgroundView);
    }

    @Override
    public void onClick(View v) {
        listener.onImageClick(fullPath, timestamp);
    }

    @Override
    public boolean onLongClick(View v) {
        // Passes a fixed image/jpg type and true for isImage.
        listener.onFileLongClick(imageUrl, messageId, true, "image/jpg");

        return true;
    }

    @Override
    public int getCellType() {
        // Must equal the adapter's IMAGE_TYPE.
        return 1;
    }
}
