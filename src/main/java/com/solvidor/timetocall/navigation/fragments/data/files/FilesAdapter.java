/*
 * Turns a cursor of message attachments into a grid list of date headers and file cells.
 * rebuildItems walks the cursor once, skips GIF rows, and builds a list of pairs, each either a
 * header holding a date or a cursor position. getItemViewType and onBindViewHolder then move the
 * shared cursor to a stored position to read the row. swapCursor must be called whenever the
 * cursor changes, because the stored positions only fit the cursor they were built from. Taps and
 * long presses in the cells go to the OnFileActionListener passed in.
 */
package com.solvidor.timetocall.navigation.fragments.data.files;

import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging.MessagingUtils;
import app.util.DateUtils2;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.eAttachmentType;

import java.util.ArrayList;

public class FilesAdapter extends RecyclerView.Adapter<FilesCellViewHolder>  {
    private final String conversationKey;
    /**
     * Null when there is no cursor or the cursor is empty, which makes getItemCount report zero.
     */
    private ArrayList<Pair<ItemType,Object>> items;
    /**
     * Shared by every lookup and bind. Each lookup moves its position, so every read must come
     * after a moveToPosition.
     */
    private MessagesApi.MessageCursor cursor;
    private OnFileActionListener listener;

    public interface OnFileActionListener {
        void onDocumentClick(Uri uri, String fullPath, String mimeType);
        void onImageClick(String clickedPhotoLocalPath, long timestamp);
        void onFileLongClick(String fullPath, long messageId, boolean isImage, String mimeType);
    }

    public FilesAdapter(OnFileActionListener listener, String conversationKey) {
        this.listener = listener;
        this.conversationKey = conversationKey;
    }

    private boolean isGif(MessagesApi.MessageCursor row ){
        // Compares against the gif type's MIME string, ignoring case; rebuildItems leaves matching
        // rows out of the grid.
        return eAttachmentType.gif.getMimeType().equalsIgnoreCase(row.getAttachment().getMimeType());
    }
    enum ItemType{
        CURSOR_POSITION, DATE_HEADER
    }
    @Override
    public int getItemCount() {
        return items == null? 0 : items.size();
    }

    /**
     * Kept apart from the cell values 1 to 3; FilesFragment's span lookup checks for this same 999
     * to make headers fill a whole row.
     */
    private final static int HEADER_TYPE = 999;

    private final static int IMAGE_TYPE = 1;
    private final static int DOCUMENT_TYPE = 2;
    private final static int VIDEO_TYPE = 3;

    @Override
    public int getItemViewType(int position) {
        if(items.get(position).first == ItemType.DATE_HEADER)   {
            return HEADER_TYPE;
       }

        // A non-header item's second value is the Integer cursor position stored by rebuildItems.
        cursor.moveToPosition((Integer) items.get(position).second);
        Attachment attachment = cursor.getAttachment();
        switch (attachment.getType()) {
            case image:
                return IMAGE_TYPE;
            case video:
                return VIDEO_TYPE;
            // A GIF or document whose MIME type is supported uses the video cell. An unsupported
            // one falls through to the document cell, and so does any other attachment type.
            case gif:
            case document:
                if (MessagingUtils.isSupportedAttachment(attachment.getMimeType())) {
                    return VIDEO_TYPE;
                }
        }

        return DOCUMENT_TYPE;
    }

    public void swapCursor(Cursor newCursor) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationAdapter:changeCursor() ");
        // Passing the cursor already held keeps it open and only rebuilds the item list; a
        // different cursor closes the old one first.
        if (newCursor != this.cursor) {
            if (this.cursor != null) {
                this.cursor.close();
            }
            this.cursor = (MessagesApi.MessageCursor) newCursor;
        }
        // The caller still has to notify the adapter; FilesFragment.bindCursor does so right after
        // this call.
        rebuildItems();
    }

    public void rebuildItems() {
        if(cursor == null || cursor.getCount() == 0){
            items = null;
            return;
        }

        // Date of the last header added; a row whose date isn't on the same day as it starts a new
        // header.
        long lastDate = 0;

        items = new ArrayList<>(cursor.getCount());

        // Resets to before the first row so moveToNext visits every row, whatever position earlier
        // binds left behind.
        cursor.moveToPosition(-1);
        while(cursor.moveToNext())  {

            if (isGif(cursor)) {
                continue;
            }

            // Example: rows 0 and 1 are on one day and row 1 is a GIF, and row 2 is on a later
            // day. The list becomes header, position 0, header, position 2.
            if (DateUtils2.isSameDay(cursor.getDate(), lastDate)){
                items.add(new Pair<>(ItemType.CURSOR_POSITION, cursor.getPosition()));
            }
            else {
                lastDate = cursor.getDate();
                items.add(new Pair<ItemType, Object>(ItemType.DATE_HEADER, cursor.getDate()));
                items.add(new Pair<>(ItemType.CURSOR_POSITION, cursor.getPosition()));
            }
        }
    }

    @Override
    public void onBindViewHolder(FilesCellViewHolder holder, int position) {
        Pair<ItemType,Object> item = items.get(position);
        Object data = item.second;
        // The holder's own cell type picks the branch. The header holder reports 0 rather than
        // HEADER_TYPE, so case 0 is the header case.
        int type = holder.getCellType();
        switch (type) {
            case 0:
                ((HeaderViewHolder) holder).bindCell((Long)data);
                break;
            case IMAGE_TYPE:
                cursor.moveToPosition((int)data);
                ((ImageViewHolder) holder).bindCell(cursor.getId(), cursor.getDate(), conversationKey, cursor.getAttachment().getInternalFullPath());
                break;
            case DOCUMENT_TYPE:
                cursor.moveToPosition((int)data);
                ((DocumentViewHolder) holder).bindCell(cursor.getId(), cursor.getAttachment());
                break;
            case VIDEO_TYPE:
                cursor.moveToPosition((int)data);
                ((VideoViewHolder) holder).bindCell(cursor.getId(), cursor.getAttachment());
                break;
        }
    }

    @Override
    public FilesCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FilesAdapter:onCreateViewHolder() ");

        // HEADER_TYPE and any unknown view type both inflate the date separator.
        switch (viewType) {
            case VIDEO_TYPE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_cell_video, parent, false);
                return new VideoViewHolder(view, listener);
            }

            case IMAGE_TYPE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_cell_image, parent, false);
                return new ImageViewHolder(view, listener);
            }

            case DOCUMENT_TYPE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_cell_document, parent, false);
                return new DocumentViewHolder(view, listener);
            }

            case HEADER_TYPE:
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_tab_date_separator, parent, false);
                return new HeaderViewHolder(view);
            }

        }
    }
}
