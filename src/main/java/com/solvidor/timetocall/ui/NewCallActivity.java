/*
 * Lets the user start a call, either by picking a contact from an embedded contacts search
 * fragment or by dialing the typed text directly. onCreate binds the views, wires the listeners
 * and adds the search fragment under the tag "CONTACTS_SEARCH_FRAGMENT_TAG", which the text
 * watcher later uses to look it up. Each text change updates the emergency flag, rebinds the call
 * button to the new query and forwards the query to the fragment. The fragment answers through
 * onResultCount, which decides whether the call button is shown. Contact taps and row call actions
 * all go through showNoConnectionDialog, except data-channel contacts, which start a meeting
 * instead.
 */
package com.solvidor.timetocall.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.StartCallReporter;
import app.chat.ContactsUtils;
import app.chat.OverridableReader;
import app.common.NoOpSubscriber;
import app.launch.CallLauncher;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.meetings.start.StartMeetingHandler;
import app.databinding2.NewCallBinding;
import app.util.StringUtils;

import com.vocalocity.Administration.R;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.timetocall.dialer.Dialer;
import com.solvidor.timetocall.ui.contacts.BaseContactViewHolder;
import com.solvidor.timetocall.ui.contacts.CallActionsViewHolder;
import com.solvidor.timetocall.ui.contacts.ContactsAdapter;
import com.solvidor.timetocall.ui.contacts.ContactsMakeCallAdapter;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;

import contacts2.Contact;
import contacts2.ContactData;

import contacts.fragments.ContactsListFragment;
import contacts.fragments.ContactsSearchFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Acts as the search fragment's callbacks and result-count listener, and as the call listener
 * handed to each row adapter.
 */
