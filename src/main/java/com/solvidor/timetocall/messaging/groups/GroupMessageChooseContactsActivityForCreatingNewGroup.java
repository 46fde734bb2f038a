/*
 * Runs the new-group variant of the member picker. Tapping the action button builds the member
 * array and sends a create request with this activity as the callback. On an HTTP 201 reply it
 * starts a loader for the returned group id. The loader re-runs on each message-sync bulk until
 * the group's first message exists locally, then opens that thread and finishes with result 100.
 * Each reply is sent to analytics with a bucketed member count. At start it reports the entry
 * event, and if messaging is disabled for the user's extension it shows a dialog that closes the
 * screen on either button.
 */
package com.solvidor.timetocall.messaging.groups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.GroupService;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.netwotk.group.request.GroupMember;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.NewMessageActivity;
import com.solvidor.timetocall.ui.contacts.BaseContactViewHolder;
import com.solvidor.timetocall.ui.contacts.ContactSelection;
import com.solvidor.timetocall.ui.contacts.ContactsAdapter;
import com.solvidor.timetocall.ui.contacts.ContactsMultipleSelectionAdapter;
import com.solvidor.timetocall.ui.contacts.SelectableContactViewHolder;
import com.squareup.otto.Subscribe;

import app.analytics2.AnalyticsTracker;
import app.events.AppSingleton;
import app.chat.OverridableReader;
import app.loader.CachingAsyncTaskLoader;
import app.launch.MessageLauncher;
import app.loader.LoaderUtils;
import app.logging.LoggerProvider;
import app.logging.Logger2.LogCategory;
import app.messaging.ConversationDestination;
import account.AccountManager;
import messaging.events.CountHolder;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Activity for choosing group members.
 * Used in Creating new group flow.
 */
