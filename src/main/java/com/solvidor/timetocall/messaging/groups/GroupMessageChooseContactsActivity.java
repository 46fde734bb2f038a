/*
 * Runs the shared screen where the user picks group members, enters a group name (up to 24
 * characters) and a description (up to 250), and sees each picked contact as a tappable tag. The
 * adapter's selection callbacks feed handleContactSelection. That method adds or removes a tag,
 * re-evaluates the action button, clears the search box and switches its hint. Each search
 * keystroke is forwarded to a ContactsSearchFragment looked up by tag. The ContactSelection is
 * saved with the instance state and read back in onCreate, where the tags are rebuilt from it. A
 * subclass assigns contactsAdapter and supplies the close icon and the action button's behaviour.
 */
package com.solvidor.timetocall.messaging.groups;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.GroupRole;
import com.solvidor.messaging.netwotk.group.request.GroupMember;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.contacts.ContactSelection;
import com.solvidor.timetocall.ui.contacts.ContactsAdapter;
import com.solvidor.timetocall.ui.contacts.ContactsMultipleSelectionAdapter;

import app.logging.LoggerProvider;
import app.logging.Logger2.LogCategory;
import app.util.StringUtils;
import account.AccountManager;
import contacts2.Contact;
import contacts2.ContactData;
import contacts.fragments.ContactsListFragment;
import contacts.fragments.ContactsSearchFragment;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity for choosing group members.
 */
