/*
 * Lets the user forward one existing message, either text or an attachment, to contacts chosen in
 * the inherited contact browser. onCreate reads the launching intent's extras, sets isAttachment
 * and limits the offered contacts to company contacts, then showForwardContent previews the
 * message and the send button is wired up. On click, sendMessages builds one Message2 per selected
 * contact with messageProducer and queues each on a single-thread executor, which sends it through
 * sendMessage. It then logs one analytics event and closes the screen. isAttachment and
 * attachment, set during onCreate, decide which kind of message is produced.
 */
package com.solvidor.timetocall.messaging;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account2.UserAccount;
import app.analytics2.AnalyticsTracker;
import app.contacts.actions.ContactEntry;
import app.launch.MessageLauncher;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging.ConversationDestination;
import app.messaging.MessagingUtils;

import account.AccountManager;

import attachments.AttachmentManager;

import attachment.AttachmentItem;

import cache.CacheStrategy;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.vocalocity.Administration.R;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.messaging.netwotk.eExtraType;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.messaging.netwotk.extras.UserDataExtras;
import com.solvidor.timetocall.activities.BrowseContactsBaseActivity;
import com.solvidor.timetocall.messaging.attachments.ui.DocumentView;
import com.solvidor.timetocall.ui.GeneralInfoDialogFragment;

import contacts.fragments.ContactsListFragment;

import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;

import messages.ConversationInfo;
import messages.InConversationFragment;
import messages.MessageProducer;

import messages2.Message2;



import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fields such as contactsAdapter, conversationByData, backButton and maxContacts are not declared
 * here; they come from BrowseContactsBaseActivity and are filled or read by this class.
 */
public class CreateForwardActivity extends BrowseContactsBaseActivity {
    /** A button to send messages upon clicked.*/
    private View sendButton;
    /** If messageText is not empty that is the message the user
     * wants to send to the selected contacts.*/
    private TextView messageText;
    /** A variable to indicate whether the message we got
     * from the in conversation fragment is an attachment or a text.*/
    private boolean isAttachment;
    /** Optional sharable attachment,
     * don't use this value to follow any states here.
     * It has to be non-null to access any of his properties.*/
    private ConversationInfo attachment;
    /** A variable to hold the messageProduce module for the current activity,
     * created once and used when the user clicks the send button.*/
    private final MessageProducer messageProducer = new MessageProducer();
    /** Sends the produced messages one at a time, off the main thread.*/
    private final ThreadPoolExecutor sendExecutor = new ThreadPoolExecutor(1, 1,
            1L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * Used only after a send to a single recipient, to open that conversation.
     */
    private final MessageLauncher messageLauncher = new MessageLauncher();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_forward;
    }

