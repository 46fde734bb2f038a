/*
 * Lets the user search and pick contacts and numbered group entries, mostly to add members to a
 * messaging group. onCreate reads the setup from intent extras or saved state. It then builds the
 * single GroupsAndContactsAdapter through getAdapter. On a fresh start it also adds a
 * ContactsSearchFragment, whose query follows each edit of the search field. Every selection
 * callback clears the search text and refreshes the count and the done button. Done returns the
 * selections as the activity result and, when a groupID extra exists, sends contacts selected
 * since the screen opened to the messaging API as members.
 */
package com.solvidor.timetocall.messaging;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.chat.OverridableLoader;
import app.chat.OverridableReader;
import app.contacts.actions.ContactEntry;
import app.contacts.actions.ContactSelectViewHolder;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging.MessagingUtils;
import app.util.StringUtils;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.GroupRole;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.netwotk.group.request.GroupMember;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;
import com.solvidor.timetocall.ui.ToastHelper;
import com.solvidor.timetocall.ui.contacts.BaseContactViewHolder;
import com.solvidor.timetocall.ui.contacts.ContactSelection;
import com.solvidor.timetocall.ui.contacts.ContactsAdapter;
import com.solvidor.timetocall.ui.contacts.ContactsMultipleSelectionAdapter;
import com.solvidor.timetocall.ui.contacts.GroupViewHolder;
import com.solvidor.timetocall.ui.contacts.GroupsAndContactsAdapter;
import com.solvidor.timetocall.ui.contacts.SearchContactViewHolder;

import contacts.fragments.ContactsSearchFragment;