public class NewCallActivity extends AppCompatActivity implements ContactsSearchFragment.ContactsSearchCallbacks,
        ContactsSearchFragment.SearchResultCountListener, ContactsMakeCallAdapter.CallListener {

    /**
     * Call-number button; its click listener is replaced on every text change so that it always
     * dials the latest query.
     */
    private View actionView;
    private ImageButton deleteButton;
    ImageButton dialerButton;
    EditText searchEditText;
    /**
     * Written only by updateEmergencyState on each text change and read by updateVisibility, so it
     * reflects the most recent query.
     */
    private boolean isEmergencyNumber = false;

    private View.OnClickListener buildBackClickListener() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity:buildBackClickListener() invoked.");
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity:onClick() on back invoked.");
                NewCallActivity.this.finish();
            }
        };
    }

    /**
     * Opens the dialer screen and then finishes this activity, so it does not stay on the back
     * stack behind the dialer.
     */
    private View.OnClickListener buildDailerClickListener(final Context context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity:buildDailerClickListener() invoked.");
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity:onClick() on dailer invoked.");
                Dialer.start(context);
                NewCallActivity.this.finish();
            }
        };

    }

    /**
     * Clearing the text fires the text watcher with an empty query, which hides the delete button
     * and resets the fragment's search.
     */
    private View.OnClickListener buildDeleteClickListener() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity:buildDeleteClickListener() invoked.");
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity:onClick() on delete invoked.");
                searchEditText.setText("");
            }
        };
    }

    private TextWatcher buildSearchQueryTextChangedListener() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity:buildSearchQueryTextChangedListener() invoked.");
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            // The emergency flag is set before the query reaches the fragment, so a result count
            // reported for this query sees the matching flag.
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                final String query = s.toString();
                updateEmergencyState(query);
                // The listener captures this query's value, so each rebinding replaces the
                // previous one and a tap acts on the current text only.
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null result means the text could not be formatted as an E.164 number;
                        // that case shows an invalid-number dialog instead of calling.
                        String formattedNumber = ContactsUtils.getFormattedNumber(NewCallActivity.this, query, PhoneUtils.PhoneNumberFormat.E164);
                        if (formattedNumber != null) {
                            // If the number is formatted  -> start the call
                            showNoConnectionDialog(formattedNumber, formattedNumber);
                        } else {

                            // If not, invoke the dialog informing the user the number is not valid
                            GeneralDialogFragment dialog = GeneralDialogFragment.newInstance(
                                    NewCallActivity.this.getString(R.string.activity_new_call_invalid_number_dialog_title),
                                    NewCallActivity.this.getString(R.string.activity_new_call_invalid_number_dialog_body),
                                    NewCallActivity.this.getString(android.R.string.ok),
                                    null,
                                    null);

                            dialog.show(NewCallActivity.this.getSupportFragmentManager(), "DIALOG_TAG_INVALID_PHONE_NUMBER");
                        }
                    }
                });
                // INVISIBLE rather than GONE keeps the button's space in the layout while the
                // field is empty.
                deleteButton.setVisibility(StringUtils.isEmpty(query) ? View.INVISIBLE : View.VISIBLE);
                // The tag must match the one used in createContactSearchFragment; the cast assumes
                // that fragment is the one found.
                ContactsSearchFragment contactsSearchFragment = (ContactsSearchFragment) getSupportFragmentManager().findFragmentByTag("CONTACTS_SEARCH_FRAGMENT_TAG");
                contactsSearchFragment.updateQuery(query, true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // no-op
            }
        };
    }

    private void createContactSearchFragment() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity:createContactSearchFragment() invoked.");
        // Shows all contacts, sorted by number.
        ContactsSearchFragment contactsSearchFragment = ContactsSearchFragment.newInstance(
                EnumSet.of(ContactsListFragment.DisplayedContacts.ALL),
                ContactsAdapter.SortOrder.NUMBER);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, contactsSearchFragment, "CONTACTS_SEARCH_FRAGMENT_TAG");
        transaction.commit();
    }

    /**
     * Despite its name, this is the single entry point for placing a call: it trims the number and
     * hands it to CallLauncher. A returned dialog is shown and keeps this screen open; a null
     * return means there is nothing to show, so the activity closes.
     */
    private void showNoConnectionDialog(String number, String name) {
        // A null number skips trimming and is passed through to the launcher unchanged.
        if (null != number) {
            number = number.trim();
        }
        DialogFragment dialog = new CallLauncher().executeCall(this, number, name, null, null);
        if (dialog != null) {
            dialog.show(getSupportFragmentManager(), "NO_CONNECTION");
        } else {
            finish();
        }
    }

    /**
     * Sets the flag to whether the country rules treat the raw, untrimmed search text as an
     * emergency number.
     */
    private void updateEmergencyState(String searchText) {
        if (CountryRelatedValues.isEmergencyNumber(searchText)) {
            isEmergencyNumber = true;
        } else {
            isEmergencyNumber = false;
        }
    }

    public static void start(Activity context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity:start()");
        Intent intent = new Intent(context, NewCallActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts a meeting with the single selected contact, identified by its contact hash and
     * labeled "New Call". The activity finishes only when the meeting observable completes.
     */
    private void startMeeting(Contact contact) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity:startMeetingClicked()");
        final List<String> hashes = new ArrayList<>();
        hashes.add(contact.getContactHash());
        StartMeetingHandler startMeetingHandler = new StartMeetingHandler(this, hashes, "New Call");
        startMeetingHandler.startMeeting().subscribe(new NoOpSubscriber<Void>() {
            @Override
            public void onComplete() {
                NewCallActivity.this.finish();
            }
        });
    }

    /**
     * Examples: a count of 0 shows the button; a count of 3 for an ordinary query hides it; a
     * count of 3 while the query is an emergency number still shows it.
     */
    private void updateVisibility(int resultCount) {
        // If the result count is > 0 then we hide the dialler-style dial button
        if (resultCount == 0 || (isEmergencyNumber)) {
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.GONE);
        }
    }

    /**
     * The search fragment builds its list from this adapter. Every row uses a
     * CallActionsViewHolder, and passing this activity as the listener routes each row's call
     * action to onCallRequested.
     */
    @Override
    public ContactsAdapter getAdapter() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity:getContactsAdapter() invoked.");
        OverridableReader<BaseContactViewHolder> overridableReader = new OverridableReader<BaseContactViewHolder>() {
            @Override
            public BaseContactViewHolder readView(View view) {
                return new CallActionsViewHolder(view);
            }
        };
        return new ContactsMakeCallAdapter(
                overridableReader,
                R.layout.contacts_number_based_fragment_list_cell, ContactsAdapter.SortOrder.NUMBER, this);
    }

    /**
     * Tapping a contact row reports the call start for analytics, then calls the selected contact
     * data, with the display name as the call's name.
     */
    @Override
    public void onContactSelected(Contact contact, ContactData contactData) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity:onContactClickListener() invoked.");
        StartCallReporter.reportStartCall(StartCallReporter.StartCallSource.NEW_CALL);
        showNoConnectionDialog(contactData.getData(), contact.getDisplayName());
    }

    /**
     * Data-channel contacts get a meeting instead of a phone call; only the phone-call branch
     * reports a call start.
     */
    @Override
    public void onCallRequested(Contact contact, ContactData contactData, boolean isDataChannelContact) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity:onMakeCallClicked() invoked.");
        if (isDataChannelContact) {
            startMeeting(contact);
        } else {
            StartCallReporter.reportStartCall(StartCallReporter.StartCallSource.NEW_CALL);
            showNoConnectionDialog(contactData.getData(), contact.getDisplayName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewCallActivity : onCreate invoked");
        // Data binding inflates the layout; the toolbar, the buttons and the search field all come
        // from this binding.
        NewCallBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_new_call);
        setSupportActionBar(binding.toolbar);
        dialerButton = binding.newCallDialerButton;
        dialerButton.setOnClickListener(buildDailerClickListener(NewCallActivity.this));
        searchEditText = binding.searchEditText;
        searchEditText.addTextChangedListener(buildSearchQueryTextChangedListener());
        deleteButton = binding.searchDeleteButton;
        deleteButton.setOnClickListener(buildDeleteClickListener());
        binding.backButton.setOnClickListener(buildBackClickListener());
        // Must be assigned before any text change, because the text watcher and updateVisibility
        // both dereference it.
        actionView = binding.callNumberButton;
        // On recreation the fragment manager restores the existing fragment under the same tag, so
        // adding it again would create a duplicate.
        if (savedInstanceState == null) {
            createContactSearchFragment();
        }
    }

    /**
     * Called by the search fragment with the number of matches for the current query.
     */
    @Override
    public void onResultCount(int count) {
        updateVisibility(count);
    }
}
