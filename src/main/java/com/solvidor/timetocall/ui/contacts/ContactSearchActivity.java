/*
 * Hosts a contact search screen. A toolbar edit text passes each query change to a search fragment
 * in the container. The activity implements ContactsSearchCallbacks by supplying the list adapter
 * and handling a selected contact. onCreate binds the layout, wires the text watcher, the clear
 * button and the back button, and adds the fragment only on a fresh start. The tag
 * contact_search_frag_tag links creation and lookup, so an override of createContactSearchFragment
 * must add its fragment under that same tag for the watcher to find it.
 */
package com.solvidor.timetocall.ui.contacts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.vocalocity.Administration.R;

import app.chat.OverridableLoader;
import app.chat.OverridableReader;
import app.databinding2.MainNavigationBinding;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.StringUtils;
import contacts.fragments.ContactsListFragment;
import contacts.fragments.ContactsSearchFragment;
import contacts2.Contact;
import contacts2.ContactData;

import java.util.EnumSet;

public class ContactSearchActivity extends AppCompatActivity implements ContactsSearchFragment.ContactsSearchCallbacks{
    private EditText searchEditText;
    private ImageButton clearButton;

    /**
     * A provider field used as an indirect reference to the activity.
     */
    private final OverridableLoader<FragmentActivity> activityProvider = new OverridableLoader<FragmentActivity>() {
        @Override
        public FragmentActivity load() {
            return ContactSearchActivity.this;
        }
    };

    private View.OnClickListener buildBackClickListener() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactSearchActivity:buildDeleteClickListener() invoked.");
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactSearchActivity:onClick() on back invoked.");
                ContactSearchActivity.this.finish();
            }
        };
    }

    private View.OnClickListener buildDeleteClickListener() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactSearchActivity:buildDeleteClickListener() invoked.");
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactSearchActivity:onClick() on delete invoked.");
                // Clearing the text triggers the watcher with an empty query, which hides the
                // clear button and passes the empty query to the fragment.
                searchEditText.setText("");
            }
        };
    }

    private TextWatcher buildSearchTextWatcher() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,  "ContactSearchActivity:buildSearchQueryTextChangedListener() invoked.");
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newQuery = s.toString();

                // INVISIBLE rather than GONE keeps the button's space, so the toolbar layout does
                // not change as the button appears and disappears.
                clearButton.setVisibility(StringUtils.isEmpty(newQuery) ? View.INVISIBLE : View.VISIBLE);

                // Looks the fragment up on every text change instead of keeping a reference, so it
                // finds whichever instance the fragment manager holds, including one restored
                // after recreation.
                ContactsSearchFragment resultsFragment = (ContactsSearchFragment)
                        activityProvider.load().getSupportFragmentManager().findFragmentByTag("contact_search_frag_tag");

                resultsFragment.updateQuery(newQuery, true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * @return The adapter used to show the user the list of contacts.
     */
  @Override
    public ContactsAdapter getAdapter() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,  "ContactSearchActivity:getContactsAdapter() invoked.");

        // getAdapter builds a new adapter on each call; each cell view is wrapped in a
        // BasicContactViewHolder, and the adapter uses the name-based cell layout with number sort
        // order.
        OverridableReader<BaseContactViewHolder> contactViewHolderOverridableReader = new OverridableReader<BaseContactViewHolder>() {
            @Override
            public BaseContactViewHolder readView(View view) {
                return new BasicContactViewHolder(view);
            }
        };

        return new ContactsAdapter(contactViewHolderOverridableReader, R.layout.contacts_name_based_fragment_list_cell, ContactsAdapter.SortOrder.NUMBER);
    }

    /**
     * Called when the user clicks a contact; opens the contact's details.
     */
    @Override
    public void onContactSelected(Contact contact, ContactData selectedContactInfo) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,  "ContactSearchActivity:onContactClickListener() invoked.");

        // Opens the details screen without finishing, so back returns to the search, unlike
        // ChooseContactActivity, which finishes with a result.
        ContactDetailsActivity.startWithContact(activityProvider.load(), contact);
    }

    /**
     * Creates a new search fragment and adds it to the container.
     */
    protected void createContactSearchFragment() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,  "ContactSearchActivity:createContactSearchFragment() invoked.");

        ContactsSearchFragment searchFragment = ContactsSearchFragment.newInstance(EnumSet.of(ContactsListFragment.DisplayedContacts.ALL), ContactsAdapter.SortOrder.NUMBER);
        // Always requests a reload here, whereas the ChooseContactActivity override does so only
        // when grouping was asked for.
        searchFragment.requestReload();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, searchFragment, "contact_search_frag_tag").commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactSearchActivity:onCreate() invoked.");

        super.onCreate(savedInstanceState);
        MainNavigationBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_contact_search);

        setSupportActionBar(binding.searchToolbar.toolbar);

        searchEditText = binding.searchToolbar.searchEditText;
        // The watcher reads clearButton only when the text changes, and by then the field below
        // has been set, including when saved text is restored after onCreate.
        searchEditText.addTextChangedListener(buildSearchTextWatcher());

        clearButton = binding.searchToolbar.clearButton;
        clearButton.setOnClickListener(buildDeleteClickListener());

        binding.searchToolbar.backButton.setOnClickListener(buildBackClickListener());

        // On recreation the fragment manager restores the earlier fragment, so adding another here
        // would put two fragments under the same tag.
        if (savedInstanceState == null) {
            createContactSearchFragment();
        }
    }
}
