/*
 * Binds rows of a MediaStore cursor to a grid of thumbnail cells and reports taps on them to a
 * SelectionListener. The cursor is shared, positioned state: getItemId, getItemViewType and the
 * private getters each move it to the requested row before reading, so every read needs its own
 * moveToPosition. The view type is the ordinal of a GalleryFragment.MediaKind, which
 * onCreateViewHolder turns back into a kind stored in the holder. onBindViewHolder then picks the
 * URI, label and icon by that kind and loads the thumbnail through a clone of a shared Glide
 * request builder. swapCursor and closeCursor are how the owner replaces or releases the cursor.
 */
package com.solvidor.timetocall.messaging.attachments.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.vocalocity.Administration.R;

import app.util.StringUtils;

import app.messaging.MessagingUtils;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import attachment.AttachmentUtil;

import java.util.ArrayList;

class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    /**
     * Column indexes are looked up once in the constructor against the first cursor and reused
     * after swapCursor, so any replacement cursor must have the same column layout.
     */
    private int dataColumn;
    private final RequestBuilder<Drawable> requestBuilder;
    private int mimeTypeColumn;
    private Cursor cursor;
    private int idColumn;
    private final SelectionListener listener;
    /**
     * Held by reference from the caller; this adapter only reads it, to mark bound cells as
     * selected.
     */
    private ArrayList<Uri> selectedItems;
    /**
     * Width and height of the first laid-out cell, captured once by a pre-draw listener in
     * onCreateViewHolder; it stays null until that cell is drawn.
     */
    private int[] previewSize;

    /**
     * Callbacks fired by onItemClick; which one is called depends on the tapped cell's current
     * selected state.
     */
    interface SelectionListener {
        void onImageSelected2(Uri uri, GalleryFragment.MediaKind mediaType);

        void onImageDeselected2(Uri uri, GalleryFragment.MediaKind mediaType);
    }

    GalleryAdapter(Cursor cursor, ArrayList<Uri> selected, RequestManager glideRequests, SelectionListener listener) {
        this.cursor =cursor;
        this.listener = listener;
        this.selectedItems = selected;
        // getColumnIndex yields -1 for a column the cursor lacks, so these indexes are only valid
        // if the query projected _ID, MIME_TYPE and DATA.
        idColumn = this.cursor.getColumnIndex(MediaStore.MediaColumns._ID);
        mimeTypeColumn = this.cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
        dataColumn = this.cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        RequestOptions requestOptions = new RequestOptions().c();
        requestBuilder = glideRequests.m().apply(requestOptions);
        // Stable ids come from the _ID column via getItemId, letting RecyclerView keep cell
        // identity across notifyDataSetChanged after a cursor swap.
        setHasStableIds(true);
    }

    /**
     * Appends the numeric _ID to the external images content URI, e.g. id 42 becomes that URI
     * followed by /42.
     */
    private Uri buildMediaUri(long itemId) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(itemId));
    }

    private Uri parseUri(String dataPath) {
        return Uri.parse(dataPath);
    }

    /**
     * Moves the shared cursor first, so interleaved position-based reads still return this row's
     * value.
     */
    private String getMimeTypeAt(int position) {
        cursor.moveToPosition(position);
        return cursor.getString(mimeTypeColumn);
    }

    private String getDataPathAt(int position) {
        cursor.moveToPosition(position);
        return cursor.getString(dataColumn);
    }

    /**
     * Calls deselect when the cell's image view reports selected, otherwise select; the adapter
     * itself changes no selected state here. Does nothing when no listener was given.
     */
    private void onItemClick(GalleryAdapter.GalleryViewHolder galleryViewHolder, View view) {
        if (listener != null) {
            if (GalleryAdapter.GalleryViewHolder.getImageView(galleryViewHolder).isSelected()) {
                listener.onImageDeselected2(GalleryAdapter.GalleryViewHolder.getUri(galleryViewHolder), GalleryAdapter.GalleryViewHolder.getMediaKind(galleryViewHolder));
            } else {
                listener.onImageSelected2(GalleryAdapter.GalleryViewHolder.getUri(galleryViewHolder), GalleryAdapter.GalleryViewHolder.getMediaKind(galleryViewHolder));
            }
        }
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(idColumn);
    }

    /**
     * Order matters: a type accepted by isSupportedAttachment yields video first, only then is
     * image/gif (case-insensitive) mapped to gif, and anything passing neither test becomes image.
     * onCreateViewHolder decodes the ordinal with MediaKind.fromId, e.g. gif is ordinal 2 and
     * fromId(2) returns gif.
     */
    @Override
    public int getItemViewType(int position) {
        String mimeType = getMimeTypeAt(position);
        if (MessagingUtils.isSupportedAttachment(mimeType)) {
            return GalleryFragment.MediaKind.video.ordinal();
        } else if ("image/gif".equalsIgnoreCase(mimeType)) {
            return GalleryFragment.MediaKind.gif.ordinal();
        } else {
            return GalleryFragment.MediaKind.image.ordinal();
        }
    }

    /**
     * Assigns the new cursor, closes the old one, then refreshes all rows; passing the same
     * instance does nothing, so a re-delivered cursor is not closed while still in use.
     */
    public void swapCursor(Cursor cursor) {
        LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.MESSAGES, "InstantGalleryRecyclerAdapter.changeCursor() %d  %d",
                System.identityHashCode(this.cursor), System.identityHashCode(cursor));
        if (cursor != this.cursor) {
            final Cursor existingCursor = this.cursor;
            this.cursor = cursor;
            existingCursor.close();
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the reference to the closed cursor, so this only suits teardown; binding afterwards
     * would read a closed cursor.
     */
    public void closeCursor() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "InstantGalleryRecyclerAdapter.closeCursor()");
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        // Holders are recycled, so the label and icon left from a previous row are hidden before
        // this row's kind decides whether to show them again.
        GalleryViewHolder.getTextView(holder).setVisibility(View.GONE);
        GalleryViewHolder.getIconView(holder).setVisibility(View.GONE);

        long itemId = getItemId(position);
        Uri uri;
        Object loadUri;
        // Video rows use the file path from the DATA column as the URI and show the duration as
        // the label, falling back to a small video icon when the duration is empty; image and gif
        // rows use the content URI built from _ID.
        if (GalleryViewHolder.getMediaKind(holder) == GalleryFragment.MediaKind.video) {
            Context context = GalleryViewHolder.getImageView(holder).getContext();
            uri = parseUri(getDataPathAt(position));
            loadUri = uri;
            String duration = AttachmentUtil.getVideoDuration(context, parseUri(getDataPathAt(position)));
            if (StringUtils.isEmpty(duration)) {
                holder.setThumbnail(AppCompatResources.getDrawable(context, R.drawable.ic_attachment_mini_video_16dp));
            } else {
                holder.setLabel(duration);
            }
        } else {
            uri = buildMediaUri(itemId);
            loadUri = uri;
            if (GalleryViewHolder.getMediaKind(holder) == GalleryFragment.MediaKind.gif) {
                holder.setLabel("GIF");
            }
        }
        holder.setUri(uri);
        // Matched by URI equality, so a video counts as selected only if the list holds its
        // path-parsed URI, and an image only if it holds the _ID content URI.
        holder.itemView.setSelected(selectedItems.contains(loadUri));

        // Cloned per bind so each load call works on its own copy instead of changing the template
        // later binds start from.
        RequestBuilder<Drawable> requestBuilder = this.requestBuilder.clone();
        if (GalleryViewHolder.getMediaKind(holder) == GalleryFragment.MediaKind.video) {
            // For video the plain path string of the URI is handed to Glide rather than the Uri
            // object.
            requestBuilder.load((Object) uri.getPath()).g().into(GalleryViewHolder.getImageView(holder));
        } else {
            requestBuilder.load(loadUri).g().into(GalleryViewHolder.getImageView(holder));
        }
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_gallery_recycler_item, parent, false);

        // Only the first created cell is measured; the listener removes itself after its first
        // pre-draw and returns true so the frame still draws. The inner null check covers several
        // cells created before any of them draws.
        if (previewSize == null) {
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (previewSize == null) {
                        previewSize = new int[]{view.getWidth(), view.getHeight()};
                    }
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }

        // The kind is fixed when the holder is created; RecyclerView reuses a holder only for rows
        // of the same view type, so the kind stays valid for later binds.
        final GalleryViewHolder galleryViewHolder = new GalleryViewHolder(view, GalleryFragment.MediaKind.fromId(viewType));
        view.setOnClickListener(v -> onItemClick(galleryViewHolder, v));
        return galleryViewHolder;
    }

    /**
     * Caches the cell's views and kind, plus the URI of the row last bound, which onItemClick
     * passes to the listener.
     */
    static final class GalleryViewHolder extends RecyclerView.ViewHolder {

        private Uri uri;
        private final ImageView imageView;
        private final TextView textView;
        private final ImageView iconView;
        private final GalleryFragment.MediaKind mediaKind;

        GalleryViewHolder(View itemView, GalleryFragment.MediaKind mediaType) {
            super(itemView);
            imageView = itemView.findViewById(R.id.fragment_gallery_item_image);
            textView = itemView.findViewById(R.id.fragment_gallery_media_text);
            iconView = itemView.findViewById(R.id.fragment_gallery_media_icon);
            mediaKind = mediaType;
        }

        /**
         * A null drawable hides the icon instead of leaving a previous one showing.
         */
        void setThumbnail(Drawable drawable) {
            if (drawable == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setImageDrawable(drawable);
                iconView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * An empty label hides the text view; a non-empty one makes it visible again after the
         * reset in onBindViewHolder.
         */
        void setLabel(String label) {
            textView.setText(label);
            textView.setVisibility(StringUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        }

        void setUri(Uri uri) {
            this.uri = uri;
        }

        static ImageView getImageView(GalleryViewHolder galleryViewHolder) {
            return galleryViewHolder.imageView;
        }

        static ImageView getIconView(GalleryViewHolder galleryViewHolder) {
            return galleryViewHolder.iconView;
        }

        static TextView getTextView(GalleryViewHolder galleryViewHolder) {
            return galleryViewHolder.textView;
        }

        static GalleryFragment.MediaKind getMediaKind(GalleryViewHolder galleryViewHolder) {
            return galleryViewHolder.mediaKind;
        }

        /**
         * Returns null until the holder has been bound at least once.
         */
        static Uri getUri(GalleryViewHolder holder) {
            return holder.uri;
        }

    }
}
