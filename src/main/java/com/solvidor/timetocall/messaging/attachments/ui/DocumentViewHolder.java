/*
 * Holder for document cells. The item view must be a DocumentView: its arrow view removes the
 * item, its divider view opens it, and bindUmd fills its contents.
 */
package com.solvidor.timetocall.messaging.attachments.ui;

import android.view.View;

import attachment.AttachmentItem;

final class DocumentViewHolder extends AttachmentViewHolder {

    DocumentViewHolder(OnAttachmentActionListener listener, DocumentView item) {
        super(item, listener);
    }

    @Override
    View getRemoveView() {
        return ((DocumentView) itemView).getRemoveView();
    }

    @Override
    View getThumbnailView() {
        return ((DocumentView) itemView).getSelectionView();
    }

    @Override
    AttachmentType getType() {
        return AttachmentType.TYPE_DOCUMENT;
    }

    public void bindUmd(AttachmentItem umd) {
        ((DocumentView) itemView).setUmd(umd);
    }
}
