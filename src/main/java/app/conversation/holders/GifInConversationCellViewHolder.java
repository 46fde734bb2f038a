/*
 * Shows a GIF attachment in a conversation cell. bindContent loads the stored file through Glide
 * as an animated GIF with a placeholder, cross-fade and rounded corners. When the file is missing
 * or its path is empty, it shows a placeholder sized to the drawable instead and may request a
 * download through retryUpload. Tap and long-press listeners are attached inside the Glide
 * listener, once the GIF has loaded. Failed, sending and disabled states dim the image, and each
 * bind first restores full alpha.
 */
package app.conversation.holders;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.vocalocity.Administration.R;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.timetocall.ui.MessageDialogFragment;

import app.format.TimeFormatUtils;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging.ConversationDestination;
import app.util.StringUtils;

import attachments.AttachmentDownloader;

import account.AccountManager;

import messages.ConversationInfo;
import messages.ConversationListener;
import messages.MessageProducer;

import messages2.Message2;

public class GifInConversationCellViewHolder extends AttachmentCellViewHolder {

    private final FrameLayout imageContainer;
    private final ImageView imageView;
    private final Drawable placeholderDrawable;

    public GifInConversationCellViewHolder(View itemView, AttachmentDownloader listener) {
        super(itemView, listener);
        imageContainer = itemView.findViewById(R.id.in_conversation_image_attachment_container);
        imageView = itemView.findViewById(R.id.image);
        // Loaded once per holder and reused both as the Glide placeholder and as the unavailable
        // image.
        placeholderDrawable = ContextCompat.getDrawable(imageContainer.getContext(), R.drawable.img_preview_unavailable);
        imageContainer.setVisibility(View.VISIBLE);
    }

    private void fillWithPlaceholder() {
        // Incoming or SENT messages ask for a download, but retryUpload still returns for any
        // state other than SENT.
        if (getMessageInfo().isIncoming() || getMessageInfo().getMessageState() == ConversationInfo.MessageState.SENT) {
            retryUpload(true);
        } else {
            LoggerProvider.getLogger().warn(
                    "GifInConversationCellViewHolder:fillWithPlaceholder() not needed for download," +
                            " status:" + getMessageInfo().getProcessStatus());
        }
        // The placeholder is shown in either branch, sized to its intrinsic width and height so
        // Glide does not scale it.
        Glide
                .with(imageContainer)
                .load(placeholderDrawable)
                .override(placeholderDrawable.getIntrinsicWidth(), placeholderDrawable.getIntrinsicHeight())
                .into(imageView);

    }

    private void onResendClick(ConversationListener listener, View view) {
        listener.onMessageClicked(MessageDialogFragment.newInstance(
                failedText.getContext().getString(R.string.messaging_cannot_resend_title),
                failedText.getContext().getString(R.string.messaging_cannot_resend_message)
        ));
    }

    /**
     * Unlike the document cell, there is no fade check; the long press always reaches the listener
     * and is consumed.
     */
    private boolean onGifLongClick(ConversationListener listener, View view) {
        String time = TimeFormatUtils.formatTime(getMessageInfo().getDate(), imageView.getContext());
        listener.onAttachmentLongPressed(getMessageInfo().getRowId(),
                eAttachmentType.gif,
                getMessageInfo(),
                isFromCurrentUser(),
                getSenderName(),
                time,
                getSenderColor());
        return true;
    }

    private void setLongPressListener(View view, ConversationListener listener) {
        view.setOnLongClickListener(v -> onGifLongClick(listener, view));
    }

    @Override
    protected void showFailedState(ConversationListener listener) {
        super.showFailedState(listener);
        imageView.setAlpha(MessageViewHolder.DIMMED_ALPHA);
        // A failed message's cell shows the cannot-resend dialog instead of retrying.
        cellContainer.setOnClickListener(v -> onResendClick(listener, v));
    }

    @Override
    protected void bindSendActions(ConversationListener listener, ConversationDestination streamDestination) {
        super.bindSendActions(listener, streamDestination);
        imageView.setAlpha(MessageViewHolder.DIMMED_ALPHA);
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
        imageView.setAlpha(MessageViewHolder.FULL_ALPHA);
        Attachment attachment = getMessageInfo().getAttachment();
        // With no attachment the method returns after logging, so the view keeps its previous
        // image at the full alpha set above.
        if (attachment == null) {
            LoggerProvider.getLogger().logWarning(Logger2.LogCategory.MESSAGES, "GifInConversationCellViewHolder:setContent() gif attachment is null");
            return;
        }
        final String internalFullPath = getMessageInfo().getAttachment().getInternalFullPath();
        boolean existsOnStorage = attachment.isExistsOnStorage();
        // Both conditions are needed: a stored flag alone does not guarantee a usable path, and an
        // empty path cannot be loaded.
        if (!existsOnStorage || StringUtils.isEmpty(internalFullPath)) {
            fillWithPlaceholder();
            return;
        }

        // The single-value override near the end requests a square of messages_thread_image_dimen
        // pixels, and the corners are rounded with a 5-pixel radius.
        Glide.with(imageContainer)
                .asGif()
                .load(internalFullPath)
                .placeholder(placeholderDrawable)
                .transition(DrawableTransitionOptions.with(new DrawableCrossFadeFactory.Builder()
                        .setCrossFadeEnabled(true)
                        .build()))
                .transform(new RoundedCorners(5))
                .listener(new RequestListener<GifDrawable>() {

                    // Tapping the gif pauses or resumes its animation
                    private static void toggle(GifDrawable drawable, View view) {
                        // GifDrawable exposes start and stop, so the same drawable alternates
                        // between playing and paused on each tap.
                        if (drawable.isRunning()) {
                            drawable.stop();
                        } else {
                            drawable.start();
                        }
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        LoggerProvider.getLogger().logWarnFormatted(Logger2.LogCategory.MESSAGES, "GifInConversationCellViewHolder:setContent() gif loading failed", e);
                        // Returning false lets Glide continue its normal failure handling on the
                        // target after the warning is logged.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Clears any image set directly on the view. Returning false then lets
                        // Glide's target display the loaded GIF.
                        imageView.setImageResource(0);
                        imageView.setOnClickListener(v -> toggle(resource, v));
                        // Long presses are wired only after a successful load, so a failed load
                        // leaves this bind without the long-press handlers set here.
                        setLongPressListener(imageView, listener);
                        setLongPressListener(cellContainer, listener);
                        return false;
                    }

                }).override(imageView.getResources().getDimensionPixelSize(R.dimen.messages_thread_image_dimen)).into(imageView);
    }

    @Override
    public void disableInteraction() {
        super.disableInteraction();
        // Disabled cells dim only the image; the listeners set during binding stay attached.
        imageView.setAlpha(MessageViewHolder.DIMMED_ALPHA);
    }

}
