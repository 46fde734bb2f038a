/*
 * Lets the user search device and cloud contacts, select up to 20 of them, and send each an invite
 * text when the send menu item is tapped. The selection lives in a ContactSelection held by the
 * adapter; it is written to the saved state and read back in onCreate, and each selected contact
 * is shown as a removable tag in the flow layout. Text typed in the edit field drives the query of
 * the search fragment, which is added only on first creation and found again later by its tag.
 * Invites are sent as in-app messages from the account's first DID where allowed, and the
 * remaining numbers are handed to the device SMS app in a single call.
 */
package com.solvidor.timetocall.invite;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.timetocall.ui.contacts.BaseContactViewHolder;
import com.solvidor.timetocall.ui.contacts.ContactsAdapter;
import com.solvidor.timetocall.ui.contacts.ContactsMultipleSelectionAdapter;
import com.solvidor.timetocall.ui.contacts.ContactSelection;
import com.solvidor.timetocall.ui.contacts.SelectableContactViewHolder;
import com.solvidor.timetocall.ui.GeneralDialogFragment;

import contacts.fragments.ContactsListFragment;
import contacts.fragments.ContactsSearchFragment;

import app.chat.OverridableLoader;
import app.chat.OverridableReader;

import app.databinding2.InviteTeamMemberBindingBase;

import app.launch.SmsRouter;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import account.AccountManager;
import messages2.Message2;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import contacts2.Contact;
import contacts2.ContactData;

/**
 * Acts as the selection listener for the adapter, the callback host for the search fragment and
 * the click listener for every GeneralDialogFragment it shows, telling dialogs apart by their tag
 * strings.
 */
