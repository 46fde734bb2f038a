package com.solvidor.timetocall.ui.contacts;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.vocalocity.Administration.R;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.contacts.syncContacts.CompanyDirectorySyncAdapter;
import com.solvidor.contacts.syncContacts.UploadContactsSyncAdapter;
import com.solvidor.timetocall.ui.GeneralDialogFragment;

import contacts2.Contact;
import contacts2.ContactData;
import contacts.fragments.ContactsListFragment;
import contacts.fragments.ContactsSearchFragment;
import app.databinding2.SearchBarBase;
import app.util.StringUtils;
import app.logging.LoggerProvider;
import app.events.AppSingleton;
import app.chat.OverridableLoader;
import app.chat.OverridableReader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import static app.logging.Logger2.LogCategory.ACTIVITIES;

/**
 * Lets the user pick device contacts to upload, then runs the company directory sync. The sync
 * button starts the upload, a successful upload starts the directory sync, and only a successful
 * directory sync finishes the activity.
 */
public class SyncContactsActivity extends AppCompatActivity implements
        ContactsSearchFragment.ContactsSearchCallbacks, ContactsMultipleSelectionAdapter.SelectionListener,
        GeneralDialogFragment.DialogClickListener {

    private EditText searchEditText;

    private ImageButton deleteButton;

    private TextView selectAllButton;

    private ProgressDialog progressDialog;

    private Menu menu;

    private ContactsMultipleSelectionAdapter contactsAdapter;

    private volatile CompanyDirectorySyncAdapter syncAdapter;

    private UploadContactsSyncAdapter contactsUploader;

    private boolean selectAllState;

    /**
     * Each instance gets its own random ids, so bus notifications from other uploads or syncs are
     * told apart and ignored.
     */
    private final String uploadUuid;

    private final String syncUuid;

    /**
     * Hands the watcher this activity so it can reach the support fragment manager.
     */
    private final OverridableLoader<FragmentActivity> activityProvider;

    public SyncContactsActivity() {
        super();

        this.selectAllState = false;
        this.uploadUuid = UUID.randomUUID().toString();
        this.syncUuid = UUID.randomUUID().toString();
        this.activityProvider = new OverridableLoader<FragmentActivity>() {
            @Override
            public FragmentActivity load() {
                return SyncContactsActivity.this;
            }
        };
    }


    private TextWatcher buildSearchTextWatcher() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:buildSearchQueryTextChangedListener() invoked.");
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Needed for TextWatcher
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query turns select-all back on and hides the delete button. Any text
                // disables select-all and shows the delete button.
                String query = s.toString();

                boolean isQueryEmpty = StringUtils.isEmpty(query);

                //If query is empty, enable select all
                setSelectAllEnabled(isQueryEmpty);

                getDeleteButton().setVisibility(isQueryEmpty ? View.INVISIBLE : View.VISIBLE);

                // This tag must match the one used in createContactSearchFragment.
                ContactsSearchFragment contactsFrag =
                        (ContactsSearchFragment) ((FragmentActivity) getActivityProvider().load()).getSupportFragmentManager().
                                findFragmentByTag("contact_search_frag_tag");

                contactsFrag.updateQuery(query, true);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //Needed for TextWatcher
            }
        };
    }

    private View.OnClickListener buildDeleteClickListener() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:buildDeleteClickListener() invoked.");
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                        "SyncContactsActivity:onClick() on delete invoked.");
                // Clearing the text fires the watcher with an empty query, which re-enables
                // select-all and hides this button.
                getSearchEditText().setText("");
            }
        };
    }

    private View.OnClickListener buildSelectAllClickListener() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:buildSelectAllClickListener() invoked.");
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                        "SyncContactsActivity:onClick() select all button invoked.");

                //Negate the state of the button
                setSelectAllState(!isSelectAllState());

                if (isSelectAllState()) {
                    getContactsAdapterOf().selectAll();
                } else {
                    getContactsAdapterOf().deselectAll();
                }

                // Redraw every row after a bulk change, then bring the button text and the sync
                // count in line with the new selection.
                getContactsAdapterOf().notifyDataSetChanged();
                refreshSelectAllButton();
                setSyncButtonCount(getContactsAdapterOf().getTotalSelectionCount());

            }
        };

    }

    /**
     * selection is null on a fresh start and the restored selection after recreation.
     */
    private void createContactAdapter(ContactSelection selection) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:createContactAdapter() invoked.");
        OverridableReader<BaseContactViewHolder> holderFactory = new OverridableReader<BaseContactViewHolder>() {
            @Override
            public BaseContactViewHolder readView(View view) {
                return new ContactCellViewHolder(view);
            }
        };

        contactsAdapter = new ContactsMultipleSelectionAdapter(holderFactory,
                R.layout.contacts_name_based_multi_selection_list_cell,
                ContactsAdapter.SortOrder.NAME, selection, this);
    }

    private void createContactSearchFragment() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "ContactsSearchActivity:createContactSearchFragment() invoked.");
        ContactsSearchFragment listFragment =
                ContactsSearchFragment.newInstance(
                        EnumSet.of(ContactsListFragment.DisplayedContacts.DEVICE),
                        ContactsAdapter.SortOrder.NUMBER
                );
        // The reload is requested before the fragment is added, so it loads once it is attached.
        listFragment.requestReload();
        this.
                getSupportFragmentManager().beginTransaction().add(
                R.id.sync_contacts_frag_container,
                listFragment, "contact_search_frag_tag").commit();
    }

    /**
     * The keys come from a HashSet, so their order in the list is not defined.
     */
    private List<String> getLookupKeysOfSelectedContacts() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:getLookupKeysOfSelectedContacts() invoked.");
        HashSet<Contact> selectedContacts = getContactsAdapterOf().getSelectedContacts();

        List<String> lookupKeys = new ArrayList<>(selectedContacts.size());
        for (Contact contact : selectedContacts) {
            LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                    "SyncContactsActivity:onSyncClicked() added: " + contact);
            lookupKeys.add(contact.getLookupKey());
        }

        return lookupKeys;
    }

    /**
     * The progress dialog stays up until the upload fails or the directory sync reports back.
     */
    private void onSyncClicked() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:onSyncClicked() invoked.");

        showProgressBar(true);

        // With select-all on, the uploader takes every native contact and the selected keys are
        // skipped.
        contactsUploader.setUploadAllNativeContacts(selectAllState);

        if (!selectAllState) {
            List<String> lookupKeys = getLookupKeysOfSelectedContacts();
            contactsUploader.addNativeLookupKeysToUpload(lookupKeys);
        }

        SyncContactsManager.getInstance().syncOneSyncAdapter(contactsUploader);
    }

    @Subscribe
    public void onSyncComplete(final CompanyDirectorySyncAdapter.CompanyDirectorySyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:onSyncComplete() invoked. " +
                        "Notification: " + notification);
        onSyncCompleteBase(notification);

    }

    protected void onSyncCompleteBase(final CompanyDirectorySyncAdapter.CompanyDirectorySyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:onSyncCompleteBase() " +
                        "Notification: " + notification);
        // Bus events may arrive off the main thread, so all UI work is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                        "SyncContactsActivity:run() onSyncCompleteBase. " +
                                "Notification: " + notification);
                // Notifications from any other directory sync adapter are dropped here.
                if (!getSyncUuid().equals(notification.getSyncAdapterUuid())) {
                    LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                            "SyncContactsActivity:run() onSyncCompleteBase. " +
                                    "Notification not belonging to activity. Exiting.");
                    return;
                }

                // Notifications not raised by a sync are ignored, and the progress dialog stays
                // visible.
                if (!notification.isSync()) {
                    LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                            "SyncContactsActivity:run() onSyncCompleteBase. " +
                                    "Notitifcation not originated from sync. Exiting.");
                    return;
                }

                showProgressBar(false);

                if (notification.isSuccess()) {
                    // On failure the dialog's OK goes to onPositiveClicked, which also finishes
                    // the activity.
                    finish();
                } else {
                    GeneralDialogFragment dialog = GeneralDialogFragment.newInstance(
                            getString(R.string.sync_contacts_failed_dialog_title),
                            getString(R.string.sync_contacts_failed_dialog_body),
                            getString(android.R.string.ok),
                            null, null);

                    getSupportFragmentManager().beginTransaction()
                            .add(dialog, "sync_failed_dialog").commitAllowingStateLoss();
                }
            }
        });
    }

    @Subscribe
    public void onUploadComplete(final UploadContactsSyncAdapter.UploadContactsSyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:onUploadComplete() invoked. " +
                        "Notification: " + notification);
        onUploadCompleteBase(notification);
    }

    protected void onUploadCompleteBase(final UploadContactsSyncAdapter.UploadContactsSyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:onUploadCompleteBase() " +
                        "Notification: " + notification);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                        "SyncContactsActivity:run() onUploadCompleteBase");
                // The upload notification carries its id in getUdid, which is matched against this
                // instance's upload id.
                if (!getUploadUuid().equals(notification.getUdid())) {
                    LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                            "SyncContactsActivity:run() onUploadCompleteBase. " +
                                    "Notification not belonging to activity. Exiting.");
                    return;
                }

                if (notification.getSuccess()) {
                    // A successful upload chains into the directory sync and leaves the progress
                    // dialog showing.
                    SyncContactsManager.getInstance().syncOneSyncAdapter(getSyncAdapter());
                } else {
                    showProgressBar(false);

                    GeneralDialogFragment dialog = GeneralDialogFragment.newInstance(
                            getString(R.string.sync_contacts_failed_dialog_title),
                            getString(R.string.sync_contacts_failed_dialog_body),
                            getString(android.R.string.ok),
                            null, null);

                    getSupportFragmentManager().beginTransaction()
                            .add(dialog, "upload_failed_dialog").commitAllowingStateLoss();
                }
            }
        });

    }

    private void updateSelectAllButtonText() {
        if (selectAllState) {
            selectAllButton.setText(getString(R.string.sync_contacts_deselect_all));
        } else {
            selectAllButton.setText(getString(R.string.sync_contacts_select_all));
        }
    }

    /**
     * Any existing dialog is dismissed first, so at most one is shown. Passing false only
     * dismisses.
     */
    private void showProgressBar(boolean show) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:showProgressBar() show: " + show);
        if (this.progressDialog != null) {
            progressDialog.dismiss();
        }

        if (show) {
            this.progressDialog = ProgressDialog.show(this, "",
                    getString(R.string.sync_contacts_sync_message));
        }
    }

    /**
     * Needs menu to be set, so it must not run before onCreateOptionsMenu. A count of zero
     * disables the button. Any other count goes into the title, for example 3 selected contacts.
     */
    private void updateSyncButton(int numberSelected) {
        MenuItem syncButton = menu.findItem(R.id.sync_button);

        if (numberSelected == 0) {
            syncButton.setTitle(R.string.sync_contacts_add);
            syncButton.setEnabled(false);
        } else {

            String buttonTxt = String.format(getString(R.string.sync_contacts_add_number_of_contacts),
                    numberSelected);
            syncButton.setTitle(buttonTxt);
            syncButton.setEnabled(true);
        }
    }

    /**
     * Besides toggling the button, the colour shows the state, because the text alone does not.
     */
    private void setSelectAllButtonEnabled(boolean enabled) {
        selectAllButton.setEnabled(enabled);

        int colorId = enabled ?
                R.color.sync_contacts_enable_select_all_button :
                R.color.sync_contacts_disable_select_all_button;

        selectAllButton.setTextColor(ContextCompat.getColor(getBaseContext(), colorId));
    }

    @Override
    public void onLimitReached() {
        //Do nothing
    }

    @Override
    public void onContactSelected(Contact contact, ContactData data) {
        //Do nothing
    }

    /**
     * selectionCount is the adapter's running total, not the change.
     */
    @Override
    public void onSelected(Contact contact, int selectionCount) {
        updateSyncButton(selectionCount);
    }

    @Override
    public void onDeselected(Contact contact, int selectionCount) {
        updateSyncButton(selectionCount);
    }

    /**
     * The search fragment gets its list adapter through this callback. The adapter is built in
     * onCreate.
     */
    @Override
    public ContactsAdapter getAdapter() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:getContactsAdapter() invoked.");
        return contactsAdapter;
    }

    /**
     * Every positive click, from any dialog this activity shows, closes the activity.
     */
    @Override
    public void onPositiveClicked(String dialogId, String message, Bundle extras) {
        finish();
    }

    @Override
    public void onNegativeClicked(String dialogId, String message, Bundle extras) {
        //No-op
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null on a fresh start, so the adapter begins with nothing selected.
        ContactSelection selection = null;
        SearchBarBase activityBinding = DataBindingUtil
                .setContentView(this, R.layout.activity_sync_contacts);

        searchEditText = activityBinding.searchEditText;

        searchEditText.addTextChangedListener(buildSearchTextWatcher());

        deleteButton = activityBinding.deleteButton;

        deleteButton.setOnClickListener(buildDeleteClickListener());

        selectAllButton = activityBinding.selectAllButton;

        selectAllButton.setOnClickListener(buildSelectAllClickListener());


        //If this is a recreated activity, reuse fragment
        if (savedInstanceState == null) {
            createContactSearchFragment();
        } else {
            selection = (ContactSelection) savedInstanceState
                    .getSerializable("contact_multi_selection_handler");

            // These keys must match the ones written in onSaveInstanceState.
            selectAllState = savedInstanceState.getBoolean("contacts_select_all_state", false);

            updateSelectAllButtonText();
        }

        createContactAdapter(selection);

        // Registers on the bus for the completion events. The matching unregister is in onDestroy.
        AppSingleton.getInstance().getBus().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:onCreateOptionsMenu() invoked.");
        this.menu = menu;

        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sync_contacts_menu, menu);

        // After recreation the menu title picks up the restored selection count.
        int selectionsCount = contactsAdapter.getTotalSelectionCount();

        updateSyncButton(selectionsCount);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSingleton.getInstance().getBus().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES,
                "SyncContactsActivity:onOptionsItemSelected() invoked.");
        int itemId = item.getItemId();
        if (itemId != R.id.sync_button) {
            return super.onOptionsItemSelected(item);
        }

        onSyncClicked();

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the selection and select-all flag across recreation, under the keys onCreate reads
        // back.
        outState.putSerializable("contact_multi_selection_handler",
                contactsAdapter.getSelection());
        outState.putBoolean("contacts_select_all_state", this.selectAllState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after super.onStart so the fragment committed in onCreate has been attached and can
        // be found by its tag.
        ContactsListFragment listFragment = (ContactsSearchFragment)
                getSupportFragmentManager()
                        .findFragmentByTag("contact_search_frag_tag");

        // Both adapters are rebuilt on every start with the same ids, so notifications still match
        // this instance.
        this.syncAdapter = new CompanyDirectorySyncAdapter(this,
                listFragment.getReader(), this.syncUuid);

        this.contactsUploader = new UploadContactsSyncAdapter(this.uploadUuid, SyncContactsActivity.this);
    }

    protected ContactsMultipleSelectionAdapter getContactsAdapterOf() {
        return contactsAdapter;
    }

    CompanyDirectorySyncAdapter getSyncAdapter() {
        return syncAdapter;
    }

    ImageButton getDeleteButton() {
        return deleteButton;
    }

    OverridableLoader getActivityProvider() {
        return activityProvider;
    }

    boolean isSelectAllState() {
        return selectAllState;
    }

    void setSelectAllState(boolean selectAllState) {
        this.selectAllState = selectAllState;
    }

    String getUploadUuid() {
        return uploadUuid;
    }

    EditText getSearchEditText() {
        return searchEditText;
    }

    String getSyncUuid() {
        return syncUuid;
    }

    void refreshSelectAllButton() {
        this.updateSelectAllButtonText();
    }

    /**
     * setSyncButtonCount and setSelectAllEnabled only forward to updateSyncButton and
     * setSelectAllButtonEnabled.
     */
    void setSyncButtonCount(int totalSelectionCount) {
        this.updateSyncButton(totalSelectionCount);
    }

    void setSelectAllEnabled(boolean isQueryEmpty) {
        this.setSelectAllButtonEnabled(isQueryEmpty);
    }
}
