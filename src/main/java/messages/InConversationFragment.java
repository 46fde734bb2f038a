/*
 * Shows one conversation's messages and sends new ones from it. onCreateView reads the arguments
 * and wires the list, adapter and compose bar. onStart registers the conversation observer and the
 * bus, reloads the thread and marks it read, and onStop undoes those registrations. Every reload
 * restarts the single thread loader, which is built from the current page, fromDate and
 * hideSystemMessages; onLoadFinished swaps the adapter's cursor and scrolls. Outgoing messages are
 * built by MessageProducer and handed to the hosting activity's GroupProvider.canSendMessage. Row
 * callbacks open dialogs that target this fragment, and those dialogs report back through the same
 * listener methods.
 */
package messages;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.MessagesManager;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.messaging.commands.DeleteMessageByRowIdCommand;
import com.solvidor.messaging.commands.MarkAsReadCommand;
import com.solvidor.messaging.netwotk.eExtraType;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.messaging.netwotk.extras.UserDataExtras;
import com.solvidor.messaging.netwotk.extraData.ExtraDataOption;
import com.solvidor.timetocall.ui.contacts.ContactDetailsActivity;
import com.squareup.otto.Subscribe;
import com.vocalocity.Administration.R;

import java.util.UUID;

import account.AccountManager;
import app.command.QueryCommand;
import app.contacts.actions.DefaultContactActions;
import app.conversation.holders.InConversationAdapter;
import app.events.AppSingleton;
import app.features.FeaturesProvider;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.attachment.UiAttachment;
import attachment.AttachmentUtil;
import attachment.ReplyPreview;
import app.messaging3.ContactActionsDialog;
import app.messaging3.FailedMessageDialogFragment;
import app.messaging3.MessageLongPressDialog;
import app.messaging.ConversationDestination;
import attachments.AttachmentDownloadManager;
import contacts2.Contact;
import messages.loaders.MessagesThreadLoader;
import messages.loaders.MessagesThreadResult;
import messages2.Message2;
import messaging.events.CountHolder;

/**
 * The message thread of one conversation: its messages (newest last, reloaded whenever the
 * conversations change) and a compose bar that sends a text, or a photo or file the user picks,
 * through the hosting GroupProvider.
 * Opening it marks the conversation read.
 */
