/*
 * Shows one non-media attachment as a grid cell with its file name, its extension and a type icon
 * and background. The adapter calls bindCell with a cursor row's id and attachment. bindCell
 * stores the uri, the internal path, the MIME type and the id, so later clicks can pass them to
 * the listener without reading the cursor again. A tap asks the listener to open the document, and
 * a long press asks it for the message actions.
 */
package com.solvidor.timetocall.navigation.fragments.data.files;

import android.net.Uri;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import app.databinding2.SquareCellBinding;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import attachment.AttachmentItem;
import attachment.AttachmentUtil;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.api.attachments.Attachment;

public class DocumentViewHolder extends FilesCellViewHolder {

    /**
     * Bound to the inflated cell layout; the name, subtitle, icon and root views are all reached
     * through it.
     */
    final SquareCellBinding binding;
    private Uri uri;
    private String fullPath;
    private String mimeType;
    /**
     * Holds the id the adapter passes from the cursor row, which the long press forwards as the
     * message id.
     */
    private long cellId;

    public DocumentViewHolder(View itemView, FilesAdapter.OnFileActionListener listener) {
        super(itemView, listener);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"FilesCellDocumentViewHolder:FilesCellDocumentViewHolder(). ");
        this.binding = DataBindingUtil.bind(itemView);
    }

    private void bindIcons(AttachmentItem attachmentItem) {

        int iconRes;
        int backgroundRes;
        // The MIME type is first reduced to a label string resource, and the label picks the pair.
        // For example, a type whose label is the pdf string gets the pdf icon and the pdf
        // background, and any type without a matching label falls to the unknown pair.
        switch (AttachmentUtil.getMimeTypeStringRes(attachmentItem.mimeType)) {
            case R.string.attachment_list_fragment_pdf:
                iconRes = R.drawable.ic_file_pdf_intab;
                backgroundRes = R.drawable.ic_bg_file_pdf;
                break;
            case R.string.attachment_list_fragment_doc:
                iconRes = R.drawable.ic_file_word_intab;
                backgroundRes = R.drawable.ic_bg_file_word;
                break;
            case R.string.attachment_list_fragment_xsl:
                iconRes = R.drawable.ic_file_excel_intab;
                backgroundRes = R.drawable.ic_bg_file_excel;
                break;
            case R.string.attachment_list_fragment_ppt:
                iconRes = R.drawable.ic_file_ppt_intab;
                backgroundRes = R.drawable.ic_bg_file_ppt;
                break;
            default:
                iconRes = R.drawable.ic_file_unknown_intab;
                backgroundRes = R.drawable.ic_bg_file_unknown;
                break;
        }
        binding.iconView.setImageResource(iconRes);
        binding.cellRoot.setBackgroundResource(backgroundRes);
    }

    public void bindCell(long cellId, Attachment attachment) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FilesCellDocumentViewHolder:bindCell() ");
        AttachmentItem attachmentItem = AttachmentUtil.metadataFromAttachment(binding.getRoot().getContext(), attachment);
        this.cellId = cellId;
        this.mimeType = attachmentItem.mimeType;
        // May be null; the fragment's onDocumentClick then builds a content URI from the full path
        // instead.
        this.uri = attachmentItem.uri;
        this.fullPath = attachment.getInternalFullPath();
        binding.nameText.setText(attachmentItem.fileName);
        binding.subtitleText.setText(attachmentItem.extension);

        bindIcons(attachmentItem);
    }

    @Override
    public void onClick(View v) {
        listener.onDocumentClick(this.uri, fullPath, mimeType);
    }

    @Override
    public boolean onLongClick(View v) {
        // false marks the file as not an image for the long-press dialog.
        listener.onFileLongClick(fullPath, cellId, false, mimeType);
        return true;
    }

    @Override
    public int getCellType() {
        // Must equal the adapter's DOCUMENT_TYPE, since onBindViewHolder casts the holder by this
        // value.
        return 2;
    }
}