    /**
     * Runs on the sendExecutor worker once per recipient. contactEntries is the same set for every
     * task, so with two or more selected contacts no conversation screen is opened, and with
     * exactly one it opens for that destination.
     */
    private void onSendFinished(Message2 message2, HashSet<ContactEntry> contactEntries, ConversationDestination conversationDestination) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "CreateForwardActivity:sendButtonPressed() sendMessages runnable invoked. Track ID to send: " + message2.getTrackId());
        sendMessage(message2);
        if (contactEntries.size() == 1)
            messageLauncher.startMessageThread(conversationDestination,
                    CreateForwardActivity.this); // after sending one message we open the message-thread screen
    }

    /**
     * Logs one "Message Sent" event for the whole forward, not one per recipient. Message Type
     * lists Group, Team Messaging or both; for example one group and one individual recipient
     * gives [Group, Team Messaging]. Media Type is the attachment label, else "Link" when the text
     * holds a link, else it is left out. A null message, as when nothing was selected, logs
     * nothing.
     */
    private void trackMessageSent(Message2 message2, boolean hasGroup, boolean hasTeamMessaging) {
        if (null == message2)
            return;

        Map<String, Object> properties = new HashMap<>();


        ArrayList<String> messageTypeArray = new ArrayList<>();

        if (hasGroup)
            messageTypeArray.add("Group");
        if (hasTeamMessaging)
            messageTypeArray.add("Team Messaging");
        properties.put("Message Type", messageTypeArray);


        properties.put("Action Taken", "Forward");

        // message2 is the last message produced in the loop; every recipient gets the same
        // content, so it stands for all of them.
        if (null != message2.getAttachment()) {
            properties.put("Media Type", InConversationFragment.attachmentTypeLabel(message2.getAttachment()));
        } else {
            if (AttachmentManager.extractLink(message2.getMessage()) != null) {
                properties.put("Media Type", "Link");
            }
        }

        AnalyticsTracker.getInstance().logEventWithParams("Message Sent", properties);
    }

    /**
     * Each message gets a fresh random track ID. All sends are only queued here, and finish() runs
     * right after queueing, not after the sends complete. A suspended account queues nothing.
     */
    private void sendMessages() {
        // The session's first DID becomes the local number for non-directory contacts below;
        // userDataExtra is a single object shared by every produced message.
        final UserAccount userAccount = AccountManager.getInstance().getSession();
        final ExtrasData userDataExtra = new ExtrasData();
        userDataExtra.setType(eExtraType.USER_DATA);
        userDataExtra.setPayload(new UserDataExtras(null, true));
        // The selection is read once; its size also decides in onSendFinished whether a
        // conversation screen opens.
        final HashSet<ContactEntry> contactEntries = contactsAdapter.getSelectedItems();

        boolean hasGroup = false;
        boolean hasTeamMessaging = false;

        Message2 message2 = null;

        for (ContactEntry contactEntry : contactEntries) {
            final ConversationDestination conversationDestination;

            if (conversationByData.containsKey(contactEntry)) //Reuses the destination already known for this contact
                conversationDestination = conversationByData.get(contactEntry);

            else {

                Contact contact = contactEntry.getContact();

                final List<ContactData> contactDataList = contact.getData();
                final ContactData contactData;
                // A contact without data gets a null ContactData; otherwise only the first entry
                // is used.
                if (contactDataList == null || contactDataList.isEmpty())
                    contactData = null;
                else
                    contactData = contactDataList.get(0);

                conversationDestination = new ConversationDestination(
                        contact, contactData);

                // Company directory contacts get no local number; other contacts get the account's
                // first DID, formatted, which needs getDidList to hold at least one entry.
                if (!contact.getContactType().equals(ContactType.COMPANY_DIRECTORY_CONTACT)) {
                    conversationDestination.setLocalNumber(
                            app.messaging2.MessagingUtils.formatPhoneNumber(userAccount.getDidList().get(0), false));

                }

            }

            // Any destination that is not a group counts as Team Messaging for analytics.
            if (conversationDestination.isGroup())
                hasGroup = true;
            else
                hasTeamMessaging = true;


            // Returning below also skips analytics and finish(), so the screen stays open;
            // messages queued for earlier recipients are still sent.
            if (isAttachment) {

                if (attachment == null)
                    return; //Can't create the thread

                message2 = messageProducer.produceAttachmentMessage(conversationDestination, userAccount,
                        UUID.randomUUID().toString(), -1L, attachment.getAttachment(), userDataExtra);

            } else {
                // The text is read from the preview view and trimmed at send time, so leading and
                // trailing whitespace is not forwarded.
                message2 = messageProducer.produceTextMessage(conversationDestination,
                        messageText.getText().toString().trim(), userAccount, UUID.randomUUID().toString(), null, userDataExtra);

            }
            // A suspended account gets sendMessage's dialog here, on the main thread: nothing is
            // queued and the screen stays open.
            if (MessagingUtils.isAccountSuspended()) {
                sendMessage(message2);
                return;
            }
            // The lambda needs effectively final copies because message2 is reassigned on every
            // loop pass.
            final Message2 finalMessage2 = message2;
            final ConversationDestination finalConversationDestination = conversationDestination;
            sendExecutor.execute(() -> onSendFinished(finalMessage2, contactEntries, finalConversationDestination));
        }
        trackMessageSent(message2, hasGroup, hasTeamMessaging);
        finish();
    }

    //Init the "forward message" with the received message context from the user.
    private void showForwardContent(Bundle extras) {
        // Every preview part except the document view is hidden first, then only the one matching
        // the message is shown. messageText and attachment are assigned here, so sendMessages
        // relies on this having run.
        final int colorTitle = extras.getInt("EXTRA_NAME_TITLE_COLOR");
        final CharSequence senderName = extras.getCharSequence("EXTRA_SENDER_DISPLAY_NAME");
        RoundedImageView imageView = findViewById(R.id.long_press_actions_image);
        messageText = findViewById(R.id.messaging_long_press_text_with_scroll);
        FrameLayout imageBg = findViewById(R.id.in_long_press_actions_image_attachment_container);
        DocumentView attachmentDoc = findViewById(R.id.in_long_press_actions_document_attachment_container);
        FrameLayout videoContainer = findViewById(R.id.in_long_press_actions_video_attachment_container);
        RoundedImageView videoThumbLayout = findViewById(R.id.long_press_actions_video);

        // The time separator and the plain text view are not used when forwarding.
        findViewById(R.id.messaging_long_press_time_seperator_layout).setVisibility(View.GONE);
        findViewById(R.id.messaging_long_press_text).setVisibility(View.GONE);

        messageText.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
        imageBg.setVisibility(View.GONE);

        if (!isAttachment) { //Text message
            messageText.setVisibility(View.VISIBLE);
            // Scrolling lets long forwarded text move inside the fixed-size preview.
            messageText.setMovementMethod(ScrollingMovementMethod.getInstance());
            CharSequence messageTextChar = extras.getCharSequence("EXTRA_MESSAGE_TEXT");
            messageText.setText(messageTextChar);
        } else {
            final eAttachmentType type = (eAttachmentType) extras.get("EXTRA_ATTACHMENT_TYPE");
            String conversationId = extras.getString("EXTRA_MESSAGE_SERVER_ID");
            // attachment is later read by sendMessages and by the gif and video cases below; it is
            // looked up with the server ID extra.
            attachment = MessagingUtils.getContactByNumber(conversationId);

            switch (type) {
                case image:
                    imageBg.setVisibility(View.VISIBLE);
                    // The image preview is decoded from the EXTRA_THUMBNAIL bytes carried in the
                    // intent, not from the attachment file.
                    byte[] bytes = extras.getByteArray("EXTRA_THUMBNAIL");
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    break;
                case gif:
                    imageBg.setVisibility(View.VISIBLE);
                    // Gif and video previews load from the attachment's internal file path through
                    // Glide, with no animation or transformation.
                    String internalGifPath = attachment.getAttachment().getInternalFullPath();
                    Glide.with(videoContainer.getContext())
                            .load(internalGifPath)
                            .dontAnimate()
                            .diskCacheStrategy(CacheStrategy.PREVIEW)
                            .dontTransform()
                            .into(imageView);
                    break;
                case video:
                    videoContainer.setVisibility(View.VISIBLE);
                    String internalVideoPath = attachment.getAttachment().getInternalFullPath();
                    Glide.with(videoContainer.getContext())
                            .load(internalVideoPath)
                            .dontAnimate()
                            .diskCacheStrategy(CacheStrategy.PREVIEW)
                            .dontTransform()
                            .into(videoThumbLayout);
                    break;
                // Any other type shows the document view, fed with the AttachmentItem from
                // EXTRA_URI_META_DATA.
                default://Document

                    attachmentDoc.setVisibility(View.VISIBLE);
                    attachmentDoc.setUmd((AttachmentItem) extras.getSerializable("EXTRA_URI_META_DATA"));
                    break;
            }
        }
        View leftLine = findViewById(R.id.messaging_long_press_actions_left_line);
        TextView senderTxt = findViewById(R.id.messaging_long_press_sender_name);
        // The sender's title colour tints both the side line and the name.
        leftLine.setBackgroundColor(colorTitle);
        senderTxt.setTextColor(colorTitle);
        senderTxt.setText(senderName);
    }

    /**
     * Click handler for the send button; it only starts sendMessages.
     */
    private void onBackClicked(View view) {
        sendMessages();

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // With no extras the activity finishes, but super.onCreate still runs before returning,
        // because an Activity must always call it.
        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "CreateForwardActivity:onCreate() no bundle received for this activity, finishing.");
            finish();
            super.onCreate(savedInstanceState);
            return;
        }
        isAttachment = extras.getBoolean("EXTRA_IS_ATTACHMENT");

        // Set before super.onCreate so the value is in place while the base class initialises;
        // only company contacts are offered.
        displayedContactsSet = EnumSet.of(ContactsListFragment.DisplayedContacts.COMPANY);
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so the layout's views exist; sendButton must already be set by
        // initViews before the listener line.
        showForwardContent(extras);
        // Pressing send queues the messages for all selected contacts and closes the screen
        // (a suspended account gets a dialog instead).
        sendButton.setOnClickListener(this::onBackClicked);
    }

    @Override
    protected boolean isGroupMessagingEnabled() {
        // Group destinations may be chosen; sendMessages counts them for analytics.
        return true;
    }

    @Override
    protected int getMaxTagsVisible() {
        // Visible-tag limit given to the base class.
        return 2;
    }

    /**
     * This method sends a message if account is not suspended
     *
     * @param message The message to send
     * @return Is the message sent
     */
    public boolean sendMessage(@NonNull Message2 message) {
        // Called once per recipient from the worker thread. A suspended account is caught on the
        // main thread in sendMessages, which calls this once to show the dialog and send nothing.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CreateForwardActivity:sendMessage(): " + message);
        // When suspended, a dialog is shown through the framework fragment manager and nothing is
        // sent; otherwise message.send() runs. The boolean result is not used by the callers in
        // this class.
        if (MessagingUtils.isAccountSuspended()) {
            GeneralInfoDialogFragment.newInstanceWithButton(false,
                    getString(R.string.suspended_user_dialog_title),
                    getString(R.string.suspended_user_dialog_msg),
                    getString(R.string.suspended_user_positive_button))
                    .show(getFragmentManager(), "suspendedUserDialog");
            return false;
        }
        message.send();
        return true;
    }

    @Override
    protected void initViews() {
        // Binds the base class's view fields to this layout's IDs and sets maxContacts to 5 for
        // the base class.
        backButton = findViewById(R.id.messaging_forward_back_button);
        sendButton = findViewById(R.id.messaging_forward_send_btn);
        tagLayout = findViewById(R.id.messaging_forward_contacts_flag_flow);
        searchContainer = findViewById(R.id.contacts_search_container_contacts_recycler);
        searchEditText = findViewById(R.id.contacts_search_container_search_for_contacts);
        searchBox = findViewById(R.id.contacts_search_container_layout);
        placeholderText = findViewById(R.id.messaging_forward_tags_view);
        listContainer = findViewById(R.id.contacts_search_container_frag_recycler);
        showAllButton = findViewById(R.id.contacts_search_container_show_all_contacts_layout);
        maxContacts = 5;
    }
}