public class InviteTeamMemberSelectContactsActivity extends AppCompatActivity
	implements ContactsSearchFragment.ContactsSearchCallbacks, ContactsMultipleSelectionAdapter.SelectionListener, GeneralDialogFragment.DialogClickListener
{
	private ContactsMultipleSelectionAdapter contactsAdapter;
	private InviteTeamMemberBindingBase binding;
	private Menu menu;

	@Override
	public ContactsAdapter getAdapter()
	{
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InviteTeamMemberSelectContactsActivity:getContactsAdapter() invoked.");
		return contactsAdapter;
	}

	@Override
	public void onContactSelected(Contact contact, ContactData data)
	{
	}

	@Override
	public void onSelected(Contact contact, int position)
	{
		refreshSendState();

		addContactTag(contact);

		// Clearing the field fires the text watcher, so the search is rerun with an empty query
		// after each pick.
		binding.editText.getText().clear();
	}
	@Override
	public void onDeselected(Contact contact, int position)
	{
		refreshSendState();

		removeContactTag(contact);
	}
	@Override
	public void onLimitReached()
	{
		// Must match the limit passed to ContactSelection.Builder in onCreate, or the dialog would
		// state a wrong number.
		final int maxRecipientsAllowed = 20;

		GeneralDialogFragment dialog = GeneralDialogFragment.newInstance(getString(R.string.activity_invite_team_member_select_max_capacity_reached_dialog_title),
			getString(R.string.activity_invite_team_member_select_max_capacity_reached_dialog_message, maxRecipientsAllowed), getString(android.R.string.ok), null, null);
		dialog.show(getSupportFragmentManager(), "TAG_MAX_RECIPIENTS");
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.activity_invite_team_member_select_contacts);

		binding.editText.addTextChangedListener(createSearchTextWatcher());
		binding.editText.requestFocus();

		ContactSelection handler;

		// Added only on first creation because the fragment manager restores the search fragment
		// itself after recreation; adding it again would create a second fragment with the same
		// tag.
		if (savedInstanceState == null)
		{
			createContactSearchFragment();
			final int maxRecipientsAllowed = 20;
			handler = new ContactSelection.Builder().setLimit(maxRecipientsAllowed).setKeyWithNumber(true).build();
		}
		else
		{
			// Reads the selection stored by onSaveInstanceState under the same key.
			handler = (ContactSelection) savedInstanceState.getSerializable("contact_multi_selection_handler");
		}

		createContactAdapter(handler);

		// After recreation this restores one tag per selected contact. It must run after
		// createContactAdapter, because it reads contactsAdapter.
		addSelectedContactTags();
	}

	private void addContactTag(Contact contact)
	{
		LinearLayout newTag = (LinearLayout) LayoutInflater.from(this)
			.inflate(R.layout.group_message_contact_tag, binding.flowLayout, false);

		binding.flowLayout.setOnClickListener(this::onTagAreaClicked);

		TextView tag = newTag.findViewById(R.id.tag);
		tag.setText(contact.getDisplayName());
		tag.setTag(contact);

		newTag.setTag(contact);

		tag.setOnClickListener((v) -> confirmRemoveContact(contact, v));

		// Inserts before the current last child so that child stays at the end; with no children,
		// index -1 appends.
		binding.flowLayout.addView(newTag, binding.flowLayout.getChildCount() - 1);

		binding.scrollView.fullScroll(View.FOCUS_DOWN);
	}

	private void removeContactTag(Contact contact)
	{
		for (int i = 0; i < binding.flowLayout.getChildCount(); i++)
		{
			View tag = binding.flowLayout.getChildAt(i);
			// Matches the outer tag view, whose tag was set to the contact in addContactTag.
			if (contact.equals(tag.getTag()))
			{
				binding.flowLayout.removeView(tag);
			}
		}
	}

	private void addSelectedContactTags()
	{
		for (Contact contact : contactsAdapter.getSelection().getSelectedSet())
		{
			addContactTag(contact);
		}
	}

	private void onTagAreaClicked(View v)
	{
		focusSearchAndShowKeyboard();
	}

	private void focusSearchAndShowKeyboard()
	{
		binding.editText.requestFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	private void confirmRemoveContact(Contact contact, View v)
	{
		Bundle args = new Bundle();
		args.putSerializable("CONTACT_DIALOG_KEY", contact);

		// The contact travels in the dialog's extras so onPositiveClicked can read it back.
		GeneralDialogFragment.newInstance("", getString(R.string.activity_invite_team_member_select_would_like_to_remove, contact.getDisplayName()), getString(android.R.string.ok),
			getString(android.R.string.cancel), args).show(getSupportFragmentManager(), "REMOVE_CONTACT_DIALOG_TAG");
	}

	private void sendInvites()
	{
		int messagesSent = 0;

		List<String> myDidsRaw = AccountManager.getInstance().getSession().getDidList();

		ArrayList<String> didOffReceiver = new ArrayList<>();

		// Example: three selected contacts, one DID and SMS not disabled for it means three in-app
		// messages and RESULT_OK; with an empty DID list all three numbers go to the SMS app and
		// the result is RESULT_CANCELED.
		Iterator<Contact> selected = contactsAdapter.getAllSelected().iterator();
		while (selected.hasNext())
		{
			Contact contact = selected.next();
			// Only the first data entry of a contact is used as its number; contacts without data
			// or with an empty first entry are skipped.
			if (contact.getData().size() > 0)
			{
				String number = contact.getData().get(0).getData();
				if (!TextUtils.isEmpty(number))
				{
					boolean sentOnnet = false;

					if (myDidsRaw.size() > 0)
					{
						if (!MessagingManager.getInstance().getDisableMessagingManager().isSmsDisabledFor(NetworkType2.Offnet, myDidsRaw.get(0)))
						{
							messagesSent++;

							Message2.builder()
								.setId(-1L)
								.setBody(getString(R.string.invite_text_body_for_message))
								.setFrom(myDidsRaw.get(0))
								.setTo(number)
								.setNetworkType(NetworkType2.Offnet)
								.setUuid(UUID.randomUUID().toString())
								.build().send();
							sentOnnet = true;
						}
					}

					if (!sentOnnet)
					{
						didOffReceiver.add(number);
					}
				}
			}
		}

		try
		{
			if (didOffReceiver.size() > 0)
			{
				// Numbers are joined with ";", so three numbers become "a;b;c" in one SMS app
				// call.
				new SmsRouter().sendSms(this, TextUtils.join(";", didOffReceiver), getString(R.string.invite_text_body_for_message));
			}

			setResult(messagesSent > 0 ? RESULT_OK : RESULT_CANCELED);
			finish();
		}
		catch (ActivityNotFoundException ex)
		{
			// If no app can take the SMS, the result is not set and the screen stays open; in-app
			// messages already sent are not undone, and OK on this dialog finishes the activity.
			GeneralDialogFragment dialog = GeneralDialogFragment.newInstanceWithResources(this, R.string.activity_invite_no_dids_error_dialog_title,
				R.string.activity_invite_no_dids_error_dialog_body, android.R.string.ok, -1, null);
			dialog.show(getSupportFragmentManager(), "ERROR_DIALOG_TAG");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InviteTeamMemberSelectContactsActivity:onCreateOptionsMenu() invoked.");

		getMenuInflater().inflate(R.menu.invite_team_memnber_select_contacts_menu, menu);

		this.menu = menu;

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InviteTeamMemberSelectContactsActivity:onOptionsItemSelected() invoked.");

		if (item.getItemId() != R.id.invite_team_member_send_button)
		{
			return super.onOptionsItemSelected(item);
		}

		sendInvites();

		return true;
	}

	private void updateSendButtonState()
	{
		MenuItem sendItem = menu.findItem(R.id.invite_team_member_send_button);

		// The button depends on the total selection count, while the hint below uses the selected
		// count.
		boolean hasSelectedContacts = contactsAdapter.getTotalSelectionCount() > 0;
		sendItem.setEnabled(hasSelectedContacts);
	}

	private void updateSearchHint()
	{
		binding.editText.setHint(contactsAdapter.getSelectedCount() > 0 ? R.string.messaging_empty_hint : R.string.activity_invite_team_member_select_hint);
	}

	private void refreshSendState()
	{
		updateSendButtonState();
		updateSearchHint();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Stores the adapter's selection so onCreate can rebuild the adapter and its tags.
		outState.putSerializable("contact_multi_selection_handler", contactsAdapter.getSelection());
	}

	/**
	 * Creates a fragment that performs and works on the actual search and performs the actual search.
	 */
	private void createContactSearchFragment()
	{
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InviteTeamMemberSelectContactsActivity:createContactSearchFragment() invoked.");

		ContactsSearchFragment f = ContactsSearchFragment.newInstance(EnumSet.of(ContactsListFragment.DisplayedContacts.DEVICE, ContactsListFragment.DisplayedContacts.CLOUD), ContactsAdapter.SortOrder.NUMBER);
		getSupportFragmentManager().beginTransaction().add(R.id.sync_contacts_frag_container, f, "CONTACT_SEARCH_FRAG_TAG").commit();
	}

	@Override
	public void onPositiveClicked(String tag, String message, Bundle extras)
	{
		switch (tag)
		{
			case "REMOVE_CONTACT_DIALOG_TAG":
			{
				// Deselects in the adapter and removes the tag, then reruns the search and
				// refreshes the button and hint.
				Contact contact = (Contact) extras.getSerializable("CONTACT_DIALOG_KEY");
				contactsAdapter.deselectContact(contact);
				removeContactTag(contact);

				runContactSearch();
				refreshSendState();

				break;
			}
			// OK on the error dialog shown by sendInvites closes the screen.
			case "ERROR_DIALOG_TAG":
				finish();
		}
	}

	@Override
	public void onNegativeClicked(String tag, String message, Bundle extras)
	{

	}

	private ContactsSearchFragment findContactSearchFragment()
	{
		//get a handle on the searching/filtering fragment
		return (ContactsSearchFragment) activityProvider.load().getSupportFragmentManager().findFragmentByTag("CONTACT_SEARCH_FRAG_TAG");
	}

	/**
	 * Runs a contact search whenever the query text changes.
	 */
	private TextWatcher createSearchTextWatcher()
	{
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InviteTeamMemberSelectContactsActivity:buildSearchQueryTextChangedListener() invoked.");

		return new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				runContactSearch();
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		};
	}

	/**
	 * Returns this activity; findContactSearchFragment reaches the fragment manager through this
	 * loader instead of directly.
	 */
	private final OverridableLoader<FragmentActivity> activityProvider = new OverridableLoader<FragmentActivity>()
	{
		@Override
		public FragmentActivity load()
		{
			return InviteTeamMemberSelectContactsActivity.this;
		}
	};

	/**
	 * Creates the multi-selection adapter for number-based contacts.
	 */
	private void createContactAdapter(ContactSelection handler)
	{
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InviteTeamMemberSelectContactsActivity:createContactAdapter() invoked.");

		OverridableReader<BaseContactViewHolder> viewCreator = new OverridableReader<BaseContactViewHolder>()
		{
			@Override
			public BaseContactViewHolder readView(View v)
			{
				// Every list row is backed by a SelectableContactViewHolder.
				return new SelectableContactViewHolder(v);
			}
		};

		// Passing this as the listener routes onSelected, onDeselected and onLimitReached back to
		// this activity.
		contactsAdapter = new ContactsMultipleSelectionAdapter(viewCreator, R.layout.contacts_number_based_multi_selection_list_cell, ContactsAdapter.SortOrder.NUMBER, handler, this);
	}

	/**
	 * Passes the current search text to the contact search fragment.
	 */
	private void runContactSearch()
	{
		findContactSearchFragment().updateQuery(binding.editText.getText().toString(), false);
	}
}
