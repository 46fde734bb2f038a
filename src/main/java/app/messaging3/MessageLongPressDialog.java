/*
 * Shows the bottom sheet that opens when a conversation message is long-pressed, offering reply,
 * forward, delete and a copy, save or open-with action. A caller builds it with one of the two
 * static factories, which pack everything into the arguments bundle; onCreateDialog unpacks that
 * bundle, inflates the sheet, fills the header and preview through bindMessageContent and wires
 * each action cell to a click handler. Text messages get a copy action, document attachments an
 * open-or-save action that opens, downloads or cancels, and image, video and gif attachments a
 * save action guarded by the storage permission. Delete swaps the sheet for a confirmation
 * AlertDialog and reply draws a preview into the host activity's layout; these, like forward, copy
 * and open-or-save, close the sheet. Copy and delete results go back through the target fragment,
 * which must implement the listener interface it is cast to.
 */
package app.messaging3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.makeramen.roundedimageview.RoundedImageView;
import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.timetocall.messaging.CreateForwardActivity;
import com.solvidor.timetocall.messaging.attachments.ui.DocumentView;
import com.solvidor.timetocall.messaging.inconversation.ConversationType;
import com.solvidor.timetocall.permissions.PermissionManager;

import app.attachment.UiDocumentAttachment;
import app.attachment.UiGifAttachment;
import app.attachment.UiImageAttachment;
import app.messaging.ConversationDestination;

import attachment.AttachmentUtil;
import attachment.ReplyPreview;

import attachments.AttachmentDownloadManager;
import attachments.AttachmentDownloader;

import messages.ConversationActionListener;
import messages.ConversationInfo;
import messages.InConversationInfo;
import messages.MessageActionListener;

import java.io.File;

public class MessageLongPressDialog extends BottomSheetDialogFragment {

