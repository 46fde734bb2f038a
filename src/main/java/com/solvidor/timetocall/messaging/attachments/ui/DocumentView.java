/*
 * Compound view for one document attachment. It inflates a data-bound layout into itself and reads
 * a view mode from styled attributes. From an AttachmentItem it shows a file-type icon, the file
 * name and an extension-and-size line. setState sets the content's transparency and which
 * indicator views show for the opened, uploading, faded and error flags, and isFaded reads that
 * transparency back.
 */
package com.solvidor.timetocall.messaging.attachments.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.AttributeIds;

import app.util.StringUtils;

import attachment.AttachmentItem;
import attachment.AttachmentUtil;

import app.databinding2.ProfileHeaderBinding;

public class DocumentView extends FrameLayout {
    private AttachmentItem umd;
    private ProfileHeaderBinding binding;
    private int viewMode;

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // In layout previews nothing is inflated, so binding stays null there.
        if (isInEditMode()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.layout_document_item, this, true);
        // Index 0 of AttributeIds.documentViewAttrs is read as the view mode, defaulting to 0;
        // recycle runs in finally even if reading throws.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, AttributeIds.documentViewAttrs, 0, 0);
        try {
            this.viewMode = a.getInteger(0, 0);
        } finally {
            a.recycle();
        }
        // Mode 0 makes arrowImage visible, and getRemoveView exposes it as the remove control;
        // other modes keep the layout's own visibility.
        if (this.viewMode == 0){
            this.binding.arrowImage.setVisibility(View.VISIBLE);
        }
    }

    public void setUmd(AttachmentItem umd) {
        if (umd == null) {
            return;
        }

        this.umd = umd;

        // The MIME type maps to a string resource id, and getIconResource maps that id to a
        // drawable; anything outside the four listed ids gets the unsupported icon.
        int drawableId = getIconResource(AttachmentUtil.getMimeTypeStringRes(umd.mimeType));
        binding.moreImage.setImageResource(drawableId);

        binding.subtitleView.setText(umd.getName());
        // A fileSize of 0 or less shows only the extension; otherwise the extension and a short
        // formatted size are put into a format string.
        if (umd.fileSize <= 0) {
            binding.titleView.setText(umd.extension);
        } else {
            binding.titleView.setText(getContext().getString(R.string.attachment_list_fragment_file_extension_size, umd.extension,
                    android.text.format.Formatter.formatShortFileSize(getContext(), umd.fileSize)));
        }
    }

    public boolean isFaded() {
        // Any alpha other than 1 counts as faded; setState sets 0.5 only when isFaded is true.
        return binding.contentLayout.getAlpha() != 1;
    }

    public void setState(boolean isOpened, boolean isUploading, boolean isFaded, boolean hasError) {
        binding.contentLayout.setAlpha(isFaded ? 0.5f : 1.0f);
        // avatarImage shows only when all four flags are false. For example, isUploading true with
        // the rest false hides avatarImage and shows both the loading bar and the badge.
        binding.avatarImage.setVisibility(!isOpened && !isUploading && !isFaded && !hasError ? View.VISIBLE : View.GONE);
        binding.loadingBar.setVisibility(isUploading || isFaded ? View.VISIBLE : View.GONE);
        binding.badgeImage.setVisibility(isUploading || isFaded ? View.VISIBLE : View.GONE);
    }

    public View getRemoveView() {
        return this.binding.arrowImage;
    }

    public View getSelectionView() {
        // DocumentViewHolder uses this divider view as the tap target that opens the document.
        return this.binding.dividerView;
    }

    public AttachmentItem getUmd() {
        return this.umd;
    }

    private int getIconResource(int mimeType) {
        switch (mimeType) {
            case R.string.attachment_list_fragment_pdf:
                return R.drawable.ic_document_attachment_pdf;
            case R.string.attachment_list_fragment_xsl:
                return R.drawable.ic_document_attachment_xls;
            case R.string.attachment_list_fragment_ppt:
                return R.drawable.ic_document_attachment_ppt;
            case R.string.attachment_list_fragment_doc:
                return R.drawable.ic_document_attachment_doc;
            default:
                return R.drawable.ic_document_attachment_unsupported;
        }
    }
}
