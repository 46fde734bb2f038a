/*
 * Lets the user pick a phone number during a call, by choosing a contact from a search list,
 * typing a number into an input row or opening the dialpad, and returns it as this activity's
 * result. The request code chosen by the caller decides which contacts are searched, the title,
 * the search hint, the adapter and whether the dialpad button and number row appear. Text typed in
 * the search field is pushed into the search fragment. The adapter is exposed through getAdapter
 * from the search callbacks interface, and a dim screen wake lock is held only while the activity
 * is resumed.
 */
package com.solvidor.timetocall.ui.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.InCallDialer;
import app.databinding2.SearchBarBinding;
import contacts.fragments.ContactsListFragment;
import contacts.fragments.ContactsSearchFragment;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import contacts2.Contact;
import contacts2.ContactData;
import power.WakeLockManager;
import app.chat.OverridableReader;

import java.util.EnumSet;

/**
 * Activity to display and pick a chosen contact to transfer / forward with.
 */
public class InCallChooseContactActivity extends AppCompatActivity
        implements ContactsSearchFragment.ContactsSearchCallbacks, ContactsDialAdapter.NewEntryListener
{
    /**
     * Set once in initAdapter: a plain list adapter for voicemail transfer (103), a dial adapter
     * with a number input row otherwise.
     */
    private ContactsAdapter adapter;
    private SearchBarBinding binding;
    /**
     * Copied from the intent in onCreate, defaulting to 104 (add call) when the extra is missing.
     */
    private int requestCode;
    /**
     * Read from the intent in setupToolbar, so setupToolbar must run before setupListeners, whose
     * text watcher depends on it.
     */
    private boolean showDialpad;

    /**
     * Wake lock held while the activity is resumed
     */
    private WakeLockManager.WakeLock wakeLock;

    /**
     * Start this {@link InCallChooseContactActivity} for result
     *
     * @param activity    The {@link Activity} to start this {@link InCallChooseContactActivity} from
     * @param requestCode The request code for starting this {@link InCallChooseContactActivity} for result
     */
    @SuppressLint("SwitchIntDef")
    public static void startContactSearchForResult(Activity activity, int requestCode)
    {
        Intent intent = new Intent(activity, InCallChooseContactActivity.class);

        // Each known code fills in search scope, title and dialpad flag; voicemail (103) sets no
        // number row placeholder or icon and limits the search to company contacts. Any other code
        // adds only the request code extra below.
        switch(requestCode)
        {
            // Transfer call
            case 102:

                intent.putExtra(
                        "CONTACT_SEARCH_TYPES",
                        EnumSet.of(ContactsListFragment.DisplayedContacts.ALL));
                intent.putExtra("TITLE", R.string.in_call_contacts_search_transfer_to_text);
                intent.putExtra("NUMBER_ROW_PLACEHOLDER_EXTRA", R.string.transfer_number_input_header);
                intent.putExtra("NUMBER_ROW_ICON_EXTRA", R.drawable.ic_vlt_blind_transfer_icon);
                intent.putExtra("SHOULD_SHOW_DIALPAD_EXTRA", true);
                break;

            // Transfer to voicemail
            case 103:

                intent.putExtra(
                        "CONTACT_SEARCH_TYPES",
                        EnumSet.of(ContactsListFragment.DisplayedContacts.COMPANY));
                intent.putExtra("TITLE", R.string.in_call_contacts_search_transfer_to_voicemail);
                intent.putExtra("SHOULD_SHOW_DIALPAD_EXTRA", false);
                break;

            // Attended transfer
            case 101:

                intent.putExtra(
                        "CONTACT_SEARCH_TYPES",
                        EnumSet.of(ContactsListFragment.DisplayedContacts.ALL));
                intent.putExtra("TITLE", R.string.in_call_contacts_search_call);
                intent.putExtra("NUMBER_ROW_PLACEHOLDER_EXTRA", R.string.attended_transfer_number_input_header);
                intent.putExtra("NUMBER_ROW_ICON_EXTRA", R.drawable.ic_vlt_icon_attended_transfer);

                intent.putExtra("SHOULD_SHOW_DIALPAD_EXTRA", true);
                break;

            // Add call
            case 104:

                intent.putExtra(
                        "CONTACT_SEARCH_TYPES",
                        EnumSet.of(ContactsListFragment.DisplayedContacts.ALL));
                intent.putExtra("TITLE", R.string.in_call_contacts_search_add_call_text);
                intent.putExtra("NUMBER_ROW_PLACEHOLDER_EXTRA", R.string.add_call_number_input_header);
                intent.putExtra("NUMBER_ROW_ICON_EXTRA", R.drawable.ic_btn_new_call);
                intent.putExtra("SHOULD_SHOW_DIALPAD_EXTRA", true);
                break;
        }

        intent.putExtra("REQUEST_CODE_EXTRA", requestCode);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this
        // activity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Setup the list / search adapter for the application
     */
    private void initAdapter()
    {
        // Voicemail transfer gets no number input row, so onNewEntryClick can only be reached
        // through the dial adapter, which takes this activity as its listener.
        if(requestCode == 103)
        {
            adapter = new ContactsAdapter(viewHolderFactory, R.layout.contacts_number_based_fragment_list_cell, ContactsAdapter.SortOrder.NUMBER);
        }
        else
        {
            adapter = new ContactsDialAdapter(
                    viewHolderFactory,
                    R.layout.contacts_number_based_fragment_list_cell,
                    R.layout.contact_input_number_list_cell,
                    getIntent().getIntExtra("NUMBER_ROW_PLACEHOLDER_EXTRA", 0),
                    getIntent().getIntExtra("NUMBER_ROW_ICON_EXTRA", 0),
                    ContactsAdapter.SortOrder.NUMBER,
                    this);
        }
    }

    /**
     * Setup the action bar with the toolbar and its title, the search hint and the dialpad button visibility.
     */
    private void setupToolbar()
    {
        setSupportActionBar((Toolbar)binding.toolbarBinding.getRoot());
        binding.toolbarBinding.title.setText(getIntent().getIntExtra("TITLE", 0));

        if(requestCode == 103)
        {
            binding.searchField.setHint(R.string.in_call_contacts_voicemail_search_hint);
        }
        else
        {
            binding.searchField.setHint(R.string.in_call_contacts_search_hint);
        }

        showDialpad = getIntent().getBooleanExtra("SHOULD_SHOW_DIALPAD_EXTRA", false);

        // The clear button opens the dialpad, so it starts visible only when the dialpad is
        // allowed; INVISIBLE keeps its space in the layout.
        binding.clearButton.setVisibility(showDialpad ? View.VISIBLE : View.INVISIBLE);
    }

    private void finishWithNumber(String number)
    {
        Intent intent = new Intent();
        // The key shared by contact selection and the number input row; the dialpad path forwards
        // the dialpad's own result intent instead.
        intent.putExtra("INTENT_PHONE_NUMBER", number);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Create the contact search fragment inside the activity view.
     */
    private void createContactSearchFragment()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InviteTeamMemberSelectContactsActivity:createContactSearchFragment() invoked.");

        // The unchecked cast relies on startContactSearchForResult having stored an EnumSet under
        // this key.
        ContactsSearchFragment contactSearchFragment = ContactsSearchFragment.newInstance(
                (EnumSet<ContactsListFragment.DisplayedContacts>)getIntent().getSerializableExtra("CONTACT_SEARCH_TYPES"), ContactsAdapter.SortOrder.NUMBER);

        // Added only on a fresh start, since the fragment manager restores the tagged fragment
        // itself on recreation and adding it again would duplicate it.
        getSupportFragmentManager().beginTransaction().
                add(R.id.sync_contacts_frag_container, contactSearchFragment, "CONTACT_SEARCH_FRAG_TAG").
                commit();
    }

    /**
     * Method to instantiate any view listeners, and click handlers for the {@link InCallChooseContactActivity}
     */
    private void setupListeners()
    {
        binding.toolbarBinding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallChooseContactActivity:onClick() invoked.");
                finish();
            }
        });

        binding.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                final String query = s.toString();
                applySearchQuery(query);

                // The dialpad button shows only while the search field is empty, and becomes GONE
                // as soon as text is typed; for example typing "a" hides it and deleting back to
                // "" shows it again.
                if(showDialpad && query.isEmpty())
                {
                    binding.clearButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    binding.clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        binding.clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Open the dialpad; its result comes back with request code 106
                InCallDialer.launch(InCallChooseContactActivity.this, null,
                        106, requestCode);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This requestCode parameter shadows the field. A confirmed dialpad result (106) is passed
        // through unchanged as this activity's result; a cancelled dialpad leaves the chooser
        // open.
        if(requestCode == 106 && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Filter the list to contain the supplied query, and refresh the list content.
     *
     * @param query The query for which to filter the list content.
     */
    private void applySearchQuery(String query)
    {
        // Looks the fragment up by the tag used in createContactSearchFragment, which also finds
        // the instance restored after recreation.
        final ContactsSearchFragment searchFragment = (ContactsSearchFragment)getSupportFragmentManager().findFragmentByTag("CONTACT_SEARCH_FRAG_TAG");
        // Every keystroke refreshes the list with the full current text.
        searchFragment.updateQuery(query, true);
    }

    // Setter / Getter methods follow.

    /**
     *   Get the current {@link InCallChooseContactActivity} adapter
     *
     *   @return the current adapter
     */
    @Override
    public ContactsAdapter getAdapter() {

        return adapter;
    }

    // Contact search callbacks methods follow

    @Override
    public void onContactSelected(Contact selectedContact, ContactData chosenContactData)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallChooseContactActivity:onContactClickListener() " +
                "invoked. Contact: " + selectedContact + ", chosenContactData: " + chosenContactData);

        // Returns the value of the chosen contact data item rather than anything from the Contact
        // itself.
        finishWithNumber(chosenContactData.getData());
    }

    // Number input row callback methods follow

    @Override
    public void onNewEntryClick(String number)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallChooseContactActivity:onNumberInputRowSelected() " +
                "invoked. number: " + number);

        finishWithNumber(number);
    }

    // Overriding methods follow.

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_in_call_choose_contact);

        // Must be read before setupToolbar and initAdapter, which both branch on it.
        requestCode = getIntent().getIntExtra("REQUEST_CODE_EXTRA", 104);
        setupToolbar();
        initAdapter();
        if(savedInstanceState == null)
        {
            createContactSearchFragment();
        }

        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialpad started with request code 106 if it is still open, so it does not
        // outlive this chooser.
        finishActivity(106);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Releasing and clearing the lock on every pause means onResume creates a fresh lock each
        // time the activity returns.
        if(wakeLock != null)
        {
            wakeLock.release();
        }

        wakeLock = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(wakeLock == null)
        {
            // SCREEN_DIM_WAKE_LOCK keeps the screen on at low brightness, and ON_AFTER_RELEASE
            // resets the user activity timer on release, so the screen stays on a little longer
            // after leaving.
            wakeLock = new WakeLockManager(this).newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, "ChooseContactActivityDismissable_WakeLock_Tag");
        }

        wakeLock.acquire();
    }

    // Loaders follow.

    private OverridableReader<BaseContactViewHolder> viewHolderFactory = new OverridableReader<BaseContactViewHolder>()
    {
        @Override
        public BaseContactViewHolder readView(View itemView)
        {
            // Every row, whichever adapter initAdapter picked, is bound through a number based
            // view holder.
            return new NumberContactViewHolder(itemView);
        }
    };
}
