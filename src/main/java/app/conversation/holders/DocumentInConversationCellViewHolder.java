/*
 * Binds a document attachment cell. bindContent loads the attachment's metadata into a
 * DocumentView, sets its state from the stored and downloading flags, and wires tap and long-press
 * handlers. A tap opens the stored file, fetches a missing one through retryUpload, or cancels a
 * send or download in progress. setForwardedVisible swaps the documentView field between the
 * in-conversation and long-press-actions containers, so handlers act on whichever view is current
 * when they run. The failed state routes cell clicks to a cannot-resend dialog.
 */
package app.conversation.holders;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.timetocall.messaging.attachments.ui.DocumentView;
import com.solvidor.timetocall.ui.MessageDialogFragment;

import app.analytics2.AnalyticsTracker;
import app.format.TimeFormatUtils;

import app.messaging.ConversationDestination;

import attachments.AttachmentDownloader;

import attachment.AttachmentItem;
import attachment.AttachmentUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import messages.ConversationInfo;
import messages.ConversationListener;

class DocumentInConversationCellViewHolder extends AttachmentCellViewHolder {
    private DocumentView documentView;

    DocumentInConversationCellViewHolder(View itemView, AttachmentDownloader attachmentListener) {
        super(itemView, attachmentListener);
        setDocumentView((DocumentView) itemView.findViewById(R.id.in_conversation_document_attachment_container));
    }

    private void openAttachment(Context context) {
        Attachment attachment = getMessageInfo().getAttachment();
        boolean isAttachmentExistsOnStorage = attachment.isExistsOnStorage();
        // Opening needs both a message that is not SENDING and no running download. Otherwise the
        // tap cancels the transfer identified by the message's track id.
        if (getMessageInfo().getMessageState() != ConversationInfo.MessageState.SENDING && !attachment.isDownloading()) {
            if (isAttachmentExistsOnStorage) {
                Uri uri = attachment.getOriginalUri();
                // The attachment's original URI is preferred. Without one, the internal path is
                // exposed through the FileProvider authority, which must match a provider declared
                // for the app or getUriForFile throws.
                if (null == uri) {
                    uri = FileProvider.getUriForFile(context,
                            "com.vocalocity.Administration.provider",
                            new File(attachment.getInternalFullPath()));
                }
                AttachmentUtil.openFile(context, uri, attachment.getMimeType());
            } else {
                retryUpload(true);
            }
        } else {
            attachment.cancel(getMessageInfo().getTrackId());
        }
        // Analytics fire on every tap whose MIME type contains audio or video, whichever branch
        // above ran, including a cancel.
        if (attachment.getMimeType().contains("video") ||
                attachment.getMimeType().contains("audio")) {
            trackMediaPlayed(attachment.getMimeType());
        }
    }

    private void onResendClick(ConversationListener listener, View view) {
        // Resending is not offered; the listener shows a dialog built from the two resource
        // strings instead.
        listener.onMessageClicked(MessageDialogFragment.newInstance(
                failedText.getContext().getString(R.string.messaging_cannot_resend_title),
                failedText.getContext().getString(R.string.messaging_cannot_resend_message)
        ));
    }

    private void onSelectionClick(View view) {
        openAttachment(view.getContext());
    }

    private boolean onDocumentLongClick(ConversationListener listener, View view) {
        // A faded view ignores the long press but still returns true, so the event is consumed
        // either way.
        if (!documentView.isFaded()) {
            String time = TimeFormatUtils.formatTime(getMessageInfo().getDate(), documentView.getContext());
            listener.onAttachmentLongPressed(getMessageInfo().getRowId(),
                    eAttachmentType.document, getMessageInfo(),
                    isFromCurrentUser(),
                    getSenderName(),
                    time,
                    getSenderColor());
        }
        return true;
    }

    private void trackMediaPlayed(String mimeType) {
        Map<String, Object> params = new HashMap<>();
        // Any MIME type containing audio is labelled Audio; every other one, e.g. video/mp4, is
        // labelled Video.
        params.put("Media Type", (mimeType.contains("audio")) ? "Audio" : "Video");
        AnalyticsTracker.getInstance().logEventWithParams("Played Media", params);
    }

    private void setDocumentView(DocumentView documentView) {
        this.documentView = documentView;
        // Each view assigned here is made visible, which keeps the container swap in
        // setForwardedVisible to one shown view.
        documentView.setVisibility(View.VISIBLE);
    }

    private void setLongClick(View view, ConversationListener listener) {
        view.setOnLongClickListener(v -> onDocumentLongClick(listener, v));
    }

    @Override
    public void setForwardedVisible(int visibility) {
        super.setForwardedVisible(visibility);
        // The current view is hidden before the other container is looked up and shown, so only
        // one of the two stays visible.
        if (View.VISIBLE == visibility) {
            documentView.setVisibility(View.GONE);
            setDocumentView(itemView.findViewById(R.id.in_long_press_actions_document_attachment_container));
        } else {
            documentView.setVisibility(View.GONE);
            setDocumentView(itemView.findViewById(R.id.in_conversation_document_attachment_container));
        }
    }

    @Override
    public void showFailedState(ConversationListener listener) {
        super.showFailedState(listener);
        replyContainer.setAlpha(MessageViewHolder.FULL_ALPHA);
        // Uses the same fixed flags as bindSendActions, ignoring whether the file is stored.
        documentView.setState(false, false, false, true);
        cellContainer.setOnClickListener(v -> onResendClick(listener, v));
    }

    @Override
    protected void bindSendActions(ConversationListener listener, ConversationDestination streamDestination) {
        super.bindSendActions(listener, streamDestination);
        replyContainer.setAlpha(MessageViewHolder.FULL_ALPHA);
        documentView.setState(false, false, false, true);

        // The selection view stops taking taps while the message is being sent.
        documentView.getSelectionView().setClickable(false);
    }

    @Override
    public void bindContent(ConversationListener listener, String[] allGroupMembers, boolean clearViews) {
        Attachment attachment = getMessageInfo().getAttachment();
        AttachmentItem umd = AttachmentUtil.metadataFromAttachment(documentView.getContext(), attachment);
        documentView.setUmd(umd);

        // Listeners are reset on each bind so they act on the message now bound to this recycled
        // holder.
        documentView.getSelectionView().setOnClickListener(v -> onSelectionClick(v));
        documentView.setState(attachment.isExistsOnStorage(),
                attachment.isDownloading(),
                false,
                false);
        setLongClick(cellContainer, listener);
        setLongClick(documentView.getSelectionView(), listener);
        setLongClick(replyContainer, listener);
    }

    @Override
    public void disableInteraction() {
        super.disableInteraction();
        replyContainer.setAlpha(MessageViewHolder.FULL_ALPHA);
        Attachment attachment = getMessageInfo().getAttachment();
        // Same stored and downloading flags as bindContent, but with the third flag set to true.
        documentView.setState(attachment.isExistsOnStorage(),
                attachment.isDownloading(),
                true,
                false);

    }

}
