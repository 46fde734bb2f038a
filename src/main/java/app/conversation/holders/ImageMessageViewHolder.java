/*
 * Shows an image message in a conversation list and sets up its tap and long-press handling.
 * bindContent drives each bind: it resets the views, draws the thumbnail bytes or a placeholder,
 * then has Glide load the full file over it. It then wires clicks and lets updateDownloadState
 * show the download button and fade the image when the file is not on storage. setForwardedVisible
 * swaps the three view fields between the in-conversation and long-press-actions views, so every
 * later method acts on whichever set was bound last.
 */
package app.conversation.holders;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vocalocity.Administration.R;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.timetocall.messaging.attachments.PictureViewActivity;
import com.solvidor.timetocall.ui.MessageDialogFragment;

import app.analytics2.AnalyticsTracker;
import app.attachment.UiImageAttachment;
import app.format.TimeFormatUtils;
import app.messaging.ConversationDestination;

import attachments.AttachmentDownloader;

import messages.ConversationInfo;
import messages.ConversationListener;

import java.util.HashMap;
import java.util.Map;

class ImageMessageViewHolder extends AttachmentCellViewHolder
{
	/**
	 * Target views of this holder; bindViews replaces all three together.
	 */
	private ImageView imageView;
	private ImageView downloadButton;
	private FrameLayout imageContainer;

	ImageMessageViewHolder(View itemView, AttachmentDownloader messageListener)
	{
		super(itemView, messageListener);
		bindViews((FrameLayout) itemView.findViewById(R.id.in_conversation_image_attachment_container),
				(ImageView) itemView.findViewById(R.id.image),
				(ImageView) itemView.findViewById(R.id.download_button));
	}

	private void bindViews(FrameLayout imageContainer, ImageView imageView, ImageView downloadButton)
	{
		this.imageContainer = imageContainer;
		this.imageView = imageView;
		this.downloadButton = downloadButton;
	}

	/**
	 * Taps do nothing while the message is sending, has no attachment or is downloading, and then
	 * no analytics event is logged either; otherwise a stored file opens the picture viewer and a
	 * missing one calls retryUpload(true).
	 */
	private void onAttachmentClicked(View ignoredView)
	{
		Attachment attachment = getMessageInfo().getAttachment();

		if (getMessageInfo().getMessageState() == ConversationInfo.MessageState.SENDING || attachment == null
				|| attachment.isDownloading())
		{
			// ignore action
			return;
		}

		if (attachment.isExistsOnStorage())
		{
			// The clicked view's context is cast to Activity, so this throws ClassCastException
			// when the view is hosted under another context type.
			PictureViewActivity.startForConversation((Activity) ignoredView.getContext(),
					getMessageInfo().getConversationId(), getMessageInfo().getDate(), -1);
		}
		else
		{
			retryUpload(true);
		}
		trackPlayedMedia();
	}

	private void trackPlayedMedia()
	{
		Map<String, Object> params = new HashMap<>();
		params.put("Media Type", "Image");
		AnalyticsTracker.getInstance().logEventWithParams("Played Media", params);
	}