public class InConversationFragment extends Fragment implements ConversationListener, ConversationActionListener, MessageActionListener,
        LoaderManager.LoaderCallbacks<MessagesThreadResult> {

    /**
     * Every restart uses this one id, so each reload replaces the thread loader instead of adding
     * a second one.
     */
    private static final int THREAD_LOADER_ID = 2222;
    /**
     * onActivityResult matches this request code to tell the document picker's result apart from
     * any other result.
     */
    private static final int PICK_ATTACHMENT_REQUEST = 3003;

    /**
     * This is null when the arguments lack it. Most paths check for null before they use it.
     */
    private ConversationDestination destination;
    /**
     * A value of 0 means no message to focus on. onRepliedMessageClicked sets it to a quoted
     * message's date, and it stays set for later reloads.
     */
    private long fromDate;
    private boolean hideSystemMessages;
    /**
     * Starts at 0 and is raised by showMore. The same value is passed to the loader's query and to
     * adapter.changeCursor.
     */
    private int page;
    private RecyclerView list;
    private EditText composeText;
    private View replyContainer;
    private InConversationAdapter adapter;
    private AttachmentDownloadManager downloader;
    /**
     * The adapter and every loader share this instance. It keeps the first oldest-new date it
     * finds, so the separator stays in place across reloads.
     */
    private final NewMessageManager newMessages = new NewMessageManager();
    /**
     * Also called directly by onMessagesSyncBulkCompleted. The isAdded check makes a notice that
     * arrives while the fragment is detached do nothing.
     */
    private final DataSetObserver changes = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (isAdded()) {
                LoaderManager.getInstance(InConversationFragment.this).restartLoader(THREAD_LOADER_ID, null, InConversationFragment.this);
            }
        }
    };

    /** The attachment's kind as analytics names it. */
    public static String attachmentTypeLabel(Attachment attachment) {
        // Returns an empty string for a null attachment, otherwise the type's string form.
        return attachment == null ? "" : attachment.getType().getTypeAsString();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.in_conversation_fragment, container, false);
        // Missing arguments act as an empty bundle, which gives a null destination, a fromDate of
        // 0 and both flags false.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        destination = (ConversationDestination) args.getSerializable("EXTRA_CONVERSATION_DESTINATION");
        fromDate = args.getLong("EXTRA_FROM_DATE", 0);
        // Boolean.TRUE.equals turns a missing or non-Boolean extra into false.
        hideSystemMessages = Boolean.TRUE.equals(args.getSerializable("EXTRA_HIDE_SYSTEM_MESSAGES"));
        boolean viewOnly = Boolean.TRUE.equals(args.getSerializable("EXTRA_VIEW_ONLY_CONVERSATION"));

        downloader = new AttachmentDownloadManager(requireContext());
        // The group is null when the host does not implement GroupProvider, and the adapter then
        // gets an empty member-name array.
        GroupData group = getActivity() instanceof GroupProvider ? ((GroupProvider) getActivity()).getGroupData() : null;
        adapter = new InConversationAdapter(0, destination, downloader, v -> showMore(), this, group, null,
                group == null ? new String[0] : group.getMemberNames(), newMessages);
        list = root.findViewById(R.id.thread_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end fills the list from the bottom, so the newest messages sit next to
        // the compose bar.
        layoutManager.setStackFromEnd(true);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        composeText = root.findViewById(R.id.compose_text);
        root.findViewById(R.id.compose_send_button).setOnClickListener(v -> sendText());
        root.findViewById(R.id.compose_attach_button).setOnClickListener(v -> pickAttachment());
        // A view-only conversation hides the whole compose bar, so nothing can be sent from it.
        root.findViewById(R.id.compose_bar).setVisibility(viewOnly ? View.GONE : View.VISIBLE);
        // the long-press sheet's Reply shows the quoted message above the compose bar; its cancel drops the reply
        replyContainer = root.findViewById(R.id.reply_message_container);
        root.findViewById(R.id.messaging_long_press_sender_cancel_button).setOnClickListener(v -> cancelReply());
        // Clearing the reply at creation makes the thread start with no quoted message showing.
        cancelReply();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with downloader.destroy() in onStop, so downloads are only set up while the
        // fragment is started.
        downloader.init();
        MessagesManager.registerConversationObserver(changes);
        AppSingleton.getInstance().getBus().register(this);
        // restartLoader, not initLoader, so each start reloads with the current page and fromDate
        // instead of reusing an older result.
        LoaderManager.getInstance(this).restartLoader(THREAD_LOADER_ID, null, this);
        if (destination != null) {
            // The thread is marked read on every start, not only the first.
            MessagingManager.getInstance().markAsRead(new MarkAsReadCommand(destination.getDisplayName()));
        }
    }

    /** The thread on screen is the active conversation (paused before another screen's thread resumes). */
    @Override
    public void onResume() {
        super.onResume();
        // A null destination clears the active conversation rather than naming one.
        MessagingManager.getInstance().setActiveConversation(destination == null ? null : destination.getDisplayName());
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause() so nothing treats this thread as active once it leaves
        // the screen.
        MessagingManager.getInstance().setActiveConversation(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Mirrors the registrations made in onStart. Without them the observer and bus would keep
        // calling into a stopped fragment.
        MessagesManager.unregisterConversationObserver(changes);
        AppSingleton.getInstance().getBus().unregister(this);
        downloader.destroy();
        super.onStop();
    }

    /**
     * A bulk the sync stored, as the files list hears it (an empty one too, after a change the server announced
     * on the bus, e.g. a message deleted for everyone): the thread reloads, and the texts it brought here are read.
     */
    @Subscribe
    public void onMessagesSyncBulkCompleted(CountHolder bulk) {
        // Reuses the observer's path, including its isAdded check.
        changes.onChanged();
        if (destination != null) {
            MessagingManager.getInstance().markAsRead(new MarkAsReadCommand(destination.getDisplayName()));
        }
    }

    /** The back key is not taken by the thread. */
    public boolean onParentBackPressed() {
        // Always false, so the host goes on with its own back handling.
        return false;
    }

    private void showMore() {
        // Each call adds one page. The restarted loader picks up the new page because
        // onCreateLoader reads it at creation.
        page++;
        LoaderManager.getInstance(this).restartLoader(THREAD_LOADER_ID, null, this);
    }

    private void sendText() {
        // The text is trimmed, so whitespace-only input counts as empty and sends nothing.
        String text = composeText.getText().toString().trim();
        if (TextUtils.isEmpty(text) || destination == null || !(getActivity() instanceof GroupProvider)) {
            return;
        }
        // When a reply is pending, its message id travels in a USER_DATA extra. Without a reply
        // the extra stays null.
        String repliedMessageId = replyPreview().getReplyMessageId();
        ExtrasData userDataExtra = null;
        if (repliedMessageId != null) {
            userDataExtra = new ExtrasData();
            userDataExtra.setType(eExtraType.USER_DATA);
            userDataExtra.setPayload(new UserDataExtras(repliedMessageId, false));
        }
        // No mentions are attached and a new UUID is the track id. This overload passes a row id
        // of -1, which means a new message.
        Message2 message = new MessageProducer().produceTextMessage(destination, text, AccountManager.getInstance().getSession(),
                UUID.randomUUID().toString(), null, userDataExtra);
        // The text and the reply are cleared only when the host accepts the message, so a refused
        // send keeps what the user typed.
        if (((GroupProvider) getActivity()).canSendMessage(message, destination)) {
            composeText.setText("");
            cancelReply();
        }
    }

    private ReplyPreview replyPreview() {
        return new ReplyPreview(destination == null ? null : destination.getLocalNumber());
    }

    private void cancelReply() {
        replyPreview().setReplyMessageId(null);
        replyContainer.setVisibility(View.GONE);
    }

    /** The system's document picker hands back the photo or file the user chose (onActivityResult). */
    private void pickAttachment() {
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"),
                PICK_ATTACHMENT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing URI, a null destination or a host that is not a
        // GroupProvider all end here with nothing sent.
        if (requestCode == PICK_ATTACHMENT_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                && destination != null && getActivity() instanceof GroupProvider) {
            Uri uri = data.getData();
            // The application context is captured so the worker thread holds no reference to the
            // activity.
            Context context = requireContext().getApplicationContext();
            // copying it to the cache reads the file (and an image through Glide): off the main thread
            new Thread(() -> {
                UiAttachment picked = cacheAttachment(context, uri);
                if (picked != null) {
                    // post() returns to the main thread to send. sendAttachment then checks
                    // isAdded, because the fragment may be gone by the time caching finishes.
                    list.post(() -> sendAttachment(picked.toAttachment(context)));
                }
            }, "attachment").start();
        }
    }

    /** An image is cached as an image (a GIF as a GIF), anything else as a document. */
    @Nullable
    private static UiAttachment cacheAttachment(Context context, Uri uri) {
        // The MIME type alone decides between the image path and the document path.
        String mimeType = AttachmentUtil.getMimeType(uri, context);
        if (mimeType.startsWith("image/")) {
            return AttachmentUtil.cacheImage(context, uri, mimeType);
        }
        try {
            // If the URI cannot be opened, the error is logged and null is returned, so the caller
            // sends nothing.
            return AttachmentUtil.saveToCache(context, uri, AttachmentUtil.getFileNameFromUri(uri), context.getContentResolver().openInputStream(uri));
        } catch (java.io.FileNotFoundException e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "InConversationFragment:cacheAttachment() " + uri, e);
            return null;
        }
    }

    private void sendAttachment(Attachment attachment) {
        if (isAdded()) {
            // A row id of -1 makes it a new message, and no reply extra is attached even if a
            // reply is pending.
            Message2 message = new MessageProducer().produceAttachmentMessage(destination, AccountManager.getInstance().getSession(),
                    UUID.randomUUID().toString(), -1L, attachment, null);
            ((GroupProvider) getActivity()).canSendMessage(message, destination);
        }
    }

    // ---- the thread loader ----

    @NonNull
    @Override
    public Loader<MessagesThreadResult> onCreateLoader(int id, @Nullable Bundle args) {
        // The destination id and the page are captured now, so later changes reach the query only
        // through another restartLoader.
        final String conversationId = destination.getDisplayName();
        final int pageToLoad = page;
        // hideSystemMessages is negated into the query's include-system-messages flag.
        QueryCommand query = repository -> repository.getMessagesWithOffset(conversationId, null, pageToLoad, 0, !hideSystemMessages);
        // fromDate > 0 tells the loader whether to focus on a date. The default 0 turns focusing
        // off.
        return new MessagesThreadLoader(requireContext(), MessagingManager.getInstance(), MessagingManager.getMessagingApi(), destination,
                query, fromDate, fromDate > 0, newMessages);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<MessagesThreadResult> loader, MessagesThreadResult result) {
        adapter.changeCursor(result.getMessages(), page, false);
        int position = result.getFocusPosition();
        // A negative focus position scrolls to the last row, for example row 24 of 25. An empty
        // list scrolls to row 0.
        list.scrollToPosition(position >= 0 ? position : Math.max(adapter.getItemCount() - 1, 0));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<MessagesThreadResult> loader) {
    }

    // ---- what the rows ask ----

    @Override
    public void downloadAttachment(String trackId, String serverId, String sender, Attachment attachment, boolean userAction,
                                    String conversationId, String socialSenderId, eMessageType messageType) {
        // The authorization header and the attachments directory come from MessagingManager.
        // trackId and conversationId are not used here.
        downloader.downloadAttachment(MessagingManager.getInstance().getAuthorizationHeader(), serverId, sender, attachment, userAction,
                MessagingManager.getInstance().getAttachmentsDirectory(), socialSenderId, messageType);
    }

    @Override
    public void onMessageClicked(DialogFragment dialog) {
        // Setting this fragment as the target lets the dialog report its result back through this
        // fragment's listener methods.
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), "message_dialog");
    }

    @Override
    public void onAttachmentLongPressed(long rowId, eAttachmentType type, InConversationInfo info, boolean fromCurrentUser, String senderName,
                                  String date, int senderColor) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationFragment:onAttachmentLongPress() " + rowId);
        if (destination == null) {
            return;
        }
        // A null attachment type opens the text sheet, which gets the message text and server id.
        // Any other type opens the message sheet with the full row info.
        MessageLongPressDialog sheet = type == null
                ? MessageLongPressDialog.newTextInstance(info.getText(), rowId, senderName, fromCurrentUser, date, senderColor,
                        destination.getLocalNumber(), info.getServerId(), destination.isOnNet(), false, destination)
                : MessageLongPressDialog.newMessageInstance(rowId, type, info, fromCurrentUser, senderName, date, senderColor,
                        destination.getLocalNumber(), destination.isOnNet(), false, destination);
        onMessageClicked(sheet);
    }

    @Override
    public void onNewMessagesSeparatorShown() {
    }

    @Override
    public void onFailedMessageClicked(Message2 message, long rowId) {
        onMessageClicked(FailedMessageDialogFragment.newInstance(message, rowId)); // retry or delete it
    }

    @Override
    public void onMessageResent(Message2 message) {
        // A resend from a row takes the same path as a retry from the failed-message dialog.
        onMessageRetry(message);
    }

    @Override
    public void onRepliedMessageClicked(String repliedMessageId, long date) {
        // Reloading with the quoted message's date as fromDate makes the loader focus on that
        // message.
        fromDate = date;
        LoaderManager.getInstance(this).restartLoader(THREAD_LOADER_ID, null, this);
    }

    /** A group member's avatar: the sheet of actions on that member (private message, call, meeting, contact info). */
    @Override
    public void onParticipantAvatarClicked(Contact contact, String source) {
        if (contact != null) {
            // The meeting action is offered only when the meeting feature is enabled.
            onMessageClicked(ContactActionsDialog.newInstance(contact, source, new FeaturesProvider().getFeatures().isMeetingEnabled()));
        }
    }

    @Override
    public void onExtraDataOptionSelected(ExtraDataOption option) {
        // The option's text goes out as an ordinary new text message, with no mentions and no
        // reply extra.
        Message2 message = new MessageProducer().produceTextMessage(destination, option.getText(), AccountManager.getInstance().getSession(),
                UUID.randomUUID().toString(), null, null);
        if (getActivity() instanceof GroupProvider) {
            ((GroupProvider) getActivity()).canSendMessage(message, destination);
        }
    }

    // ---- dialog results ----

    @Override
    public void onCopyText(String text) {
        // the message sheet's Copy hands the message text on here
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
    }

    @Override
    public void onMessageRetry(Message2 message) {
        // Without a GroupProvider host the retry is dropped.
        if (getActivity() instanceof GroupProvider) {
            ((GroupProvider) getActivity()).canSendMessage(message, destination);
        }
    }

    @Override
    public void onMessageDeleted(long rowId) {
        // The single-argument command deletes the row only for this user. onMessageDeletedForAll
        // passes true to delete it for everyone.
        MessagingManager.getInstance().deleteMessages(new DeleteMessageByRowIdCommand(rowId));
    }

    @Override
    public void onMessageDeletedForAll(long rowId) {
        // the delete sheet's "delete for everyone"
        MessagingManager.getInstance().deleteMessages(new DeleteMessageByRowIdCommand(rowId, true));
    }

    // the member sheet's actions (ContactActionsDialog): private message, call, meeting, contact info

    @Override
    public void onParticipantMessageClicked(Contact contact) {
        // Opens a one-to-one message with the member, using the contact's display name.
        new DefaultContactActions(requireActivity()).message(contact, contact.getDisplayName());
    }

    @Override
    public void onParticipantCallClicked(Contact contact) {
        // Calls the member, using the contact's display name.
        new DefaultContactActions(requireActivity()).call(contact, contact.getDisplayName());
    }

    @Override
    public void onParticipantMeetingClicked(Contact contact) {
        // Starts a meeting with the member under the fixed title "Group Thread".
        new DefaultContactActions(requireActivity()).meeting(contact, "Group Thread");
    }

    @Override
    public void onParticipantContactInfoClicked(Contact contact) {
        // Opens the member's contact details screen.
        ContactDetailsActivity.startWithContact(requireContext(), contact);
    }
}
