/*
 * Shows a horizontal strip of picked attachment URIs, one cell per entry in the list it shares
 * with its fragment, and chooses an image, GIF, video or document cell for each item from its MIME
 * type. getItemViewType returns an AttachmentType ordinal. onCreateViewHolder maps that ordinal
 * back through VIEW_TYPES to inflate the matching layout, and onBindViewHolder fills the cell.
 * Each holder reports its taps back to this adapter. Removals are passed on to the click listener,
 * and opens start the picture viewer or hand the file to another app.
 */
package com.solvidor.timetocall.messaging.attachments.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.bumptech.glide.Glide;
import com.vocalocity.Administration.R;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.timetocall.messaging.attachments.PictureViewActivity;

import app.messaging.MessagingUtils;
import app.attachment.UiAttachment;
import app.attachment.UiImageAttachment;
import attachment.AttachmentItem;
import attachment.AttachmentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

class AttachmentListAdapter extends RecyclerView.Adapter<AttachmentViewHolder> implements AttachmentViewHolder.OnAttachmentActionListener {

    /**
     * Receives the URI of an attachment whose remove button was tapped; removeAttachment is its
     * only caller here.
     */
    interface OnAttachmentClickListener {
        void onAttachmentClick(Uri attachmentUri);
    }

    /**
     * Cached enum values, so a view-type int, which is always an ordinal from getItemViewType,
     * maps back to its AttachmentType by index.
     */
    private static final AttachmentViewHolder.AttachmentType[] VIEW_TYPES = AttachmentViewHolder.AttachmentType.values();

    private final OnAttachmentClickListener listener;
    /**
     * The list is held by reference, so any changes the owner makes to it show up here once
     * notifyDataSetChanged is called.
     */
    private final ArrayList<Uri> attachments;
    private final Fragment fragment;