public class GroupMessageChooseContactsActivityForCreatingNewGroup extends GroupMessageChooseContactsActivity implements
        GroupService.GroupCreateCallback {

	/**
	 * Holds this activity so the anonymous click listener can pass it as the create callback.
	 */
	private GroupService.GroupCreateCallback listener;
	/**
	 * Set on each click before the request is sent, so trackGroupCreation can count the members,
	 * owner included.
	 */
	private GroupMember[] members;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerProvider
				.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES,
						"GroupMessageChooseContactsActivityForCreatingNewGroup:onCreate() invoked.");
		// The base onCreate runs first: it finds the views used below and, on a restart, restores
		// selectionHandler, which the null check below relies on.
		super.onCreate(savedInstanceState);
		listener = this;
		groupActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoggerProvider
						.getLogger()
						.logDebugMessage(LogCategory.ACTIVITIES,
								"GroupMessageChooseContactsActivityForCreatingNewGroup:onClick() group action button");
				showProgressBar(true);
				members = buildGroupMembers(contactsAdapter.getAllSelected());
				MessagingManager.getMessagingApi().createGroup(getGroupName().toString(),
						getDescription().toString(), members, null, null, listener);
			}
		});
		titleText.setText(R.string.messaging_new_group_title);
		if (selectionHandler == null) {
			LoggerProvider
					.getLogger()
					.logDebugMessage(LogCategory.ACTIVITIES,
							"GroupMessageChooseContactsActivityForCreatingNewGroup:onCreate() contactsSelectionHandler was newly created.");
			// The limit of 1000 matches the number shown in the max-participants dialog.
			selectionHandler = new ContactSelection.Builder().setLimit(1000).build();
		}

		// Report the event with the source that started the group creation flow
		NewMessageActivity.reportNewMessageEvent(getIntent().getBooleanExtra(
				"EVENT_SOURCE_NEW_GROUP", true) ? "New Group" : "Create Group");

		// Runs last, so the disabled dialog appears over a fully set-up screen.
		checkMessagingEnabled();
	}

	@Override
	public ContactsAdapter getAdapter() {
		LoggerProvider
				.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES,
						"GroupMessageChooseContactsActivityForCreatingNewGroup:getContactsAdapter() invoked.");
		// Gives every list row a selectable view holder.
		OverridableReader<BaseContactViewHolder> reader = new OverridableReader<BaseContactViewHolder>() {

			@Override
			public BaseContactViewHolder readView(View view) {
				return new SelectableContactViewHolder(view);
			}

		};
		// The adapter shares selectionHandler, so a restored selection shows up checked. This
		// activity receives its selection callbacks, and the field is what the base class reads
		// when saving state.
		contactsAdapter = new ContactsMultipleSelectionAdapter(reader, R.layout.contacts_number_based_multi_selection_list_cell,
				ContactsAdapter.SortOrder.NUMBER, selectionHandler, this);
		return contactsAdapter;
	}

	@Override
	public void onPositiveClicked(String tag, String text, Bundle args) {
		// The disabled-messaging dialog closes the screen on either button. The base handler is
		// still called and ignores this tag.
		if ("TAG_MESSAGING_DISABLED_GROUP_DIALOG".equals(tag)) {
			finish();
		}
		super.onPositiveClicked(tag, text, args);
	}

	@Override
	public void onNegativeClicked(String tag, String text, Bundle args) {
		if ("TAG_MESSAGING_DISABLED_GROUP_DIALOG".equals(tag)) {
			finish();
		}
		super.onNegativeClicked(tag, text, args);
	}

	@Override
	public void onGroupCreated(GroupResponse response, int responseCode, boolean hasGroupPic) {
		LoggerProvider
				.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES,
						"GroupMessageChooseContactsActivityForCreatingNewGroup:onGroupCreationResponse() invoked.");
		showProgressBar(false);
		// Only 201 Created counts as success; any other code shows the network error dialog and is
		// tracked as a failure.
		if (responseCode != HttpsURLConnection.HTTP_CREATED) {
			showNetworkErrorDialog();
			trackGroupCreation(false, false, hasGroupPic);
			return;
		} else {
			// The description flag comes from the server's reply; an empty description counts as
			// none.
			trackGroupCreation(true, !response.getDescription().equals(""), hasGroupPic);
		}
		Bundle bundle = new Bundle();
		bundle.putString("GROUP_ID", response.getGroupId());
		// The new group id travels in the args under "GROUP_ID" and is read back in
		// onCreateLoader.
		LoaderUtils.restartLoader(getSupportLoaderManager(), 123456, bundle, new GroupResultCallbacks());
	}

	@Override
	protected void setCloseButtonIcon() {
		closeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
	}

	private void trackGroupCreation(boolean success, boolean hasDescription, boolean hasGroupPic) {
		Map<String, Object> params = new HashMap<String, Object>(2);
		// Example: two picked contacts plus the appended owner give a length of 3, which maps to
		// "2-3".
		String countRange = memberCountRange(members.length);
		params.put("# of members", countRange);
		params.put("Group Description", hasDescription ? "Yes" : "No");
		params.put("Failed", success ? "No" : "Yes");
		params.put("Group Photo", !hasGroupPic ? "No" : "Yes");
		AnalyticsTracker.getInstance().logEventWithParams("Group Create", params);
	}

	/**
	 * Maps a count to a bucket: below 4 gives "2-3", 4 to 6 gives "4-6", 7 to 15 gives "7-15", and
	 * 16 or more gives "16+". A count below 2 still falls in "2-3".
	 */
	private String memberCountRange(int numMembers) {
		if (numMembers < 4) {
			return "2-3";
		} else if (numMembers < 7) {
			return "4-6";
		} else if (numMembers < 16) {
			return "7-15";
		} else {
			return "16+";
		}
	}

	private class GroupResultCallbacks implements LoaderManager.LoaderCallbacks<ConversationDestination> {
		@Override
		public Loader<ConversationDestination> onCreateLoader(int id, Bundle args) {
			LoggerProvider.getLogger().logMessage("NewGroupResultHandlerLoader:onCreateLoader() " + args);
			return new CreateNewGroupLoader(GroupMessageChooseContactsActivityForCreatingNewGroup.this, args.getString("GROUP_ID"));
		}

		@Override
		public void onLoadFinished(Loader<ConversationDestination> loader, ConversationDestination conversationDestination) {
			if (conversationDestination == null) {
				// the group's first message is not stored yet: the loader loads again when the sync stores it
				return;
			}
			Intent returnIntent = new Intent();
			// startMessageThread both opens the conversation and returns the value stored as
			// EXTRA_SHOULD_FINISH.
			returnIntent
					.putExtra(
							"EXTRA_SHOULD_FINISH",
							new MessageLauncher().startMessageThread(conversationDestination,
									GroupMessageChooseContactsActivityForCreatingNewGroup.this));
			// The caller gets result code 100, with EXTRA_SHOULD_FINISH set to what
			// startMessageThread returned.
			setResult(100, returnIntent);
			finish();
		}

		@Override
		public void onLoaderReset(Loader<ConversationDestination> loader) {
			// Not implemented
		}
	}

	/**
	 * CreateNewGroupLoader Asynchronously query messagingApi and build group conversation destination.
	 * Until the group's first message is stored it answers null, and each bulk the sync stores loads it again.
	 */
	static class CreateNewGroupLoader extends CachingAsyncTaskLoader<ConversationDestination> {
		final String groupId;

		CreateNewGroupLoader(Context context, String groupId) {
			super(context);
			this.groupId = groupId;
			// The loader registers on the bus when it is built and unregisters in onReset, so sync
			// events reach it while it exists.
			AppSingleton.getInstance().getBus().register(this);
		}

		@Override
		protected void onReset() {
			AppSingleton.getInstance().getBus().unregister(this);
			super.onReset();
		}

		@Subscribe
		public void onMessagesSyncBulkCompleted(CountHolder bulk) {
			// Each completed sync bulk marks the content as changed, which makes the loader load
			// again.
			onContentChanged();
		}

		@Override
		public ConversationDestination loadInBackground() {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NewMessageActivity:CreateNewGroupLoader:loadInBackground()");
			MessagesApi.MessageCursor cursor = MessagingManager.getInstance().getMessages(groupId, true, 0, true);
			// With no stored message for the group the cursor is empty and null is returned, and
			// onLoadFinished waits for the next load.
			if (cursor.moveToFirst()) {
				GroupData group = MessagingManager.getMessagingApi().getGroup(groupId);
				return new ConversationDestination(cursor, group.getName());
			}
			return null;
		}
	}

	private void checkMessagingEnabled() {
		// The check uses the current session's extension on the Onnet network type.
		boolean showDisabledDialog = MessagingManager.getInstance().getSettings()
				.isSmsDisabledFor(NetworkType2.Onnet, AccountManager.getInstance().getSession().getExtension());
		if (showDisabledDialog) {
			GeneralDialogFragment dialog = GeneralDialogFragment.newInstanceWithResources(this,
					R.string.messaging_disabled_dialog_group_title, R.string.messaging_disabled_dialog_group_message,
					android.R.string.ok, 0, null);
			dialog.show(getSupportFragmentManager(), "TAG_MESSAGING_DISABLED_GROUP_DIALOG");
		}

	}
}