import contacts2.Contact;
import contacts2.ContactData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ContactsSearchActivity extends AppCompatActivity implements ContactsSearchFragment.ContactsSearchCallbacks,
                                                                         ContactsMultipleSelectionAdapter.SelectionListener,
                                                                         GroupsAndContactsAdapter.GroupSelectionListener
{
    private static final String CONTACT_SEARCH_FRAGMENT_TAG = "contact_search_fragment";
    /**
     * Used both to add the fragment and to find it again in the text watcher, so the two must
     * match.
     */
    private static final String CONTACT_SEARCH_FRAGMENT_FRAG_TAG = CONTACT_SEARCH_FRAGMENT_TAG + "_frag_tag";
    /**
     * On a fresh start this comes from the intent; on restore it comes from the state saved in
     * onSaveInstanceState. It is then handed to the adapter.
     */
    private ContactSelection multiSelectionHandler = null;
    private EditText searchEditText;
    /**
     * Entries the search filters over. It is filled from the inventory extra only on a fresh
     * start.
     */
    private HashSet<ContactEntry> selectedInventory = new HashSet<>();
    private TextView numberOfSelectedText;
    /**
     * Stays -1 until getAdapter reads the max-count extra. onLimitReached uses it as both the
     * plural quantity and the format argument.
     */
    private int maxNumberOfContacts = -1;
    /**
     * getAdapter splits these into preselected members and available entries, so it must be set
     * before getAdapter runs.
     */
    private HashSet<ContactEntry> groupContactsSelected;
    ImageView  doneButton;
    /**
     * Set only when a groupId exists, right after the adapter is built and before members are
     * preselected. Otherwise it stays 0. updateDoneButton enables Done only when the current total
     * differs from it.
     */
    private int initialSelectedCount;
    /**
     * Captured at the end of onCreate, after getAdapter has preselected members. onDoneClicked
     * subtracts it to find new members.
     */
    private HashSet<Contact> originalSelectedContacts;
    /**
     * Read from the "groupID" extra. groupContactViewFactory also reads it when making rows, so
     * getAdapter sets it before building the adapter.
     */
    private String groupId;

    {
        // Returns this activity. The field below has no initializer, so this assignment from the
        // earlier initializer block is kept.
        activityProvider = new OverridableLoader<FragmentActivity>()
        {
            @Override
            public FragmentActivity load() {
                return ContactsSearchActivity.this;
            }
        };

    }
    private OverridableLoader<FragmentActivity> activityProvider;
    /**
     * Row factory used when the "support_disabled_messaging" extra is explicitly false.
     */
    private OverridableReader<BaseContactViewHolder> contactViewFactory =
            new OverridableReader<BaseContactViewHolder>()
            {
                @Override
                public BaseContactViewHolder readView(View view) {
                    return new SearchContactViewHolder(view, false);
                }
            };
    /**
     * Row factory used when that extra is true or absent. The groupId is passed along only when it
     * is non-empty.
     */
    private OverridableReader<BaseContactViewHolder> groupContactViewFactory =
            new OverridableReader<BaseContactViewHolder>()
            {
                @Override
                public BaseContactViewHolder readView(View view) {
                    if(StringUtils.isEmpty(groupId)) {
                    return new SearchContactViewHolder(view, true);
                    } else {
                        return new SearchContactViewHolder(view, true, groupId);
                    }
                }
            };
    /**
     * Builds the rows for numbered group entries.
     */
    private OverridableReader<GroupViewHolder> numberViewFactory
            = new OverridableReader<GroupViewHolder>()
    {
        @Override
        public GroupViewHolder readView(View view) {
            return new ContactSelectViewHolder(view);
        }
    };
    private GroupsAndContactsAdapter selectionAdapter;

    @Override
    public void onContactSelected(Contact contact, ContactData data) {

    }

    /**
     * Builds the fragment from the displayed-contacts enum set and sort order extras. It is called
     * only on a fresh start; on restore the fragment manager brings back the existing fragment
     * under the same tag.
     */
    private void addSearchFragment()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:createContactSearchFragment() invoked.");

        ContactsSearchFragment contactsSearchFragment =
                ContactsSearchFragment.newInstance((EnumSet) getIntent().getSerializableExtra("extra_displayed_contacts_enum_set"),
                        (ContactsAdapter.SortOrder) getIntent().getSerializableExtra("extra_contact_base"));

        this.getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.contacts_search_frag_container, contactsSearchFragment, CONTACT_SEARCH_FRAGMENT_FRAG_TAG)
            .commit();
    }

    /**
     * Maps every contact to a MEMBER. The request goes out only when the "groupID" extra is
     * non-null, and even an empty set still sends an empty array. The outcome is handled by
     * onGroupMembersAddResult.
     */
    private void submitGroupMembers(final HashSet<Contact> newMembers){
        if(newMembers == null) return;
        final GroupMember[] members = newMembers.stream().map(ContactsSearchActivity::toGroupMember).toArray(GroupMember[]::new);
        Bundle args = getIntent().getExtras();
        groupId = args.getString("groupID");
        if (groupId != null) {
            MessagingManager.getMessagingApi().addParticipants(groupId, members, (response, success) -> {
                onGroupMembersAddResult(response, success);
            });
        }
    }
    private static GroupMember toGroupMember(Contact contact){
        // Uses the first data item of the contact, so a contact with an empty data list makes
        // get(0) throw.
        ContactData cd = (ContactData) contact.getData().get(0);
        return new GroupMember(cd.getData(), GroupRole.MEMBER);
    }

    private void onGroupMembersAddResult(GroupResponse response, boolean success) {
        // Only failure gives feedback, shown as an error toast with icon id 0; success is silent.
        if (!success) {
            ToastHelper.makeToastWithLayout(
                    ContactsSearchActivity.this,
                    R.layout.error_toast_group_info,
                    0,
                    getString(R.string.add_members_error),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Finishes without setResult, so the caller receives the default canceled result.
     */
    private void onBackClicked(View view) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:onClick() back button.");
        this.finish();
    }

    private void onDoneClicked(View view) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:onClick() done button.");

        final Intent result = new Intent();

        // Both result extras are written before the member difference is computed.
        result.putExtra("result_extra_contacts", selectionAdapter.getSelectedContacts());
        result.putExtra("result_extra_group_contacts", selectionAdapter.getSelectedItems());

        setResult(Activity.RESULT_OK, result);
        // Only contacts that were not selected when the screen opened are added to the group
        HashSet<Contact> newMembers = selectionAdapter.getSelectedContacts();
        // For example, originally {A, B} and now {A, B, C} leaves {C} to submit.
        newMembers.removeAll(originalSelectedContacts);
        submitGroupMembers(newMembers);
        this.finish();
    }

    /**
     * Lowercases the query and each entry value with Locale.ROOT so matching ignores case the same
     * way in any locale. Matching entries replace the adapter data. A HashSet gives no fixed
     * iteration order.
     */
    private void filterContacts(String query) {
        List <ContactEntry> filteredList = new ArrayList<>();
        for(ContactEntry entry : selectedInventory) {
            if(MessagingUtils.matchesSearch(query.toLowerCase(Locale.ROOT), entry.getValue().toLowerCase(Locale.ROOT))) {
                filteredList.add(entry);
            }
        }

        selectionAdapter.changeDataSet(filteredList);
    }

    private void updateDoneButton() {
        // The count shown is contacts plus group items; 2 contacts and 1 group entry display "3".
        numberOfSelectedText
                .setText(String.valueOf(selectionAdapter.getSelectedContacts().size() + selectionAdapter.getSelectedCount()));

        // Done is enabled only when the total differs from initialSelectedCount. When they are
        // equal it is disabled and shown at half opacity.
        if(initialSelectedCount != selectionAdapter.getSelectedContacts().size() + selectionAdapter.getSelectedCount()) {
            doneButton.setEnabled(true);
            doneButton.setAlpha(1.0f);
        } else {
            doneButton.setEnabled(false);
            doneButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onSelected(Contact contact, int numOfSelected)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:onContactSelected() invoked contact: " + contact + " numOfSelected: " + numOfSelected);
        // Clearing the field fires the text watcher, which resets both the local filter and the
        // fragment query.
        searchEditText.setText("");
        updateDoneButton();
    }

    @Override
    public ContactsAdapter getAdapter() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:getContactsAdapter() invoked.");

        // Built only once; later calls return the same adapter. groupContactsSelected must already
        // be set, which holds because onCreate calls this method last.
        if (selectionAdapter == null) {
            int resLayoutId = R.layout.contacts_number_based_multi_selection_list_cell_rebranded;
            final HashSet<ContactEntry> isAvailable = new HashSet<>();
            final HashSet<ContactEntry> isMember = new HashSet<>();
            // Entries already linked to a contact are preselected below
            for (ContactEntry entry: groupContactsSelected) {
                if (entry.getContact() != null) {
                    isMember.add(entry);
                } else {
                    isAvailable.add(entry);
                }
            }

            // Defaults to true, so a missing extra selects groupContactViewFactory.
            boolean isUnsupportedSDK = getIntent().getBooleanExtra("support_disabled_messaging", true);
            OverridableReader<BaseContactViewHolder> viewFactory =
                    isUnsupportedSDK ? groupContactViewFactory : contactViewFactory;
            Bundle args = getIntent().getExtras();
            // Set here, before the adapter creates rows, because the group row factory reads
            // groupId.
            groupId = args.getString("groupID");

            // The two constructor calls differ only in the trailing groupId.
            if (!StringUtils.isEmpty(groupId)) {
            selectionAdapter = new GroupsAndContactsAdapter(new ArrayList<>(selectedInventory),
                                                                isAvailable,
                                                                numberViewFactory,
                                                                viewFactory,
                                                                ContactsAdapter.SortOrder.NUMBER,
                                                                multiSelectionHandler,
                                                                resLayoutId,
                                                                this,
                                                                this,
                                                                groupId);
                initialSelectedCount  =  selectionAdapter.getSelectedContacts().size();
            } else {
                selectionAdapter = new GroupsAndContactsAdapter(new ArrayList<>(selectedInventory),
                                                                    isAvailable,
                                                                    numberViewFactory,
                                                                    viewFactory,
                                                                    ContactsAdapter.SortOrder.NUMBER,
                                                                    multiSelectionHandler,
                                                                    resLayoutId,
                                                                    this,
                                                                    this);
            }

            // Entries linked to a contact become selected after construction, so they count toward
            // the selection.
            for (ContactEntry c: isMember) {
                selectionAdapter.selectContact(c.getContact());
            }
            // Read after members are preselected; -1 when the extra is absent.
            maxNumberOfContacts = getIntent().getIntExtra("extras_max_number_of_contacts", -1);
            selectionAdapter.setMaxSelectionCount(maxNumberOfContacts);
        }

        return selectionAdapter;
    }

    @Override
    public void finish()
    {
        // Every exit path, whether back or done, goes through here and gets the slide-down
        // animation.
        super.finish();

        this.overridePendingTransition(0, R.anim.slide_down_disapear);
    }

    @Override
    public void onLimitReached()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:onCapacityReached() invoked.");

        // The caller may override the plural resource. With a max of 10, both the plural form and
        // the number shown use 10.
        int resId = getIntent().getIntExtra("capacity_reached_toast_plural_res_id", R.plurals.messaging_contacts_capacity_reached);
        String text = getResources().getQuantityString(resId, maxNumberOfContacts, maxNumberOfContacts);
        ToastHelper.makeToastWithLayout(ContactsSearchActivity.this,
                                        R.layout.contacts_selected_capacity_reached_layout_toast, R.drawable.ic_alert,
                                        text, Toast.LENGTH_LONG);
    }

    @Override
    public void onGroupDeselected(ContactEntry contactEntry, int numOfSelected) {
        // Handled the same way as a contact change: the search is cleared and the count and button
        // are refreshed.
        searchEditText.setText("");
        updateDoneButton();
    }

    @Override
    public void onGroupSelected(ContactEntry contactEntry, int numOfSelected) {
        searchEditText.setText("");
        updateDoneButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Views are bound before the adapter is built, because selection callbacks and
        // updateDoneButton use them.
        setContentView(R.layout.activity_search_contacts);

        numberOfSelectedText = findViewById(R.id.contacts_search_number_of_selected);

        ImageView backButton = findViewById(R.id.contacts_search_back_button);
        backButton.setOnClickListener(this::onBackClicked);

        doneButton = findViewById(R.id.contacts_search_done_button);
        int doneResId = R.drawable.btn_save;
        if (getIntent().getSerializableExtra("done_button_label") != null) {
            // The "done_button_label" extra holds a drawable resource id that replaces the default
            // save image.
            doneResId = (int) getIntent().getSerializableExtra("done_button_label");
        }
        doneButton.setImageResource(doneResId);

        doneButton.setOnClickListener(this::onDoneClicked);

        searchEditText =  findViewById(R.id.contacts_search_edit_text);
        searchEditText.addTextChangedListener(new TextWatcher()
         {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after)
             {

             }

             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count)
             {
                 String query = s.toString();
                 filterContacts(query);
                 ((ContactsSearchFragment) (activityProvider.load()).getSupportFragmentManager().findFragmentByTag(CONTACT_SEARCH_FRAGMENT_FRAG_TAG))
                    .updateQuery(query, false);
             }

             @Override
             public void afterTextChanged(Editable s)
             {

             }
         });

        // Intent extras are read and the fragment added only on a fresh start. On restore the
        // selection handler comes back from saved state and the group contacts are reread from the intent.
        if(savedInstanceState == null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:onCreate() savedInstanceState == null");

            multiSelectionHandler =
                    (ContactSelection) getIntent().getSerializableExtra("extra_contacts_multi_selection_handler");
            groupContactsSelected = (HashSet<ContactEntry>) getIntent().getSerializableExtra("extras_group_contacts_selected");

            // A missing extra leaves i null, and Collections.addAll then throws
            // NullPointerException.
            ContactEntry [] i = (ContactEntry[]) getIntent().getSerializableExtra("extras_group_inventory_selected");

            Collections.addAll(selectedInventory, i);
            addSearchFragment();
        } else {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:onCreate() savedInstanceState != null");
            multiSelectionHandler =
                    (ContactSelection) savedInstanceState.getSerializable("contact_multi_selection_handler");
            groupContactsSelected = (HashSet<ContactEntry>) getIntent().getSerializableExtra("extras_group_contacts_selected");
        }

        // Building the adapter last ensures the extras and views are ready, and lets the snapshot
        // below include the preselected members.
        GroupsAndContactsAdapter adapter = (GroupsAndContactsAdapter) getAdapter();;
        originalSelectedContacts = adapter.getSelectedContacts();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the count and button
        // state are current.
        updateDoneButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:onSaveInstanceState() invoked.");
        super.onSaveInstanceState(outState);

        // Saves the adapter's current selection under the key that the restore branch of onCreate
        // reads.
        outState.putSerializable("contact_multi_selection_handler",
                                                    selectionAdapter.getSelection());
    }

    @Override
    public void onDeselected(Contact removed,int numOfSelected) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:onContactDeselected() invoked contact:" + removed + " numOfSelected: " + numOfSelected);
        // The same reset as onSelected, so removing a contact also clears the search and updates
        // Done.
        searchEditText.setText("");
        updateDoneButton();
    }

}