    AttachmentListAdapter(Fragment fragment, ArrayList<Uri> selectedItems, final OnAttachmentClickListener listener) {
        this.fragment = fragment;
        this.attachments = selectedItems;
        this.listener = listener;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType as an ordinal, so the index is within VIEW_TYPES.
        switch (VIEW_TYPES[viewType]) {

            case TYPE_IMAGE:
                View imageItem = inflater.inflate(R.layout.fragment_attachment_mini_image_item, parent, false);
                return new ImageViewHolder(this, imageItem);

            case TYPE_GIF:
                View gifItem = inflater.inflate(R.layout.fragment_attachment_mini_gif_item, parent, false);
                return new GifViewHolder(this, gifItem);

            case TYPE_DOCUMENT:
                // The document layout's root must be a DocumentView, because DocumentViewHolder
                // casts itemView to it.
                DocumentView documentItem = (DocumentView) inflater.inflate(R.layout.fragment_attachment_mini_document_item, parent, false);
                return new DocumentViewHolder(this, documentItem);

            case TYPE_VIDEO:
                View item = inflater.inflate(R.layout.fragment_attachment_mini_video_item, parent, false);
                return new VideoViewHolder(this, item);

            default:
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "AttachmentListRecyclerAdapter:onCreateViewHolder(). " + "received  an unknown type:   " + VIEW_TYPES[viewType].toString());
                return null;
        }
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        // Uses the type the holder was created for rather than recomputing it from the MIME type.
        AttachmentViewHolder.AttachmentType viewType = VIEW_TYPES[holder.getItemViewType()];
        switch (viewType) {
            case TYPE_IMAGE:
            case TYPE_GIF:
                // GifViewHolder extends ImageViewHolder, so this one cast and load fill the
                // thumbnail for both image and GIF cells.
                Glide.with(holder.itemView.getContext())
                        .load(attachments.get(position))
                        .dontAnimate().centerCrop()
                        .into(((ImageViewHolder) holder).thumbnail);
                break;
            case TYPE_DOCUMENT:
                bindDocumentViewHolder((DocumentViewHolder) holder, position);
                break;
            case TYPE_VIDEO:
                VideoViewHolder videoHolder = ((VideoViewHolder) holder);
                // The duration text comes from AttachmentUtil.getVideoDuration on the URI's path
                // parsed again as a URI. setDuration then shows either that text or the video
                // icon, depending on whether the text is empty.
                videoHolder.setDuration(AttachmentUtil.getVideoDuration(holder.itemView.getContext(), Uri.parse(attachments.get(position).getPath())));
                Glide.with(holder.itemView.getContext()).load(attachments.get(position).getPath()).centerCrop().into(videoHolder.thumbnail);
                break;
        }
    }

    private void bindDocumentViewHolder(final DocumentViewHolder viewHolder, final int position) {
        final Uri uri = attachments.get(position);
        // A null metadata result is ignored by DocumentView.setUmd, which returns early.
        viewHolder.bindUmd(AttachmentUtil.getMetadata(viewHolder.itemView.getContext(), uri));
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: video if MessagingUtils.isSupportedAttachment accepts the type,
        // then GIF by a case-insensitive MIME match, then image if AttachmentUtil.isPreviewable
        // accepts the URI, and a document otherwise. For example, a GIF-typed item that
        // isSupportedAttachment rejects becomes TYPE_GIF even when it is also previewable.
        String mimeType = AttachmentUtil.getMimeType(attachments.get(position), fragment.getContext());
        if (MessagingUtils.isSupportedAttachment(mimeType)) {
            return AttachmentViewHolder.AttachmentType.TYPE_VIDEO.ordinal();
        } else if (eAttachmentType.gif.getMimeType().equalsIgnoreCase(mimeType)) {
            return AttachmentViewHolder.AttachmentType.TYPE_GIF.ordinal();
        } else if (AttachmentUtil.isPreviewable(attachments.get(position), fragment.getContext())) {
            return AttachmentViewHolder.AttachmentType.TYPE_IMAGE.ordinal();
        }
        return AttachmentViewHolder.AttachmentType.TYPE_DOCUMENT.ordinal();
    }

    @Override
    public void onRemoveClicked(int position) {
        removeAttachment(position);
    }

    private void removeAttachment(int position) {
        // The position comes from getAdapterPosition, which is -1 when the holder has no position,
        // so such taps do nothing.
        if (position >= 0) {

            UiAttachment uiAttachment = null;
            // Only items that isSupportedAttachment rejects are wrapped in a UiImageAttachment.
            // Its delete runs after the listener has received the URI.
            if (!MessagingUtils.isSupportedAttachment(AttachmentUtil.getMimeType(attachments.get(position), fragment.getContext()))) {
                uiAttachment = new UiImageAttachment(attachments.get(position));
            }
            // The adapter does not change the list itself; it only passes the URI to the listener.
            if (listener != null) {
                listener.onAttachmentClick(attachments.get(position));
            }
            if(uiAttachment != null) {
                uiAttachment.delete();
            }
        }
    }

    @Override
    public void onItemOpened(int position, AttachmentViewHolder.AttachmentType type) {
        Uri uri = attachments.get(position);

        // The type is the holder's own fixed type from getType.
        if (type == AttachmentViewHolder.AttachmentType.TYPE_DOCUMENT) {
            final Context ctx = fragment.getContext();
            // Documents are opened by AttachmentUtil.openFile with the MIME type recorded in their
            // metadata.
            AttachmentItem umd = AttachmentUtil.getMetadata(ctx, uri);
            AttachmentUtil.openFile(ctx, uri, umd.mimeType);
        } else if (Arrays.asList(AttachmentViewHolder.AttachmentType.TYPE_IMAGE, AttachmentViewHolder.AttachmentType.TYPE_GIF).contains(type)) {
            // Images and GIFs open PictureViewActivity with the whole attachment list and the
            // tapped URI as the starting item.
            PictureViewActivity.startForUris(fragment.getActivity(), attachments, uri, false, null, null, -1);


        } else {
            // The remaining case is video. The URI's path becomes a File, which is exposed again
            // as a content URI through FileProvider with the app's provider authority. The MIME
            // type is looked up from the original URI.
            Uri fileUri;
            fileUri = FileProvider.getUriForFile(fragment.getContext(), "com.vocalocity.Administration.provider",
                    new File(uri.getPath()));

            AttachmentUtil.openFile(fragment.getContext(), fileUri, AttachmentUtil.getMimeType(uri,fragment.getContext()));
        }
    }

}