public abstract class GroupMessageChooseContactsActivity extends FragmentActivity implements
        GeneralDialogFragment.DialogClickListener,
        ContactsSearchFragment.ContactsSearchCallbacks, ContactsMultipleSelectionAdapter.SelectionListener {

	protected Button groupActionButton;
	protected ImageButton closeButton;
	protected EditText groupNameEdit;
	protected TextView titleText;
	protected EditText descriptionEdit;
	/**
	 * Stays null on a fresh start until a subclass creates it. On a restart it is read back from
	 * the saved state under "contact_multi_selection_handler".
	 */
	ContactSelection selectionHandler = null;
	/**
	 * Assigned by the subclass when it builds the adapter. onSaveInstanceState and unselectContact
	 * dereference it.
	 */
	protected ContactsMultipleSelectionAdapter contactsAdapter;
	/**
	 * At most one dialog is tracked; showProgressBar dismisses the current one before showing
	 * another.
	 */
	private ProgressDialog progressDialog;
	private ScrollView tagScrollView;
	/**
	 * Holds one tag view per selected contact, placed before a trailing child. addContactTag
	 * inserts before that child, and hasSelectedContacts counts on it.
	 */
	private FlowLayout tagFlowLayout;
	private TextView nameLengthCounter;
	private EditText searchBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerProvider
				.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES, "GroupMessageChooseContactsActivity:onCreate() invoked.");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_message_choose_contacts);
		tagFlowLayout = (FlowLayout) findViewById(R.id.contacts_flag_flow);
		tagScrollView = (ScrollView) findViewById(R.id.tags_scroll);
		LinearLayout descriptionLayout = (LinearLayout) findViewById(R.id.description_layout);
		titleText = (TextView) findViewById(R.id.group_selection_title);
		groupNameEdit = (EditText) findViewById(R.id.activity_group_group_name_edt);
		// The 24 here must match the 24 used for the remaining-length counter in afterTextChanged
		// and in the initial counter value.
		groupNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
		groupNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only text that is exactly one space is cleared, so a name cannot begin with a
				// lone space. Setting "" fires this watcher again, and that pass updates the
				// counter and the button, so returning here skips nothing.
				if (s.toString().equals(" ")) {
					groupNameEdit.setText("");
					return;
				}
				// Example: "Sales" has length 5, so the counter shows 24 - 5 = 19.
				int remain = 24 - s.length();
				nameLengthCounter.setText(String.valueOf(remain));
				refreshGroupButtonEnabled();
			}
		});
		descriptionEdit = (EditText) findViewById(R.id.activity_group_description_edt);
		descriptionEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
		descriptionEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals(" ")) {
					descriptionEdit.setText("");
					return;
				}
				// The description is not part of the enable rule; this call only re-checks the
				// selection and the name.
				refreshGroupButtonEnabled();
			}
		});
		groupActionButton = (Button) findViewById(R.id.group_action_button);
		closeButton = (ImageButton) findViewById(R.id.search_contact_close);
		setCloseButtonIcon();
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
						"GroupMessageChooseContactsActivity:onClick() back button.");
				finish();
			}
		});
		searchBox = (EditText) findViewById(R.id.group_message_search_box);
		// Tapping anywhere in the tag area moves focus to the search box and asks the input method
		// to show the keyboard.
		tagFlowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoggerProvider
						.getLogger()
						.logDebugMessage(LogCategory.ACTIVITIES, "GroupMessageChooseContactsActivity:onClick() flow layout");
				searchBox.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including the setText("") from handleContactSelection, so
				// each selection also resets the fragment's query.
				String filter = s.toString();
				// The tag must match the one used in createContactSearchFragment. On a restart the
				// fragment manager re-creates the fragment under that same tag.
				ContactsSearchFragment fragment = (ContactsSearchFragment) getSupportFragmentManager()
						.findFragmentByTag("group_contact_search_frag_tag");
				fragment.updateQuery(filter, false);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		nameLengthCounter = (TextView) findViewById(R.id.group_name_length_counter);
		// Sets the counter's starting value; afterwards only the name watcher updates it.
		nameLengthCounter.setText(String.valueOf(24 - groupNameEdit.getText().length()));

		//Handle main activity restarts
		if (savedInstanceState == null) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
					"GroupMessageChooseContactsActivity:onCreate() savedInstanceState == null");
			// The fragment is added only on a fresh start, because on a restart the fragment
			// manager re-adds it and adding it again would duplicate it.
			createContactSearchFragment();
		} else {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
					"GroupMessageChooseContactsActivity:onCreate() savedInstanceState != null");
			// The handler must be restored before restoreContactTags, which reads its selected
			// set.
			selectionHandler = (ContactSelection) savedInstanceState.getSerializable("contact_multi_selection_handler");
			restoreContactTags();
			// The button state depends on the tag views rebuilt just above, so this call must come
			// after restoreContactTags.
			refreshGroupButtonEnabled();
			updateSearchHint(selectionHandler.getSelectedCount());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
				"GroupMessageChooseContactsActivity:onSaveInstanceState() invoked.");
		// A plain ProgressDialog is not re-created with the activity, so it is closed before the
		// state is saved.
		showProgressBar(false);
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate. The saved selection is the adapter's, not
		// selectionHandler.
		outState.putSerializable("contact_multi_selection_handler", contactsAdapter.getSelection());
	}

	private void createContactSearchFragment() {
		LoggerProvider.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES, "GroupMessageChooseContactsActivity:createContactSearchFragment() invoked.");
		// Lists only company contacts, sorted by number.
		EnumSet<ContactsListFragment.DisplayedContacts> displayedContacts = EnumSet.of(ContactsListFragment.DisplayedContacts.COMPANY);
		ContactsSearchFragment contactsSearchFragment = ContactsSearchFragment.newInstance(displayedContacts,
				ContactsAdapter.SortOrder.NUMBER);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.group_contacts_frag_container, contactsSearchFragment, "group_contact_search_frag_tag").commit();
	}

	/**
	 * Set the close button icon.
	 */
	protected abstract void setCloseButtonIcon();

	@Override
	public void onSelected(Contact contact, int numOfSelected) {
		LoggerProvider
				.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES,
						"GroupMessageChooseContactsActivity:onContactSelected() invoked contact: " + contact + " numOfSelected: "
								+ numOfSelected);
		handleContactSelection(contact, true, numOfSelected);
	}

	@Override
	public void onDeselected(Contact contact, int numOfSelected) {
		LoggerProvider
				.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES,
						"GroupMessageChooseContactsActivity:onContactDeselected() invoked contact:" + contact
								+ " numOfSelected: " + numOfSelected);
		handleContactSelection(contact, false, numOfSelected);
	}

	@Override
	public void onContactSelected(Contact contact, ContactData data) {
	}

	/**
	 * The adapter calls this when a further selection would pass its limit.
	 */
	@Override
	public void onLimitReached() {
		LoggerProvider.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES, "GroupMessageChooseContactsActivity:onCapacityReached() invoked.");
		showMaxParticipantsDialog();
	}

	protected void showNetworkErrorDialog() {
		GeneralDialogFragment dialog = GeneralDialogFragment.newInstance(getString(R.string.general_network_error),
				getString(R.string.general_no_internet_connection), null, null, null);
		dialog.show(getSupportFragmentManager(), "error_msg_dialog");
	}

	protected void showMaxParticipantsDialog() {
		GeneralDialogFragment dialog = GeneralDialogFragment.newInstance(
				getString(R.string.group_info_max_participants_title),
				getString(R.string.group_info_max_participants_message, 1000), null, null, null);
		dialog.show(getSupportFragmentManager(), "max_num_of_participants_exceeded");
	}

	@Override
	public void onPositiveClicked(String tag, String text, Bundle args) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.GROUP_MESSAGES,
				"GroupMessageChooseContactsActivity:onOkPressed() invoked:dialogTag: " + tag);
		// Only the remove-contact confirmation is acted on; positive clicks from other dialogs are
		// ignored here.
		switch (tag) {
			case "remove_user_dialog":
				// The contact was put into the args under "contact_dialog" by
				// openRemoveContactDialog.
				Contact contact = (Contact) args.getSerializable("contact_dialog");
				unselectContact(contact);
				break;
		}
	}

	@Override
	public void onNegativeClicked(String tag, String text, Bundle args) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.GROUP_MESSAGES,
				"GroupMessageChooseContactsActivity:onCancelPressed() invoked:dialogTag: " + tag);
	}

	public void unselectContact(Contact contact) {
		LoggerProvider.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES, "GroupMessageChooseContactsActivity:unselectContact() invoked with contact: " + contact);
		contactsAdapter.selectContact(contact);
		// The count is read after the adapter call, so the hint reflects the selection after the
		// removal.
		handleContactSelection(contact, false, contactsAdapter.getSelectedCount());
	}

	private void refreshGroupButtonEnabled() {
		LoggerProvider.getLogger().logMessage("GroupMessageChooseContactsActivity:refreshGroupButtonActionEnabled() invoked.");
		// Enabled only with at least one tag and a name that is not blank after trimming. Example:
		// with one contact selected and the name "   ", trim() gives "", so the button is
		// disabled.
		boolean enable = hasSelectedContacts() && !StringUtils.isEmpty(getGroupName().toString())
				&& !StringUtils.isEmpty(getGroupName().toString().trim());
		groupActionButton.setEnabled(enable);
	}

	private void addContactTag(final Contact contact) {
		LoggerProvider
				.getLogger()
				.logDebugMessage(LogCategory.GROUP_MESSAGES, "GroupMessageChooseContactsActivity:addNewTag() invoked contact " + contact);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// The view is inflated without attaching it, so it can be inserted at a chosen index
		// below.
		LinearLayout contactLayout = (LinearLayout) layoutInflater.inflate(R.layout.group_message_contact_tag, tagFlowLayout, false);
		TextView tagNumber = (TextView) contactLayout.findViewById(R.id.tag);
		tagNumber.setText(contact.getDisplayName());
		tagNumber.setTag(contact);
		// Both views carry the contact. removeContactTag matches the layout's tag with equals(),
		// so Contact equality decides which tag is removed.
		contactLayout.setTag(contact);
		tagNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoggerProvider
						.getLogger()
						.logDebugMessage(LogCategory.ACTIVITIES, "GroupMessageChooseContactsActivity:onClick() tag btn");
				openRemoveContactDialog(contact);
			}

		});
		// Inserting at childCount - 1 keeps the trailing non-tag child last. With no tags yet the
		// count is 1, so the tag goes in at index 0.
		tagFlowLayout.addView(contactLayout, tagFlowLayout.getChildCount() - 1);
		// Scrolls to the bottom so the newly added tag is visible.
		tagScrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}

	private void handleContactSelection(Contact contact, boolean toSelect, int numOfSelected) {
		LoggerProvider
				.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES,
						"GroupMessageChooseContactsActivity:onContactSelectionAction() invoked. select = " + toSelect);
		if (toSelect) {
			addContactTag(contact);
		} else {
			removeContactTag(contact);
		}
		refreshGroupButtonEnabled();
		// Clearing the search text also triggers the search watcher, which pushes an empty query
		// to the fragment.
		searchBox.setText("");
		updateSearchHint(numOfSelected);
	}

	private void restoreContactTags() {
		LoggerProvider
				.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES,
						"GroupMessageChooseContactsActivity:restoreTagsAfterConfigurationChanged() invoked.");
		// Tags are rebuilt in the set's iteration order, which can differ from the order they were
		// picked.
		Set<Contact> selectedMap = selectionHandler.getSelectedSet();
		for (Contact contact : selectedMap) {
			addContactTag(contact);
		}
	}

	private void openRemoveContactDialog(Contact contact) {
		LoggerProvider
				.getLogger()
				.logDebugMessage(LogCategory.GROUP_MESSAGES,
						"GroupMessageChooseContactsActivity:openDialog() invoked. contact "
								+ contact);
		Bundle args = new Bundle();
		args.putSerializable("contact_dialog", contact);
		GeneralDialogFragment dialog = GeneralDialogFragment.newInstance("",
				getString(R.string.activity_invite_team_member_select_would_like_to_remove, contact.getDisplayName()),
				getString(R.string.general_OK), getString(R.string.general_Cancel), args);
		dialog.show(getSupportFragmentManager(), "remove_user_dialog");
	}

	private void removeContactTag(Contact contact) {
		LoggerProvider
				.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES, "GroupMessageChooseContactsActivity:removeTag() with contact: " + contact);
		// Removes only the first child whose tag equals the contact, then stops.
		for (int i = 0; i < tagFlowLayout.getChildCount(); i++) {
			View childAt = tagFlowLayout.getChildAt(i);
			if (childAt.getTag().equals(contact)) {
				tagFlowLayout.removeView(childAt);
				break;
			}
		}
	}

	protected void showProgressBar(boolean show) {
		LoggerProvider
				.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES, "GroupMessageChooseContactsActivity:showProgressBar() invoked. Show: " + show);
		// The previous dialog is dismissed even when show is true, so repeated calls never stack
		// dialogs.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (show) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.favorite_action_please_wait));
		}
	}

	protected boolean hasSelectedContacts() {
		// The last child of the tags flow container is not a contact tag
		return tagFlowLayout.getChildCount() > 1;
	}

	protected CharSequence getGroupName() {
		return groupNameEdit.getText();
	}

	protected CharSequence getDescription() {
		return descriptionEdit.getText();
	}

	/**
	 * Turns each contact into a MEMBER using its first data entry, then appends the current
	 * extension as OWNER unless a contact already carries it. Example: three contacts, none
	 * matching, give an array of 4 whose last entry is OWNER. If one contact matches, the array
	 * has 3 entries, all MEMBER. Each contact must have at least one data entry.
	 */
	protected GroupMember[] buildGroupMembers(HashSet<Contact> contacts) {
		LoggerProvider
				.getLogger()
				.logDebugMessage(LogCategory.ACTIVITIES,
						"GroupMessageChooseContactsActivity:convertMapToGroupMembersArrayAndAddCurrentExt() invoked.");
		boolean added = false;
		String currentExt = AccountManager.getInstance().getSession().getExtension();
		for (Contact contact : contacts) {
			ContactData contactData = contact.getData().get(0);
			// The |= keeps added true once any contact matches.
			added |= contactData.getData().equals(currentExt);
		}
		// The owner slot is reserved only when the extension was not found among the contacts.
		GroupMember[] members = new GroupMember[contacts.size() + (added ? 0 : 1)];
		int i = 0;
		for (Contact contact : contacts) {
			ContactData contactData = contact.getData().get(0);
			final String data = contactData.getData();
			members[i++] = new GroupMember(data, GroupRole.MEMBER);
		}
		if (!added) {
			members[i] = new GroupMember(currentExt, GroupRole.OWNER);
		}
		return members;
	}

	private void updateSearchHint(int numOfSelected) {
		// The hint changes once at least one contact is selected and switches back at zero.
		if (numOfSelected > 0) {
			searchBox.setHint(getResources().getString(R.string.messaging_empty_hint));
		} else {
			searchBox.setHint(getResources().getString(R.string.messaging_hint));
		}
	}
}