	/**
	 * Draws in two layers: first the thumbnail bytes, decoded synchronously, or the unavailable
	 * preview; then, if the attachment has an internal path, the full file loaded by Glide over
	 * them.
	 */
	private void loadThumbnail(Attachment attachment)
	{
		// Clear any previous Glide request on the target view
		Glide.with(imageContainer.getContext()).clear(imageView);

		byte[] thumbnail = getMessageInfo().getThumbnail();
		String imagePath = attachment.getInternalFullPath();
		if (thumbnail != null && thumbnail.length > 0)
		{
            Bitmap currentMessageThumbnail =
					BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
            // decodeByteArray returns null for bytes it cannot decode, so a corrupt thumbnail
            // falls back to the unavailable preview just like an empty one.
            if (currentMessageThumbnail == null)
			{
				showUnavailablePreview(imageContainer.getContext(), imageView);
            }
			else
			{
                UiImageAttachment
						.setScaledThumbnail(imageView, currentMessageThumbnail);
				imageView.setImageBitmap(currentMessageThumbnail);
            }
        }
		else
		{
			// With no stored thumbnail, the placeholder is shown now and the thumbnail is
			// requested by the message's server id.
			showUnavailablePreview(imageContainer.getContext(), imageView);
			attachment.downloadThumbnail(getMessageInfo().getServerId());
		}

		if (imagePath != null)
		{
			// The placeholder is the drawable set just above, so the thumbnail stays visible until
			// the file loads; this is why the thumbnail step must come first. Disk caching is off
			// and the corners are rounded with a 5-pixel radius.
			Glide.with(imageContainer.getContext())
					.load(imagePath)
					.dontAnimate()
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
					.placeholder(imageView.getDrawable())
					.dontTransform()
					.transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(5))
					.into(imageView);
		}
		else
		{
			// A null internal path means no local file, so retryUpload(false) is called instead of
			// a load.
			retryUpload(false);
		}
	}

	private void setLongClickListener(View v, ConversationListener callbacks)
	{
		v.setOnLongClickListener(view -> onAttachmentLongClick(callbacks, view));
	}

	/**
	 * Returning true consumes the long press, so no click follows it.
	 */
	private boolean onAttachmentLongClick(ConversationListener callbacks, View view)
	{
		String time = TimeFormatUtils.formatTime(getMessageInfo().getDate(), imageView.getContext());
		callbacks.onAttachmentLongPressed(getMessageInfo().getRowId(), eAttachmentType.image, getMessageInfo(),
				isFromCurrentUser(), getSenderName(), time, getSenderColor());
		return true;
	}

	/**
	 * Dims the image and, on click, shows the message that it cannot be resent.
	 */
	@Override
	public void showFailedState(ConversationListener callbacks)
	{
		super.showFailedState(callbacks);
		imageView.setAlpha(DIMMED_ALPHA);
		cellContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
						failedText.getContext().getString(R.string.messaging_cannot_resend_title), failedText.getContext()
								.getString(R.string.messaging_cannot_resend_message));
				callbacks.onMessageClicked(messageDialogFragment);
			}
		});
	}

	@Override
	protected void bindSendActions(ConversationListener callbacks, ConversationDestination displayOptions)
	{
		super.bindSendActions(callbacks, displayOptions);
		// bindContent later sets the alpha back to FULL_ALPHA.
		imageView.setAlpha(DIMMED_ALPHA);
	}

	@Override
	public void bindContent(ConversationListener callbacks, String[] memberNames, boolean isOldestNewMessage)
	{
		// Holders are reused across rows, so the container is shown and the download button hidden
		// first; updateDownloadState may show the button again.
		imageContainer.setVisibility(View.VISIBLE);
		downloadButton.setVisibility(View.GONE);
		Attachment image = getMessageInfo().getAttachment();
        if (image != null)
        {
            loadThumbnail(image);
        }
		imageContainer.setOnClickListener(this::onAttachmentClicked);
		// Set after loadThumbnail and before updateDownloadState, so a file missing from storage
		// ends at 0.3 alpha, not full.
		imageView.setAlpha(FULL_ALPHA);
		updateDownloadState(image);
		setLongClickListener(cellContainer, callbacks);
		setLongClickListener(imageContainer, callbacks);
		setLongClickListener(replyContainer, callbacks);
	}

	/**
	 * A null or downloading attachment hides the button; one not on storage shows it and fades the
	 * image to 0.3; a stored file leaves both as the caller set them.
	 */
	private void updateDownloadState(Attachment attachment)
	{
		if (attachment == null || attachment.isDownloading())
		{
			downloadButton.setVisibility(View.GONE);
		}
		else if (!attachment.isExistsOnStorage())
		{
			downloadButton.setVisibility(View.VISIBLE);
			imageView.setAlpha(0.3f);
		}
	}

	@Override
	public void setForwardedVisible(int visible)
	{
		super.setForwardedVisible(visible);
		if (visible == View.VISIBLE)
		{
			// Hides the in-conversation views before the fields switch away from them, since after
			// bindViews they can no longer be reached through the fields.
			imageContainer.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			bindViews((FrameLayout) itemView.findViewById(R.id.in_long_press_actions_image_attachment_container),
					(ImageView) itemView.findViewById(R.id.long_press_actions_image),
					(ImageView) itemView.findViewById(R.id.long_press_download_button));
		}else
		{
			bindViews((FrameLayout) itemView.findViewById(R.id.in_conversation_image_attachment_container),
					(ImageView) itemView.findViewById(R.id.image),
					(ImageView) itemView.findViewById(R.id.download_button));
		}
	}

	@Override
	public void disableInteraction()
	{
		super.disableInteraction();
		downloadButton.setVisibility(View.GONE);
		imageView.setAlpha(DIMMED_ALPHA);
	}
}
