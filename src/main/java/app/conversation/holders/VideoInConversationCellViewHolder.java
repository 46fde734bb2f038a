/*
 * Shows a video attachment as a thumbnail in a conversation cell. bindContent makes the container
 * visible, loads a thumbnail from the internal file path through Glide, and dims it when the file
 * is not stored. It also wires a tap that opens the file or requests a download, plus long presses
 * through setAttachmentLongClick. setForwardedVisible swaps the attachmentContainer and videoView
 * fields between the in-conversation and long-press-actions views, so a later bind acts on the
 * chosen pair.
 */
package app.conversation.holders;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.vocalocity.Administration.R;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.timetocall.ui.MessageDialogFragment;

import app.messaging.ConversationDestination;

import attachments.AttachmentDownloader;

import attachment.AttachmentUtil;

import account.AccountManager;

import messages.ConversationInfo;
import messages.ConversationListener;
import messages.MessageProducer;

import messages2.Message2;

import java.io.File;

class VideoInConversationCellViewHolder extends AttachmentCellViewHolder {
    private RoundedImageView videoView;
    private FrameLayout attachmentContainer;

    VideoInConversationCellViewHolder(View itemView, AttachmentDownloader attachmentListener) {
        super(itemView, attachmentListener);
        setViews((FrameLayout) itemView.findViewById(R.id.in_conversation_video_attachment_container),
                (RoundedImageView) itemView.findViewById(R.id.videoView));
    }

    private void onResendClick(ConversationListener listener, View view) {
        listener.onMessageClicked(MessageDialogFragment.newInstance(
                failedText.getContext().getString(R.string.messaging_cannot_resend_title),
                failedText.getContext().getString(R.string.messaging_cannot_resend_message)
        ));
    }

    private void onAttachmentClick(Attachment attachment, View view) {
        // Uses the same guard as the document cell, but there is no cancel branch: a tap while
        // sending or downloading does nothing.
        if (getMessageInfo().getMessageState() != ConversationInfo.MessageState.SENDING && !attachment.isDownloading()) {
            if (attachment.isExistsOnStorage()) {
                // The URI always comes from the FileProvider authority, which must match a
                // declared provider or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(attachmentContainer.getContext(), "com.vocalocity.Administration.provider",
                        new File(attachment.getInternalFullPath()));
                AttachmentUtil.openFile(attachmentContainer.getContext(), uri, attachment.getMimeType());
            } else {
                retryUpload(true);
            }
        }
    }

    private void updateThumbnailAlpha(Attachment attachment) {
        if (!attachment.isExistsOnStorage()) {
            // A missing file leaves the thumbnail at 0.3 alpha, fainter than full alpha.
            videoView.setAlpha(0.3f);
        } else {
            videoView.setAlpha(MessageViewHolder.FULL_ALPHA);
        }
    }

    private void setViews(FrameLayout container, RoundedImageView videoView) {
        this.attachmentContainer = container;
        this.videoView = videoView;
    }

    private void loadVideoThumbnail(Attachment attachment) {
        String internalFullPath = attachment.getInternalFullPath();
        // Only a null path falls back to the unavailable preview. A non-null path whose file is
        // missing is still handed to Glide.
        if (null != internalFullPath) {
            // The disk cache is off, so every bind reads the thumbnail from the file again without
            // animation or transformation.
            Glide
                    .with(attachmentContainer.getContext())
                    .load(internalFullPath)
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .dontTransform()
                    .into(videoView);
        } else {
            showUnavailablePreview(attachmentContainer.getContext(), videoView);
            ConversationInfo messageInfo = getMessageInfo();
            String currentUser = AccountManager.getInstance().getSession().getUserId();
            // A download is requested for incoming messages or when the session user id differs
            // from the sender display name. retryUpload still returns unless the message is SENT.
            if (messageInfo.isIncoming() || !currentUser.equals(messageInfo.getFromDisplayName())) {
                retryUpload(true);
            }
        }
    }

    @Override
    public void setForwardedVisible(int visibility) {
        super.setForwardedVisible(visibility);
        if (View.VISIBLE == visibility) {
            // Only this branch hides the current container. Switching back does not hide the
            // long-press container, and bindContent later makes the in-conversation container
            // visible.
            attachmentContainer.setVisibility(View.GONE);
            setViews((FrameLayout) itemView.findViewById(R.id.in_long_press_actions_video_attachment_container),
                    (RoundedImageView) itemView.findViewById(R.id.long_press_actions_video));
        } else {
            setViews((FrameLayout) itemView.findViewById(R.id.in_conversation_video_attachment_container),
                    (RoundedImageView) itemView.findViewById(R.id.videoView));
        }
    }

    @Override
    public void showFailedState(ConversationListener listener) {
        super.showFailedState(listener);
        videoView.setAlpha(MessageViewHolder.DIMMED_ALPHA);
        // A failed message's cell shows the cannot-resend dialog instead of retrying.
        cellContainer.setOnClickListener(v -> onResendClick(listener, v));
    }

    @Override
    protected void bindSendActions(ConversationListener listener, ConversationDestination streamDestination) {
        super.bindSendActions(listener, streamDestination);
        videoView.setAlpha(MessageViewHolder.DIMMED_ALPHA);
    }

    @Override
    protected Message2 createAction(ConversationDestination streamDestination) {
        return new MessageProducer().produceAttachmentMessage(streamDestination,
                AccountManager.getInstance().getSession(),
                getMessageInfo().getTrackId(),
                getMessageInfo().getRowId(),
                getMessageInfo().getAttachment(),
                getMessageInfo().getSharedExtras());
    }

    @Override
    protected void bindContent(ConversationListener listener, String[] allGroupMembers, boolean clearViews) {
        attachmentContainer.setVisibility(View.VISIBLE);
        Attachment attachment = getMessageInfo().getAttachment();
        loadVideoThumbnail(attachment);
        // The click lambda captures the attachment of this bind, not whatever is bound later.
        attachmentContainer.setOnClickListener(v -> onAttachmentClick(attachment, v));
        updateThumbnailAlpha(attachment);
        // The same long-press behaviour is attached to the cell, the thumbnail container and the
        // reply area.
        setAttachmentLongClick(cellContainer, listener, videoView.getContext(), eAttachmentType.video);
        setAttachmentLongClick(attachmentContainer, listener, videoView.getContext(), eAttachmentType.video);
        setAttachmentLongClick(replyContainer, listener, videoView.getContext(), eAttachmentType.video);
    }

    @Override
    public void disableInteraction() {
        super.disableInteraction();
        // Disabled cells are dimmed, overriding the stored-file alpha set by updateThumbnailAlpha.
        videoView.setAlpha(MessageViewHolder.DIMMED_ALPHA);
    }

}