  /**
   * Sets up the action cell for a document attachment; its click runs onOpenOrSaveClicked with a
   * downloader created here for that cell.
   */
  private void bindOpenSaveAction(View view, InConversationInfo info, String currentLocalNumber) {
    TextView copyCell = view.findViewById(R.id.copy_cell);
    final Context context = getContext();
    AttachmentDownloader downloader = new AttachmentDownloadManager(context);

    // The label reflects the file's state when the sheet opens: Open With if it is already on
    // storage, Save otherwise.
    if (info.getAttachment().isExistsOnStorage()) {
      copyCell.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_messaging_open_with, 0, 0);
      copyCell.setText(R.string.general_Open_With);
    } else {
      copyCell.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_messaging_save, 0, 0);
      copyCell.setText(R.string.general_Save);
    }

    // Fills and shows the document preview card; the caller also makes the card visible, so either
    // order leaves it shown.
    bindDocumentPreview(view, info.getAttachment());

    copyCell.setOnClickListener(v ->
            onOpenOrSaveClicked(info, downloader, currentLocalNumber, v));
  }

  /**
   * Fills the sheet's content area for either kind of message. All three preview containers are
   * hidden first, so only the one chosen below ends up visible; for text the attachment type is
   * never read, so the null that onCreateDialog passes for text messages does no harm.
   */
  private void bindMessageContent(View view, boolean isAttachment, eAttachmentType attachmentType,
                                  String currentLocalNumber, CharSequence text, InConversationInfo info) {
    TextView messageText = view.findViewById(R.id.messaging_long_press_text);
    TextView copyCell = view.findViewById(R.id.copy_cell);
    DocumentView docLayout = view.findViewById(R.id.in_long_press_actions_document_attachment_container);
    docLayout.setVisibility(View.GONE);
    view.findViewById(R.id.in_long_press_actions_image_attachment_container).setVisibility(View.GONE);
    view.findViewById(R.id.in_long_press_actions_video_attachment_container).setVisibility(View.GONE);

    if (isAttachment) {
      messageText.setVisibility(View.GONE);
      // Image, video and gif go to the save-only action; document is the only type routed to
      // open-or-save.
      if (attachmentType != eAttachmentType.document) {
        bindSaveOnlyAction(view, info, attachmentType);
      } else {
        docLayout.setVisibility(View.VISIBLE);
        bindOpenSaveAction(view, info, currentLocalNumber);
        // The document card's state icon is hidden in this sheet after bindDocumentPreview has set
        // the card's state.
        ImageView attachmentState = view.findViewById(R.id.document_layout_attachment_state);
        attachmentState.setVisibility(View.GONE);
      }
    } else {
      // A SpannedString is passed with its cast so its spans reach the TextView; any other
      // CharSequence goes through the plain overload.
      if (text instanceof SpannedString) {
        messageText.setText((SpannedString) text);
      } else {
        messageText.setText(text);
      }
      // For text messages the same cell becomes the copy action; its icon and label are not
      // changed here, only the attachment paths change them.
      copyCell.setOnClickListener(v -> onCopyClicked(text, v));
    }
  }

  /**
   * Builds a confirmation AlertDialog showing the message's sender, time and content, with buttons
   * to delete for me, delete for everyone or cancel. The sheet is dismissed right after the alert
   * is shown, so the alert's buttons act on their own captured dialog and row id.
   */
  private void showDeleteDialog(final LayoutInflater inflater, boolean isMe,
                                String title, final long rowId, CharSequence text,
                                boolean isAttachment, eAttachmentType attachmentType,
                                InConversationInfo info, String time, final int color,
                                boolean isOnNetDestination) {

    // The alert is created with the hosting activity, so it does not depend on the sheet staying
    // open.
    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
    View view = inflater.inflate(R.layout.messaging_delete_one_message_thread,
            (ViewGroup) getActivity().getWindow().getDecorView().findViewById(R.id.content));

    Button removeForAllCell = view.findViewById(R.id.messaging_delete_for_all_button);
    Button removeForMeCell = view.findViewById(R.id.messaging_delete_for_me_button);
    Button removeCancel = view.findViewById(R.id.messaging_delete_cancel_button);
    TextView messageName = view.findViewById(R.id.messaging_long_press_sender_name);
    TextView messageContent = view.findViewById(R.id.messaging_long_press_text);
    TextView timeOfMessage = view.findViewById(R.id.messaging_long_press_time);
    View lineSeparator = view.findViewById(R.id.messaging_long_press_actions_left_line);

    timeOfMessage.setText(time);
    messageContent.setVisibility(View.GONE);
    // The sender line shows the display name for others' messages and a fixed string for the
    // user's own.
    if (!isMe) {
      messageName.setText(title);
    } else {
      messageName.setText(R.string.messaging_delete_me);
    }

    // Delete for everyone needs both an on-net destination and the user's own message; for example
    // isOnNetDestination true with isMe false hides it, and so does isMe true with
    // isOnNetDestination false.
    if (!isOnNetDestination || !isMe) {
      removeForAllCell.setVisibility(View.GONE);
    }
    removeForAllCell.setOnClickListener(v -> onDeleteForAllClicked(rowId, dialog, v));
    messageName.setTextColor(color);
    lineSeparator.setBackgroundColor(color);
    if (!isAttachment) {
      messageContent.setVisibility(View.VISIBLE);
      messageContent.setText(text);
    } else {
      // Only the four types below get a preview; any other type leaves only the sender and time.
      switch (attachmentType) {
        case document:
          bindDocumentPreview(view, info.getAttachment());
          break;
        case image:
        // Gif shares the image container and image view; only video uses the video container.
        case video:
        case gif:
          eAttachmentType type;
          FrameLayout layout;
          if (attachmentType == eAttachmentType.video) {
            type = eAttachmentType.video;
            layout = view.findViewById(R.id.in_long_press_actions_video_attachment_container);
          } else {
            type = eAttachmentType.image;
            layout = view.findViewById(R.id.in_long_press_actions_image_attachment_container);
          }
          layout.setVisibility(View.VISIBLE);
          // The preview view is picked by the same video-or-image decision as the container, so
          // the two always come from the same container.
          RoundedImageView preview = view.findViewById(type == eAttachmentType.video ? R.id.long_press_actions_video : R.id.long_press_actions_image);
          loadMediaThumbnail(preview, info.getAttachment(), layout);
          break;
      }
    }
    removeForMeCell.setOnClickListener(v -> onDeleteForMeClicked(rowId, dialog, v));
    removeCancel.setOnClickListener(v -> onCancelDeleteClicked(dialog, v));
    dialog.setView(view);
    // A transparent window background means only the inflated layout's own background is drawn.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();
    this.dismiss();
  }

  /**
   * Starts a download of the attachment into the messaging manager's attachments directory, with
   * its authorization header and the message's server id, sender id and type. The local number is
   * sent only for incoming messages and null for outgoing ones.
   */
  private void downloadAttachment(Attachment attachment, AttachmentDownloader downloader,
                                  InConversationInfo info, String localNumber) {
    downloader.downloadAttachment(MessagingManager.getInstance().getAuthorizationHeader(), info.getServerId(),
            info.isIncoming() ? localNumber : null, attachment, true,
            MessagingManager.getInstance().getAttachmentsDirectory(), info.getSocialSenderId(), info.getMessageType());
  }

  /**
   * Chooses one of three outcomes for a document tap, in this priority: a message still sending or
   * an attachment mid-download is cancelled using the track id; a file already on storage is
   * opened; otherwise the download is started. So a tap during a download cancels it rather than
   * restarting it.
   */
  private void openOrDownloadAttachment(Context context, InConversationInfo info,
                                        AttachmentDownloader downloader, String localNumber) {
    Attachment attachment = info.getAttachment();
    boolean isOnStorage = attachment.isExistsOnStorage();
    if (info.getMessageState() == ConversationInfo.MessageState.SENDING || attachment.isDownloading()) {
      attachment.cancel(info.getTrackId());
    } else if (isOnStorage) {
      Uri originalUri = attachment.getOriginalUri();
      // Without an original URI the internal file path is exposed through the app's FileProvider
      // authority, giving the opener a content URI and the attachment's MIME type.
      if (originalUri == null) {
        originalUri = FileProvider.getUriForFile(context, "com.vocalocity.Administration.provider",
                new File(attachment.getInternalFullPath()));
      }
      AttachmentUtil.openFile(context, originalUri, attachment.getMimeType());
    } else {
      downloadAttachment(attachment, downloader, info, localNumber);
    }
  }

  private void hideKeyboard(Context context, View view) {
    // Either may be null, the view in particular when nothing in the activity has focus, in which
    // case nothing happens.
    if (context != null && view != null) {
      InputMethodManager imm = (InputMethodManager)
              context.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * Fills a document card from the attachment's metadata and shows whether it is on storage or
   * downloading. The sheet, the delete alert and the reply preview each pass their own root view,
   * so the card found belongs to that layout.
   */
  private void bindDocumentPreview(View view, Attachment attachment) {
    DocumentView documentLayout = view.findViewById(R.id.in_long_press_actions_document_attachment_container);
    documentLayout.setUmd(AttachmentUtil.metadataFromAttachment(documentLayout.getContext(), attachment));
    documentLayout.setState(attachment.isExistsOnStorage(), attachment.isDownloading(), false, false);
    documentLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the image or video preview inside whichever root view is given; every non-video type,
   * gif included, uses the image container and view.
   */
  private void bindMediaPreview(View layout, InConversationInfo info, eAttachmentType attachmentType) {
    Attachment attachment = info.getAttachment();
    boolean isVideo = attachmentType == eAttachmentType.video;
    FrameLayout attachmentLayout = isVideo ?
            (FrameLayout) layout.findViewById(R.id.in_long_press_actions_video_attachment_container) :
            (FrameLayout) layout.findViewById(R.id.in_long_press_actions_image_attachment_container);
    RoundedImageView attachmentPreview = isVideo ?
            (RoundedImageView) layout.findViewById(R.id.long_press_actions_video) :
            (RoundedImageView) layout.findViewById(R.id.long_press_actions_image);
    attachmentLayout.setVisibility(View.VISIBLE);
    loadMediaThumbnail(attachmentPreview, attachment, attachmentLayout);
  }

  private void onOpenOrSaveClicked(InConversationInfo info, AttachmentDownloader downloader, String localNumber, View v) {
    openOrDownloadAttachment(v.getContext(), info, downloader, localNumber);
    // The sheet closes after every tap here, whether the tap opened, downloaded or cancelled.
    dismiss();
  }

  /**
   * The target fragment must implement ConversationActionListener or the cast throws; the toast
   * and dismiss follow only if that call returns.
   */
  private void onCopyClicked(CharSequence text, View v) {
    ((ConversationActionListener) getTargetFragment()).onCopyText(text.toString());
    Toast.makeText(getActivity(), getString(R.string.toast_text_copied), Toast.LENGTH_LONG).show();
    dismiss();
  }

  /**
   * Both delete handlers report the row id to the target fragment, which must implement
   * MessageActionListener, and then close only the alert.
   */
  private void onDeleteForAllClicked(long rowId, AlertDialog dialog, View v) {
    ((MessageActionListener) getTargetFragment()).onMessageDeletedForAll(rowId);
    dialog.dismiss();
  }

  private void onDeleteForMeClicked(long rowId, AlertDialog dialog, View v) {
    ((MessageActionListener) getTargetFragment()).onMessageDeleted(rowId);
    dialog.dismiss();
  }

  private static void onCancelDeleteClicked(AlertDialog dialog, View v) {
    dialog.dismiss();
  }

  /**
   * Without write-storage permission the handler only requests it and leaves the sheet open, so
   * the user taps Save again after granting. With permission it saves by type and closes the
   * sheet; document has no case because only non-document types reach this handler.
   */
  private void onSaveClicked(eAttachmentType attachmentType, Attachment attachment, View v) {
    if (!PermissionManager.getInstance().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).isGranted()) {
      PermissionManager.getInstance().requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
              0, 0, R.string.fragment_gallery_storage_permission_on_hard_deny_title,
              R.string.fragment_gallery_storage_permission_on_hard_deny_msg, 0, 1);
    } else {
      switch (attachmentType) {
        case image:
          saveImage(attachment);
          break;

        case video:
          saveVideo(attachment);
          break;

        case gif:
          saveGif(attachment);
          break;
      }
      dismiss();
    }
  }

  /**
   * Reply draws its preview into the host activity's root view rather than into the sheet, so the
   * preview stays after the sheet is dismissed.
   */
  private void onReplyClicked(String title, boolean isAttachment, eAttachmentType attachmentType,
                              InConversationInfo info, CharSequence body, int color, String currentLocalNumber,
                              String serverId, View v) {
    showReplyPreview(getActivity().getWindow().getDecorView()
                    .getRootView(), title, isAttachment, attachmentType, info, body,
            color, currentLocalNumber, serverId);
  }

  /**
   * Packs the message into extras and starts the forward screen. Text is read back from the
   * sheet's message TextView, which bindMessageContent filled; an attachment carries its type and
   * server id plus either its thumbnail bytes or, when it has none, the metadata held by the
   * sheet's document card.
   */
  private void onForwardClicked(boolean isAttachment, int color, TextView name, View dialogView,
                                eAttachmentType attachmentType, String serverId, InConversationInfo info, View v) {
    Bundle bundle = new Bundle();
    bundle.putBoolean("EXTRA_IS_ATTACHMENT", isAttachment);
    bundle.putInt("EXTRA_NAME_TITLE_COLOR", color);
    bundle.putCharSequence("EXTRA_SENDER_DISPLAY_NAME", name.getText());
    TextView message = (TextView) dialogView.findViewById(R.id.messaging_long_press_text);

    if (!isAttachment) {
      bundle.putCharSequence("EXTRA_MESSAGE_TEXT", message.getText());
    } else {
      bundle.putSerializable("EXTRA_ATTACHMENT_TYPE", attachmentType);
      bundle.putString("EXTRA_MESSAGE_SERVER_ID", serverId);
      if (info.getThumbnail() != null) {
        bundle.putByteArray("EXTRA_THUMBNAIL", info.getThumbnail());
      } else {
        DocumentView docLayout = dialogView.findViewById(R.id.in_long_press_actions_document_attachment_container);
        bundle.putSerializable("EXTRA_URI_META_DATA", docLayout.getUmd());
      }
    }

    Intent createForwardIntent = new Intent(getContext(), CreateForwardActivity.class);
    createForwardIntent.putExtras(bundle);
    startActivityForResult(createForwardIntent, 0);
    // The transition override runs right after starting the activity so the forward screen slides
    // up over a held host screen.
    getActivity().overridePendingTransition(R.anim.forward_slide_up_apear, R.anim.freeze_activity);
    dismiss();
  }

  private void onDeleteClicked(LayoutInflater inflater, boolean isMe, String title,
                               long rowId, CharSequence text, boolean isAttachment,
                               eAttachmentType attachmentType, InConversationInfo info,
                               String time, int color, boolean isOnNetDestination, View v) {
    showDeleteDialog(inflater, isMe, title, rowId, text, isAttachment, attachmentType, info, time, color, isOnNetDestination);
  }

  /**
   * Sets up the action cell as a save action for image, video and gif, and shows the media
   * preview. The cell is hidden when the file is not on storage, since there is nothing to save
   * yet.
   */
  private void bindSaveOnlyAction(View view, InConversationInfo info, eAttachmentType attachmentType) {
    Attachment attachment = info.getAttachment();
    TextView copyCell = view.findViewById(R.id.copy_cell);

    copyCell.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_messaging_save, 0, 0);
    copyCell.setText(R.string.general_Save);

    bindMediaPreview(view, info, attachmentType);
    copyCell.setOnClickListener(v -> onSaveClicked(attachmentType, attachment, v));
    if (!attachment.isExistsOnStorage()) {
      copyCell.setVisibility(View.GONE);
    }
  }

  /**
   * Builds the sheet for an attachment message. EXTRA_IS_ATTACHMENT is always true here and no
   * EXTRA_TEXT is stored, so onCreateDialog reads null text; the message info is stored whole and
   * its server id is copied out.
   */
  public static MessageLongPressDialog newMessageInstance(long rowId, eAttachmentType attachmentType,
                                                          InConversationInfo info, boolean mine,
                                                          String title, String messageTime,
                                                          int theme, String currentLocalNumber,
                                                          boolean isOnNetDestination, boolean isReadOnlyMessage,
                                                          ConversationDestination destinationInfo) {
    Bundle bundle = new Bundle();
    bundle.putBoolean("EXTRA_IS_ATTACHMENT", true);
    bundle.putSerializable("EXTRA_ATTACHMENT_TYPE", attachmentType);
    bundle.putLong("EXTRA_ROW_ID", rowId);
    bundle.putBoolean("EXTRA_IS_MY_MESSAGE", mine);
    bundle.putString("EXTRA_SENDER_DISPLAY_NAME", title);
    bundle.putString("EXTRA_MESSAGE_TIME", messageTime);
    bundle.putSerializable("EXTRA_MESSAGE_INFO", info);
    bundle.putInt("EXTRA_NAME_TITLE_COLOR", theme);
    bundle.putString("EXTRA_CONVERSATION_ID", currentLocalNumber);
    bundle.putString("EXTRA_MESSAGE_SERVER_ID", info.getServerId());
    bundle.putBoolean("EXTRA_IS_ONNET", isOnNetDestination);
    bundle.putBoolean("EXTRA_IS_READ_ONLY_MESSAGE", isReadOnlyMessage);
    bundle.putSerializable("EXTRA_DESTINATION_INFO", destinationInfo);

    MessageLongPressDialog dialogFragment = new MessageLongPressDialog();
    dialogFragment.setArguments(bundle);
    return dialogFragment;
  }

  /**
   * Builds the sheet for a text message. No attachment flag or message info is stored, so
   * onCreateDialog reads false for EXTRA_IS_ATTACHMENT and null info, and it only touches info
   * when that flag is true.
   */
  public static MessageLongPressDialog newTextInstance(CharSequence text, long rowId, String title,
                                                       boolean mine, String messageTime, int theme,
                                                       String currentLocalNumber, String serverId,
                                                       boolean isOnNetDestination, boolean isReadOnlyMessage,
                                                       ConversationDestination destinationInfo) {
    Bundle bundle = new Bundle();
    bundle.putCharSequence("EXTRA_TEXT", text);
    bundle.putLong("EXTRA_ROW_ID", rowId);
    bundle.putString("EXTRA_SENDER_DISPLAY_NAME", title);
    bundle.putBoolean("EXTRA_IS_MY_MESSAGE", mine);
    bundle.putString("EXTRA_MESSAGE_TIME", messageTime);
    bundle.putInt("EXTRA_NAME_TITLE_COLOR", theme);
    bundle.putString("EXTRA_CONVERSATION_ID", currentLocalNumber);
    bundle.putString("EXTRA_MESSAGE_SERVER_ID", serverId);
    bundle.putBoolean("EXTRA_IS_ONNET", isOnNetDestination);
    bundle.putBoolean("EXTRA_IS_READ_ONLY_MESSAGE", isReadOnlyMessage);
    bundle.putSerializable("EXTRA_DESTINATION_INFO", destinationInfo);

    MessageLongPressDialog dialogFragment = new MessageLongPressDialog();
    dialogFragment.setArguments(bundle);
    return dialogFragment;
  }

  /**
   * Fills the reply container in the host activity's layout with the quoted message's sender and
   * content, hides the time and tick, shows the cancel button and slides the container up over 300
   * ms before closing the sheet. All preview containers are hidden first so only the matching one
   * remains visible.
   */
  private void showReplyPreview(View v, String title, boolean isAttachment,
                                eAttachmentType attachmentType, InConversationInfo info,
                                CharSequence body, int color, String currentLocalNumber, String serverId) {

    LinearLayout layout = (LinearLayout) v.findViewById(R.id.reply_message_container);
    View lineSeparator = layout.findViewById(R.id.messaging_long_press_actions_left_line);
    TextView messageName = (TextView) layout.findViewById(R.id.messaging_long_press_sender_name);
    TextView messageText = (TextView) layout.findViewById(R.id.messaging_long_press_text);
    TextView messageTime = (TextView) layout.findViewById(R.id.messaging_long_press_time);
    ImageView tick = (ImageView) layout.findViewById(R.id.messaging_long_press_time_seperator);
    ImageView cancel = (ImageView) layout.findViewById(R.id.messaging_long_press_sender_cancel_button);

    FrameLayout imageLayout = layout.findViewById(R.id.in_long_press_actions_image_attachment_container);
    FrameLayout videoLayout = layout.findViewById(R.id.in_long_press_actions_video_attachment_container);
    DocumentView docLayout = layout.findViewById(R.id.in_long_press_actions_document_attachment_container);
    ImageView docState = layout.findViewById(R.id.document_layout_attachment_state);
    messageTime.setVisibility(View.GONE);
    tick.setVisibility(View.GONE);
    messageName.setText(title);
    messageName.setTextColor(color);
    lineSeparator.setBackgroundColor(color);

    ReplyPreview replyPreview = new ReplyPreview(currentLocalNumber);
    replyPreview.setReplyMessageId(serverId);
    messageText.setVisibility(View.GONE);
    imageLayout.setVisibility(View.GONE);
    videoLayout.setVisibility(View.GONE);
    docLayout.setVisibility(View.GONE);

    if (isAttachment) {
      if (attachmentType == eAttachmentType.document) {
        bindDocumentPreview(layout, info.getAttachment());
        docState.setVisibility(View.GONE);
      } else {
        bindMediaPreview(layout, info, attachmentType);
      }
    } else {
      messageText.setVisibility(View.VISIBLE);
      messageText.setText(body);
    }

    cancel.setVisibility(View.VISIBLE);
    Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_apear);
    slideUp.setDuration(300);
    layout.startAnimation(slideUp);
    layout.setVisibility(View.VISIBLE);

    this.dismiss();
  }

  /**
   * Each save helper shows an already-saved toast when the file was saved before, a success toast
   * when saving returns non-null, and nothing when saving returns null.
   */
  private void saveGif(Attachment attachment) {
    File file = attachment.getAttachment();
    if (UiGifAttachment.isGifSaved(getContext(), file)) {
      Toast.makeText(getActivity(), getString(R.string.gif_already_saved), Toast.LENGTH_SHORT).show();
    } else if (UiGifAttachment.saveGif(getContext(), file) != null)
      Toast.makeText(getActivity(), getString(R.string.gif_saved_message), Toast.LENGTH_LONG).show();
  }

  private void saveImage(Attachment attachment) {
    File file = attachment.getAttachment();
    if (UiImageAttachment.isImageSaved(getContext(), file)) {
      Toast.makeText(getActivity(), getString(R.string.image_already_saved),
              Toast.LENGTH_SHORT).show();
    } else if (UiImageAttachment.saveImage(getContext(), file) != null)
      Toast.makeText(getActivity(), getString(R.string.image_saved_message),
              Toast.LENGTH_LONG).show();
  }

  private void saveVideo(Attachment attachment) {
    File file = attachment.getAttachment();
    // Video saving takes the activity and the attachment's MIME type, unlike the image and gif
    // helpers.
    if (UiDocumentAttachment.isVideoSaved(getContext(), file))
      Toast.makeText(getActivity(), getString(R.string.video_already_saved), Toast.LENGTH_SHORT).show();
    else if (UiDocumentAttachment.saveVideo(getActivity(), file, attachment.getMimeType()) != null)
      Toast.makeText(getActivity(), getString(R.string.video_saved_message), Toast.LENGTH_LONG).show();

  }

  /**
   * Loads the Attachment Thumbnail in to the ImageView, or a placeholder when none is available.
   *
   * @param img The ImageView to put the image in
   */
  private void loadMediaThumbnail(RoundedImageView img, Attachment attachment, FrameLayout attachmentLayout) {
    // Picks from three sources in priority order: a local file path loaded by Glide, else the
    // embedded thumbnail bytes, else a placeholder image.
    String path = attachment.getInternalFullPath();
    Bitmap thumbnail = null;

    // Clearing first cancels any earlier Glide request on this view so a late result cannot
    // overwrite what is set below.
    Glide.with(attachmentLayout.getContext()).clear(img);
    if (path != null) {
      // Loads the local file with no disk cache and no transformation, keeping the view's current
      // drawable as placeholder while it loads.
      Glide.with(attachmentLayout.getContext())
              .load(path)
              .dontAnimate()
              .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
              .placeholder(img.getDrawable())
              .dontTransform()
              .into(img);
      // This early return means an image loaded from a path is never dimmed by the alpha step
      // below.
      return;
    } else if ((attachment.getThumbnail() != null) && (attachment.getThumbnail().length > 0))
      thumbnail = BitmapFactory.decodeByteArray(attachment.getThumbnail(), 0, attachment.getThumbnail().length);

    if (thumbnail == null)
      showPlaceholderThumbnail(img, attachmentLayout);
    else
      img.setImageBitmap(thumbnail);

    // A thumbnail or placeholder for a file not yet on storage is drawn at 30% opacity.
    if (!attachment.isExistsOnStorage()) {
      img.setAlpha(0.3F);
    }
  }

  /**
   * Shows the preview-unavailable drawable and sizes the view to that drawable's intrinsic width
   * and height.
   */
  private void showPlaceholderThumbnail(RoundedImageView img, FrameLayout attachmentLayout) {
    Drawable drawable = ContextCompat.getDrawable(attachmentLayout.getContext(),
            R.drawable.img_preview_unavailable);
    int width = drawable.getIntrinsicWidth();
    int height = drawable.getIntrinsicHeight();
    UiImageAttachment.setViewSize(img, width, height);
    img.setImageDrawable(drawable);
  }

  @SuppressLint("InflateParams")
  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The keyboard is hidden before the sheet is built, using the activity's focused view for the
    // window token.
    hideKeyboard(getContext(), getActivity().getCurrentFocus());
    super.onCreateDialog(savedInstanceState);

    // The arguments come from one of the two factories; keys a factory did not store read back as
    // null, zero or false.
    final CharSequence text = getArguments().getCharSequence("EXTRA_TEXT");
    final long rowId = getArguments().getLong("EXTRA_ROW_ID");
    boolean isAttachment = getArguments().getBoolean("EXTRA_IS_ATTACHMENT");
    eAttachmentType attachmentType = null;
    // The type is read only for attachments and stays null for text messages.
    if (isAttachment) {
      attachmentType = (eAttachmentType) getArguments().get("EXTRA_ATTACHMENT_TYPE");
    }
    final String title = getArguments().getString("EXTRA_SENDER_DISPLAY_NAME");
    final boolean isMe = getArguments().getBoolean("EXTRA_IS_MY_MESSAGE");
    String time = getArguments().getString("EXTRA_MESSAGE_TIME");
    InConversationInfo info = (InConversationInfo) getArguments().getSerializable("EXTRA_MESSAGE_INFO");
    final int color = getArguments().getInt("EXTRA_NAME_TITLE_COLOR");
    String currentLocalNumber = getArguments().getString("EXTRA_CONVERSATION_ID");
    final String serverId = getArguments().getString("EXTRA_MESSAGE_SERVER_ID");
    final boolean isOnNetDestination = getArguments().getBoolean("EXTRA_IS_ONNET");
    final boolean isReadOnlyMessage = getArguments().getBoolean("EXTRA_IS_READ_ONLY_MESSAGE");

    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Inflated with no parent because setContentView on the dialog attaches it.
    final View dialogView = inflater.inflate(R.layout.message_long_press_bottom_sheet_dialog_layout_fragment, null);
    // The dialog returned is this BottomSheetDialog, not the one from super.onCreateDialog.
    BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialog);
    dialog.setContentView(dialogView);

    TextView replyCell = (TextView) dialogView.findViewById(R.id.reply_cell);
    TextView forwardCell = (TextView) dialogView.findViewById(R.id.forward_cell);
    TextView deleteCell = (TextView) dialogView.findViewById(R.id.delete_cell);
    View lineSeparator = dialogView.findViewById(R.id.messaging_long_press_actions_left_line);
    final TextView messageName = (TextView) dialogView.findViewById(R.id.messaging_long_press_sender_name);
    TextView messageTime = (TextView) dialogView.findViewById(R.id.messaging_long_press_time);

    messageTime.setText(time);
    lineSeparator.setBackgroundColor(color);
    messageName.setTextColor(color);

    if (!isMe) {
      messageName.setText(title);
    } else {
      messageName.setText(R.string.messaging_delete_me);
    }
    bindMessageContent(dialogView, isAttachment, attachmentType, currentLocalNumber, text, info);

    // Reply and forward are hidden for destinations that are not on-net.
    if (!isOnNetDestination) {
      replyCell.setVisibility(View.GONE);
      forwardCell.setVisibility(View.GONE);
    }
    // attachmentType is assigned twice, so it is not effectively final and cannot be captured by a
    // lambda; these final copies are what the listeners capture.
    final InConversationInfo infoVal = info;
    final boolean isAttachmentVal = isAttachment;
    final eAttachmentType attachmentTypeVal = attachmentType;
    replyCell.setOnClickListener(v -> onReplyClicked(title, isAttachmentVal, attachmentTypeVal,
            infoVal, text, color, currentLocalNumber, serverId, v));

    forwardCell.setOnClickListener(v -> onForwardClicked(isAttachmentVal, color, messageName, dialogView, attachmentTypeVal, serverId, infoVal, v));

    // For text messages the first test is false, so info, which is null for them, is never read.
    // An attachment not yet on storage has its delete hidden.
    if ((isAttachment) && (!info.getAttachment().isExistsOnStorage()))
      deleteCell.setVisibility(View.GONE);
    else {
      deleteCell.setVisibility(View.VISIBLE);
      deleteCell.setOnClickListener(v -> onDeleteClicked(inflater, isMe, title, rowId,
              text, isAttachmentVal, attachmentTypeVal, infoVal, time, color, isOnNetDestination, v));
    }

    // Read-only messages lose reply and delete; forward stays.
    if (isReadOnlyMessage) {
      replyCell.setVisibility(View.GONE);
      deleteCell.setVisibility(View.GONE);
    }

    // Social and business destinations also lose delete unless the group cache allows deleting for
    // this local number. These checks run after delete was made visible above, so any of them can
    // still hide it.
    final ConversationDestination destinationInfo = (ConversationDestination) getArguments().getSerializable("EXTRA_DESTINATION_INFO");
    if ((destinationInfo.isSocial() || destinationInfo.getDestinationType() == ConversationType.BUSINESS) &&
            !MessagingManager.getInstance().getGroupCache().canDeleteMessages(destinationInfo.getLocalNumber())) {
      deleteCell.setVisibility(View.GONE);
    }
    return dialog;
  }
}
