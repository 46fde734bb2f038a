/*
 * Lets the user start a message conversation, either by picking a contact from an embedded search
 * fragment (bots included) or by submitting the typed number. As in the call screen, each text
 * change trims the query, updates an emergency flag, rebinds the unknown-number button and
 * forwards the query to the fragment found by tag, whose onResultCount decides whether that button
 * shows. A submitted emergency number goes straight to SMS with an empty body. Other numbers must
 * format as E.164 before a conversation opens. onActivityResult passes child results back to the
 * activity that started this one.
 */
package com.solvidor.timetocall.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics2.AnalyticsTracker;
import app.chat.ContactsUtils;
import app.chat.OverridableReader;
import app.databinding2.ActivityNewMessageBinding;
import app.launch.MessageLauncher;
import app.launch.SmsRouter;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging.ConversationDestination;
import app.util.StringUtils;

import com.vocalocity.Administration.R;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.timetocall.ui.contacts.BaseContactViewHolder;
import com.solvidor.timetocall.ui.contacts.ContactsAdapter;
import com.solvidor.timetocall.ui.contacts.NumberContactViewHolder;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;

import contacts2.Contact;
import contacts2.ContactData;

import contacts.fragments.ContactsListFragment;
import contacts.fragments.ContactsSearchFragment;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class NewMessageActivity extends AppCompatActivity implements ContactsSearchFragment.ContactsSearchCallbacks, ContactsSearchFragment.SearchResultCountListener {

    /**
     * Hidden while the trimmed query is empty.
     */
    private ImageButton deleteButton;
    /**
     * Unknown-number button; it is visible when there are no results or when the query is an
     * emergency number, and tapping it submits the current query.
     */
    private TextView emergencyHintView;
    private boolean isEmergencyNumber = false;
    EditText searchEditText;

    /**
     * Launches this screen for a result; the outcome is delivered later through setResult in
     * onActivityResult.
     */
    public static void startForResult(Activity context, int requestCode) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewMessageActivity:startForResult() invoked. Req code: " + requestCode);
        Intent intent = new Intent(context, NewMessageActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    private void onBackClicked(View view) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewMessageActivity:onClick() on back invoked.");
        finish();
    }

    private View.OnClickListener buildBackClickListener() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewMessageActivity:buildBackClickListener() invoked.");
        return this::onBackClicked;
    }

    /**
     * setText fires the text watcher with an empty query, which resets the search and hides the
     * delete button.
     */
    private void onDeleteClicked(View view) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:onClick() on delete invoked.");
        searchEditText.setText("");
    }

    private View.OnClickListener buildDeleteClickListener() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:buildDeleteClickListener() invoked.");
        return this::onDeleteClicked;
    }

    private TextWatcher buildSearchQueryTextChangedListener() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewMessageActivity:buildSearchQueryTextChangedListener() invoked.");
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means whitespace-only input counts as empty; for example, " 555 "
                // becomes "555" before any check or search.
                String query = s.toString().trim();
                updateEmergencyState(query);
                // Rebound on every change, so a tap always submits the latest trimmed query.
                emergencyHintView.setOnClickListener(view -> submitNumber(query, view));
                deleteButton.setVisibility(StringUtils.isEmpty(query) ? View.INVISIBLE : View.VISIBLE);
                // The tag must match the one in createContactSearchFragment; the cast assumes the
                // fragment found is that search fragment.
                ContactsSearchFragment contactsSearchFragment = (ContactsSearchFragment) getSupportFragmentManager().findFragmentByTag("CONTACTS_SEARCH_FRAGMENT_TAG");
                contactsSearchFragment.updateQuery(query, true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // no-op
            }

            // Submission order: emergency numbers are sent through SmsRouter without formatting.
            // Anything else must format to E.164, otherwise an invalid-number dialog is shown and
            // the screen stays open.
            private void submitNumber(String query, View view) {
                query = query.trim();
                if (CountryRelatedValues.isEmergencyNumber(query)) {
                    // The empty string is passed as the message text, so the SMS router receives
                    // only the recipient.
                    new SmsRouter().sendSms(NewMessageActivity.this, query, "");
                    NewMessageActivity.this.finish();
                } else {
                    final String formattedNumber = ContactsUtils.getFormattedNumber(NewMessageActivity.this, query, PhoneUtils.PhoneNumberFormat.E164);
                    if (formattedNumber != null) {
                        // If the number is format start the message
                        reportNewMessageEvent("New 1:1 Unknown Number");
                        // The destination is built from the formatted number, not from the raw
                        // query.
                        ConversationDestination destination = new ConversationDestination(formattedNumber);
                        new MessageLauncher().startMessageThread(destination, NewMessageActivity.this);
                        NewMessageActivity.this.finish();
                    } else {
                        GeneralDialogFragment dialog = GeneralDialogFragment.newInstance(
                                NewMessageActivity.this.getString(R.string.new_message_invalid_number_dialog_title),
                                NewMessageActivity.this.getString(R.string.new_message_invalid_number_dialog_body),
                                NewMessageActivity.this.getString(android.R.string.ok),
                                null,
                                null);

                        dialog.show(NewMessageActivity.this.getSupportFragmentManager(), "DIALOG_TAG_INVALID_PHONE_NUMBER");
                    }
                }
            }
        };
    }

    /**
     * Sets the flag to whether the country rules treat the trimmed query as an emergency number.
     */
    private void updateEmergencyState(String searchText) {
        if (CountryRelatedValues.isEmergencyNumber(searchText)) {
            isEmergencyNumber = true;
        } else {
            isEmergencyNumber = false;
        }
    }

    /**
     * Logs a "New Conversation Button" analytics event, with the given source under the "Action"
     * key. Any exception is caught and logged, so analytics failures never interrupt starting a
     * conversation.
     */
    public static void reportNewMessageEvent(String source) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("Action", source);
            AnalyticsTracker.getInstance().logEventWithParams("New Conversation Button", params);
        } catch (Exception ex) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "reportNewMessageTopButtonEvent : Sending to Analytics New Message top button event failed");
        }
    }

    /**
     * Supplies the fragment's list adapter. Every row uses a NumberContactViewHolder built with
     * true, laid out by number.
     */
    @Override
    public ContactsAdapter getAdapter() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:getContactsAdapter() invoked.");
        OverridableReader<BaseContactViewHolder> overridableReader = new OverridableReader<BaseContactViewHolder>() {
            @Override
            public BaseContactViewHolder readView(View view) {
                return new NumberContactViewHolder(view, true);
            }
        };
        return new ContactsAdapter(
                overridableReader,
                R.layout.contacts_number_based_fragment_list_cell, ContactsAdapter.SortOrder.NUMBER);
    }

    /**
     * The screen closes only when MessageLauncher reports that the thread started; on a false
     * return the user stays here.
     */
    @Override
    public void onContactSelected(Contact contact, ContactData contactData) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:onContactClickListener() invoked.");
        final ConversationDestination destination;
        reportNewMessageEvent("New 1:1 Contact");
        destination = new ConversationDestination(contact, contactData);
        if (new MessageLauncher().startMessageThread(destination, this)) {
            finish();
        }
    }

    protected void createContactSearchFragment() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:createContactSearchFragment() invoked.");
        // Unlike the call screen, this fragment is created with bots included, using the flag
        // true.
        ContactsSearchFragment contactsSearchFragment = ContactsSearchFragment.newInstanceWithBots(
                EnumSet.of(ContactsListFragment.DisplayedContacts.ALL),
                ContactsAdapter.SortOrder.NUMBER, true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, contactsSearchFragment, "CONTACTS_SEARCH_FRAGMENT_TAG");
        transaction.commit();
    }

    /**
     * Translates child results for this activity's own caller. A result code of 100 is forwarded
     * as 101 with the same data, and the screen finishes only when EXTRA_SHOULD_FINISH is true.
     * Any other code cancels and closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            setResult(101, data);
            if (data.getBooleanExtra("EXTRA_SHOULD_FINISH", false)) {
                finish();
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewMessageActivity : onCreate invoked");
        final ActivityNewMessageBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_new_message);
        setSupportActionBar(binding.toolbar);
        searchEditText = binding.searchEditText;
        searchEditText.addTextChangedListener(buildSearchQueryTextChangedListener());
        deleteButton = binding.searchDelete;
        deleteButton.setOnClickListener(buildDeleteClickListener());

        binding.backButton.setOnClickListener(buildBackClickListener());
        emergencyHintView = binding.messageUnknownButton;
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it under the same tag.
        if (savedInstanceState == null) {
            createContactSearchFragment();
        }
    }

    @Override
    public void onResultCount(int count) {
        updateVisibility(count);
    }

    /**
     * Examples: 0 results shows the button; 5 results hides it unless the query is an emergency
     * number.
     */
    private void updateVisibility(int resultCount) {
        // Hide the message button when there are results, unless the query is an emergency number
        if (resultCount == 0 || (isEmergencyNumber)) {
            emergencyHintView.setVisibility(View.VISIBLE);
        } else {
            emergencyHintView.setVisibility(View.GONE);
        }
    }
}
