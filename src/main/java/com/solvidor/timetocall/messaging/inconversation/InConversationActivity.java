/*
 * Runs the screen for one conversation. onCreate reads the destination, start date and search
 * tokens from the launch extras and throws if the destination is missing. It then derives the
 * group, company-contact and social flags, reads any group from the messaging database, builds the
 * toolbar and hands the message list to InConversationFragmentsManager. The event bus registration
 * made in onStart and dropped in onStop delivers typer notifications that refresh the toolbar
 * subtitle, for groups through a group data loader. As a GroupProvider it gates sending on account
 * suspension, supplies group data and typing schedulers, and restarts the thread when the number
 * changes.
 */
package com.solvidor.timetocall.messaging.inconversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.vocalocity.Administration.R;
import com.solvidor.api.account.IAccountData;
import com.solvidor.api.account.NumberInfo;
import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.meetings.create.CreateMeetingActivity;
import com.solvidor.timetocall.messaging.groups.GroupInfoActivity;
import com.solvidor.timetocall.navigation.pages.MainPage;
import com.solvidor.timetocall.ui.contacts.ContactDetailsActivity;
import com.solvidor.timetocall.ui.GeneralInfoDialogFragment;

import account.AccountManager;
import analytics.StartCallReporter;
import app.chat.ContactsUtils;
import app.chat.OverridableLoader;
import app.chat.OverridableReader;
import contacts2.Contact;
import app.events.AppSingleton;
import app.features.FeaturesProvider;
import messages.loaders.GroupDataLoader;
import app.handler.MainHandlerWrapper;
import app.inappupdate.InAppUpdatesManager;
import app.launch.CallLauncher;
import app.loader.LoaderUtils;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import lookup.ContactLookup;
import app.meeting.conflict.MeetingParticipantUtils;
import app.meetings.start.StartMeetingHandler;
import messages.GroupProvider;
import messages.InConversationFragment;
import messages2.Message2;
import app.messaging.ConversationDestination;
import typing.TyperChangedNotification;
import app.typing.TypingScheduler;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class InConversationActivity extends AppCompatActivity implements GroupProvider {

    /**
     * Exposed for tests so they can swap the Context used to launch contact details; by default it
     * returns this activity.
     */
    @VisibleForTesting
    public final OverridableLoader<Context> contextSupplier = new OverridableLoader<Context>() {
        @Override
        public Context load() {
            return InConversationActivity.this;
        }
    };

    /**
     * Builds a fresh TypingScheduler from the destination's number, address, contact value, on-net
     * and group flags, posting through a handler on the main looper; getTypingScheduler delegates
     * here, so each call yields a new instance.
     */
    private final OverridableReader<TypingScheduler> typingSchedulerFactory = new OverridableReader<TypingScheduler>() {
        @Override
        public TypingScheduler readDestination(ConversationDestination param) {
            return new TypingScheduler(param.getNormalizedNumber(),
                    param.getAddress(), param.getContactValue(), param.isOnNet(),
                    param.isGroup(), new MainHandlerWrapper(Looper.getMainLooper()));
        }
    };

    /**
     * Queried only in setupMeetingCallButton to decide whether the meeting button is shown.
     */
    private final FeaturesProvider meetingFeature = new FeaturesProvider();

    private ConversationDestination destination;

    /**
     * Set in onCreate from the destination address for groups, and overwritten by setGroupSubtitle
     * with the loaded group's id; it is the argument for GroupDataLoader and is matched against
     * typer notifications.
     */
    private String groupId;
    private boolean isGroup;
    /**
     * Read once from the database in onCreate and never replaced by loader results; when it is
     * null for a group, onResume finishes the activity.
     */
    private GroupData groupData;
    private boolean isOnNet;
    private boolean isFacebookThread;

    private TextView subtitleView;
    private TextView titleView;
    private InConversationFragmentsManager fragmentsManager;
    private final LoaderManager.LoaderCallbacks<GroupData> groupDataLoaderCallbacks = new GroupDataLoaderCallbacks();
    private final CallLauncher dialerDialogFactory = new CallLauncher();

    /**
     * Update-status callback from InAppUpdatesManager: only the value 1 shows the immediate update
     * dialog; any other value is ignored.
     */
    private void onVoicemailCountChanged(Integer integer) {
        if (integer == 1) {
            InAppUpdatesManager.INSTANCE.showInCallImmediateUpdateDialog(this);
        }
    }

    /**
     * Registers onVoicemailCountChanged with the in-app update manager, passing this activity
     * along with it; called once, at the end of onCreate.
     */
    private void observeVoicemailCount() {
        InAppUpdatesManager.INSTANCE
                .observeUpdateStatus(this, this::onVoicemailCountChanged);
    }

    /**
     * Reads isGroup, isOnNet, isFacebookThread, destination and groupData, so onCreate calls it
     * only after those are set. Groups get a top bar that opens group info and a hidden call
     * button; one-to-one threads get a top bar that opens contact details, with the call button
     * hidden for company contacts and social threads.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        subtitleView = toolbar.findViewById(R.id.subtitle);

        setupBackButton(toolbar);
        setupMeetingCallButton(toolbar);

        View buttonCall = toolbar.findViewById(R.id.call_button);
        buttonCall.setOnClickListener(this::onCallClicked);

        titleView = toolbar.findViewById(R.id.title);

        if (isGroup) {
            toolbar
                    .findViewById(R.id.message_top_bar)
                    .setOnClickListener(this::openGroupInfo);
            buttonCall.setVisibility(View.GONE);
            // a missing group is handled in onResume, which finishes the activity
            if (groupData != null) {
                titleView.setText(groupData.getName());
            }
        } else {
            toolbar
                    .findViewById(R.id.message_top_bar)
                    .setOnClickListener(this::onTitleClicked);
            // A destination carrying a contact shows its name as is; otherwise the name goes
            // through ContactsUtils.getDisplayNameOrBlocked.
            String destinationName = destination.getContact() != null ?
                    destination.getName() : ContactsUtils.getDisplayNameOrBlocked(destination.getName(), this);
            titleView.setText(destinationName);
            if (isOnNet || isFacebookThread) {
                buttonCall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shown only when the destination is not a company contact (isOnNet comes from
     * isCompanyContact) and the meeting feature is enabled; otherwise hidden with no listener.
     */
    private void setupMeetingCallButton(Toolbar toolbar){
        View buttonMeeting = toolbar.findViewById(R.id.meeting_call_button);
        if (!isOnNet && meetingFeature.getFeatures().isMeetingEnabled()) {
            buttonMeeting.setVisibility(View.VISIBLE);
            buttonMeeting.setOnClickListener(this::onMeetingCallClicked);
        } else {
            buttonMeeting.setVisibility(View.GONE);
        }
    }

    private void setupBackButton(Toolbar toolbar) {
        toolbar
                .findViewById(R.id.back_button)
                .setOnClickListener(this::onBackClicked);
    }

    /**
     * Compares the session's account status with SUSPENDED; canSendMessage uses it to refuse
     * sending.
     */
    private boolean isAccountSuspended() {
        return AccountManager.getInstance().getSession().getAccountStatus() == IAccountData.eAccountStatus.SUSPENDED;
    }

    private void onBackClicked(View v) {
        Logger2 logger = LoggerProvider.getLogger();
        logger
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:onClick() toolbar back clicked.");

        finish();
    }

    /**
     * The start is reported before the call is attempted, so it is counted even when a dialog
     * replaces the call; the call uses the destination's number and name.
     */
    private void onCallClicked(View v) {
        StartCallReporter.reportStartCall2(StartCallReporter.StartCallSource.IN_CONVERSATION);

        // executeCall may return a dialog to show in place of the call; null means nothing more
        // to do here.
        DialogFragment dialerDialog = dialerDialogFactory.executeCall(this, destination.getNumber(),
                destination.getName(), null, null);

        // commitAllowingStateLoss lets the dialog be added even after state was saved, at the cost
        // that it may not be restored.
        if (dialerDialog != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(dialerDialog, "dialer_no_internet_for_torsarix_call")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The social check comes first, so a social destination builds a Contact from its address,
     * name, the local number's display name and message source even if it also carries a contact.
     * Otherwise the destination's contact is opened, or, lacking one, details are opened by phone
     * number.
     */
    private void onTitleClicked(View v) {
        if (destination.isSocial()) {
            final String myNumberInfo = getMyNumberInfo();

            final Contact contact = new Contact(destination.getAddress(), destination.getName(),
                    myNumberInfo, destination.getMessageSource());
            ContactDetailsActivity.startWithContact(contextSupplier.load(), contact);
        } else if (destination.getContact() != null) {
            Context context = contextSupplier.load();
            ContactDetailsActivity.startWithContact(context, destination.getContact());
        } else {
            ContactDetailsActivity.startWithPhoneNumber(contextSupplier.load(), destination.getNumber());
        }
    }

    /**
     * Started with request code 0; if GroupInfoActivity returns result code 300, onActivityResult
     * finishes this conversation.
     */
    private void openGroupInfo(View view) {
        Intent openGroupInfoIntent = new Intent(this, GroupInfoActivity.class);
        openGroupInfoIntent.putExtra("GROUP_ID", destination.getAddress());
        startActivityForResult(openGroupInfoIntent, 0);
    }

    private void onMeetingCallClicked(View view) {
        startMeetingClicked();
    }

    /**
     * Groups need loaded groupData and pass the other members resolved to contacts, tagged "Group
     * Top". One-to-one threads start a meeting at once with the contact hash as the only
     * participant when the destination is on-net and has one; otherwise an empty list and the
     * destination go to inviteContacts, tagged "Chat Top".
     */
    private void startMeetingClicked() {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:startMeetingClicked()");

        if (isGroup) {
            if (groupData != null) {
                CreateMeetingActivity.start(this, getOtherParticipants(), "Group Top");
            }
        } else {
            List<String> otherParticipants = new ArrayList<>();
            if (destination != null && destination.getContact() != null && destination.getContact().getContactHash() != null && destination.isOnNet()) {
                otherParticipants.add(destination.getContact().getContactHash());
                StartMeetingHandler startMeetingHandler = new StartMeetingHandler(this,otherParticipants,"Chat Top");
                startMeetingHandler.startMeeting();
            } else {
                if (destination != null) {
                    MeetingParticipantUtils.inviteContacts(this, otherParticipants,destination, "Chat Top");
                }
            }
        }
    }

    /**
     * Restarts loader id 1967 through LoaderUtils with an empty bundle; onCreateLoader ignores the
     * bundle and builds GroupDataLoader from the current groupId, so each typer notification for
     * the group triggers a new load.
     */
    private void fetchGroupData() {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:fetchGroupData() " + groupId);
        LoaderUtils.restartLoader(getSupportLoaderManager(), 1967, new Bundle(), groupDataLoaderCallbacks);
    }

    /**
     * The loaded data only feeds setGroupSubtitle; no reference to it is kept, so onLoaderReset
     * has nothing to clear.
     */
    private class GroupDataLoaderCallbacks implements LoaderManager.LoaderCallbacks<GroupData> {

        @Override
        public void onLoadFinished(@NonNull Loader<GroupData> loader, GroupData data) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "GroupDataLoaderCallbacks:onLoadFinished() " + data);
            setGroupSubtitle(data);
        }

        @NonNull
        @Override
        public Loader<GroupData> onCreateLoader(int id, Bundle args) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "GroupDataLoaderCallbacks:onCreateLoader() ID: " + id);
            return new GroupDataLoader(getApplicationContext(), MessagingManager.getMessagingApi(), groupId);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<GroupData> loader) {
        }
    }

    /**
     * Treats member names as numbers, skips the one equal to the session's phone number and keeps
     * only those that resolve to a Contact. Example: members [A, me, B] with B unknown gives
     * {contact for A}. Callers must ensure groupData is not null.
     */
    private HashSet<Contact> getOtherParticipants() {
        String[] allParticipants = groupData.getMemberNames();
        HashSet<Contact> groupParticipants = new HashSet<>(allParticipants.length);

        String myNumber = AccountManager.getInstance().getSession().getPhoneNumber();
        for (String number : allParticipants) {
            if (!number.equals(myNumber)){
                Contact contact = ContactLookup.getInstance().findContact(number);
                if (contact != null){
                    groupParticipants.add(contact);
                }
            }
        }
        return groupParticipants;
    }

    /**
     * Looks up the NumberInfo for the destination's local number and returns its name, or an empty
     * string when there is none.
     */
    private String getMyNumberInfo() {
        NumberInfo info = AccountManager.getInstance().getSession().getSyraBex().getNumberInfo(destination.getLocalNumber());

        String number = "";
        if (info != null) {
            number = info.getName();
        }

        return number;
    }

    private String getGroupName(GroupData groupData) {
        return groupData.getName();
    }

    /**
     * A non-empty message status for the number or group is taken as the typer's address and
     * resolved to a first name. The result is empty when no one is typing or the contact is
     * unknown (which is logged), and callers read empty as no typer.
     */
    private String getTyperName(String number) {
        String typer = "";
        String typerAddress = MessagingManager.getInstance().getMessageStatus(number);
        if (!StringUtils.isEmpty(typerAddress)) {
            Contact contact = ContactLookup.getInstance().findContact(typerAddress);
            if (contact != null) {
                typer = contact.getFirstName();
            } else {
                LoggerProvider.getLogger()
                        .logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:getTyper() " +
                                "contact of typer %s was not found", typerAddress);
            }
        }

        return typer;
    }

    /**
     * Also updates groupId to the given group's id as a side effect. With a typer the subtitle is
     * the first name followed by the typing suffix; otherwise it is the plural string for the
     * count of all member names, own number included (3 members gives the quantity string for 3),
     * with a participants icon and 22 pixels of padding.
     */
    private void setGroupSubtitle(GroupData groupData) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:getSubTitleForGroup() group data: " + groupData);
        String typer = getTyperName(groupId = groupData.getGroupId());
        if (!StringUtils.isEmpty(typer)) {
            final String subTitle = String.format("%s%s", typer, getString(R.string.messaging_is_typing_header_with_space));
            this.subtitleView.setText(subTitle);
        } else {
            final String[] allParticipants = groupData.getMemberNames();
            int otherParticipants = allParticipants != null ? allParticipants.length : 0;
            subtitleView.setText(getResources().getQuantityString(R.plurals.messaging_group_subtitle,
                    otherParticipants, otherParticipants));
            subtitleView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.icn_participants), null, null, null);
            subtitleView.setCompoundDrawablePadding(22);
        }
    }

    /**
     * A known contact shows an empty subtitle if it is a bot, else its display or blocked name for
     * the number; an unknown number shows the unknown-contact string.
     */
    private void setContactSubtitle() {
        Contact contact = ContactLookup.getInstance().findContact(destination.getNumber());
        if (contact != null) {
            String contactState = contact.isBot() ? "" : ContactsUtils.getDisplayNameOrBlocked(destination.getNumber(), this);
            subtitleView.setText(contactState);
        } else {
            subtitleView.setText(getString(R.string.message_toolbar_subtitle_unknown));
        }
    }

    /**
     * Called from onResume; the order gives social threads priority over groups, and only
     * one-to-one threads check whether the other side is typing.
     */
    private void updateSubtitle() {
        if (isFacebookThread) {
            TextView textView = subtitleView;
            String facebookHeaderTitle = textView.getContext().getResources()
                    .getString(R.string.messaging_social_facebook_title_postfix, getMyNumberInfo());
            textView.setText(facebookHeaderTitle);
        } else if (isGroup) {
            setGroupSubtitle(groupData);
        } else if (StringUtils.isEmpty(getTyperName(destination.getNumber()))) {
            setContactSubtitle();
        } else {
            TextView textView = subtitleView;
            String typingHeaderTitle = textView.getContext().getString(R.string.messaging_is_typing_header);
            textView.setText(typingHeaderTitle);
        }
    }

    /**
     * Copies the calling activity's own intent extras into the new intent and starts with date 0
     * and no search tokens.
     */
    public static void showThread(@NonNull Activity activity, @NonNull ConversationDestination destination) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:showThread() CDI: " +
                        destination + ", Activity: " + activity);

        startThreadActivity(activity, destination, 0, new String[0], activity.getIntent().getExtras());
    }

    /**
     * Unlike showThread, no extras from the calling activity are carried over.
     */
    public static void showThreadFromDate(@NonNull Activity activity, @NonNull ConversationDestination destination, long fromDate, String[] tokens) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:showThreadFromDate() CDI: " + destination
                        + ", Activity: " + activity);
        startThreadActivity(activity, destination, fromDate, tokens, null);
    }

    /**
     * Caller extras go in first, so the destination, date and search keys overwrite any entries
     * with the same names; overridePendingTransition(0, 0) turns off the transition animation.
     */
    public static void startThreadActivity(Activity activity, ConversationDestination destination, long fromDate, String[] tokens,
            Bundle extras) {
        Intent intent = new Intent(activity, InConversationActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }

        intent.putExtra("EXTRA_CONVERSATION_DESTINATION", destination);
        intent.putExtra("EXTRA_FROM_DATE", fromDate);
        intent.putExtra("EXTRA_SEARCH_TERM", tokens);

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * For a suspended account, shows an info dialog through the framework fragment manager and
     * returns false without sending; otherwise the message is sent and true is returned.
     */
    @Override
    public boolean canSendMessage(@NonNull Message2 message, @NonNull ConversationDestination destination) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:sendMessage(): " + message);
        if (isAccountSuspended()) {

            final GeneralInfoDialogFragment dialog = GeneralInfoDialogFragment.newInstanceWithButton(false,
                    getString(R.string.suspended_user_dialog_title), getString(R.string.suspended_user_dialog_msg),
                    getString(R.string.suspended_user_positive_button));
            dialog.show(getFragmentManager(), "suspendedUserDialog");

            return false;
        }

        message.send();

        return true;
    }

    @Override
    public GroupData getGroupData() {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:getGroupData() ");
        return groupData;
    }

    /**
     * Opens a new thread for a destination built from the current one with the old and new values,
     * then closes this one; the new thread carries this activity's extras but starts with date 0
     * and no tokens.
     */
    @Override
    public void onNumberChanged(@NonNull String destinationOld, String destinationNew) {
        showThread(this, new ConversationDestination(destination, destinationOld, destinationNew));
        finish();
    }

    /**
     * Every close path, including those from onResume, onActivityResult and onNumberChanged,
     * stores the conversations page position in Pref first.
     */
    @Override
    public void finish() {
        Pref.getInstance().setLastPagePosition(MainPage.CONVERSATIONS.getPosition());
        super.finish();
    }

    /**
     * Returns a new scheduler on every call rather than a cached one.
     */
    @Override
    @NonNull
    public TypingScheduler getTypingScheduler(@NonNull ConversationDestination destination) {
        return typingSchedulerFactory.readDestination(destination);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:onActivityResult() "
                + "Req code: " + requestCode + ", result code: " + resultCode + ", data: " + data);
        // Result code 300 from any activity started for a result finishes this one; super is still
        // called afterwards.
        if (resultCode == 300) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:onBackPressed() invoked.");

        // The thread fragment gets the first chance; default back handling runs only when it is
        // absent or returns false.
        InConversationFragment fragment = fragmentsManager.findThreadFragment(this);

        if (fragment == null || !fragment.onParentBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:onCreate() invoked.");

        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGB_565);

        Intent intent = getIntent();
        Bundle args = intent.getExtras();

        // The destination is required: without it the bundle is logged and a RuntimeException ends
        // creation.
        destination = (ConversationDestination) args.getSerializable("EXTRA_CONVERSATION_DESTINATION");
        // A missing date reads as 0 and missing tokens as null.
        long fromDate = args.getLong("EXTRA_FROM_DATE");
        String[] tokens = args.getStringArray("EXTRA_SEARCH_TERM");

        if (destination == null) {
            LoggerProvider.getLogger()
                    .logError(Logger2.LogCategory.ACTIVITIES, "InConversationActivity cdi is null");

            LoggerProvider.getLogger()
                    .logBundle(Logger2.LogCategory.ACTIVITIES, "InConversationActivity bundle=", args);
            throw new RuntimeException("cdi is null");
        }

        setContentView(R.layout.activity_messages_thread);
        isGroup = destination.isGroup();
        // The on-net flag comes from isCompanyContact, not from the destination's isOnNet.
        isOnNet = destination.isCompanyContact();
        isFacebookThread = destination.isSocial();

        if (isGroup) {
            groupId = destination.getAddress();
            groupData = MessagingManager.getMessagingApi().getGroupFromDb(groupId, false);
        }

        // Runs after the flags and group data are set because the toolbar setup reads them.
        setupToolbar();

        fragmentsManager = new InConversationFragmentsManager(destination, fromDate, tokens);
        fragmentsManager.initialize(this);

        observeVoicemailCount();
    }

    @Override
    protected void onResume() {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:onResume() invoked.");
        super.onResume();

        // A group not found in the database ends the activity here, returning before
        // updateSubtitle, whose group branch would dereference the null group data.
        if (isGroup) {
            if (groupData != null) {
                titleView.setText(getGroupName(groupData));
            } else {
                finish();
                return;
            }
        }

        updateSubtitle();
    }

    @Override
    protected void onStart() {
        // Crashlytics breadcrumbs are written only on API levels above 27.
        if (Build.VERSION.SDK_INT > 27) {
            FirebaseCrashlytics.getInstance().log("conversation - onStart pre super");
        }

        super.onStart();

        if (Build.VERSION.SDK_INT > 27) {
            FirebaseCrashlytics.getInstance().log("conversation - onStart post super");
        }

        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:onStart() invoked.");

        // Bus registration here is paired with unregistration in onStop, so typer notifications
        // arrive only while the activity is started.
        fragmentsManager.onStart();

        // register for typer changed notifications
        AppSingleton.getInstance()
                .getBus()
                .register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationActivity:onStop() ");

        // Unregisters after super.onStop and before stopping the fragments manager.
        AppSingleton.getInstance().getBus().unregister(this);
        fragmentsManager.onStop();
    }

    /**
     * Notifications for the open group reload group data, and the subtitle is updated when the
     * load finishes. Other notifications are ignored unless they match the destination number, in
     * which case the subtitle shows the typing header or falls back to the contact subtitle.
     */
    @com.squareup.otto.Subscribe
    public void onTyperChangedNotification(TyperChangedNotification notification) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                        "InConversationFragment:onTyperChangedNotification() " + "TyperChangedNotification: "
                                + notification);

        final String typer = notification.getAddress();
        if (isGroup && typer.equals(groupId)) {
            fetchGroupData();
            return;
        }

        if (!typer.equals(destination.getNumber())) {
            LoggerProvider.getLogger()
                    .logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                            "InConversationFragment:onTyperChangedNotification() not the same chat. exiting.");
            return;
        }
        if (StringUtils.isEmpty(getTyperName(typer))) {
            setContactSubtitle();
        } else {
            TextView textView = subtitleView;
            String typingHeaderTitle = textView.getContext().getString(R.string.messaging_is_typing_header);
            textView.setText(typingHeaderTitle);
        }
    }

}
