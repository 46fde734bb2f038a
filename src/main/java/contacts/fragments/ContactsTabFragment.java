/*
 * Shows the contact list for a tab and handles taps and long-press menus on its rows. onCreate
 * builds the fragment's own name-sorted adapter and two action helpers from the host activity, and
 * onCreateView installs the adapter. TabLoader fetches a cursor for the display bit mask with no
 * search text, and bindCursor swaps it into the adapter. A long click builds a menu whose item ids
 * each carry the contact in a bundle. onOptionSelected routes the chosen id to chat, call,
 * meeting, import or delete, re-reading the contact by hash before chatting, calling or starting a
 * meeting.
 */
package contacts.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.content.AsyncTaskLoader;

import app.contacts.actions.BaseContactActions;
import app.contacts.actions.DefaultContactActions;

import com.vocalocity.Administration.R;
import com.solvidor.contacts.Reader;
import com.solvidor.timetocall.ui.contacts.BaseContactViewHolder;
import com.solvidor.timetocall.ui.contacts.BasicContactViewHolder;
import com.solvidor.timetocall.ui.contacts.ContactDetailsActivity;
import com.solvidor.timetocall.ui.contacts.ContactsAdapter;
import com.solvidor.timetocall.ui.contacts.DeleteContactTransparentActivity;
import com.solvidor.timetocall.ui.contacts.ImportContactTransparentActivity;

import analytics.StartCallReporter;
import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;
import app.features.FeaturesProvider;
import app.loader.BusListeningAsyncTaskLoader;
import app.loader.BusObserver;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import menu.ActionItem;
import menu.ContactLongClickListener;
import app.observers.ContactsObserver;
import app.chat.OverridableLoader;
import app.chat.OverridableReader;

import java.util.ArrayList;
import java.util.EnumSet;

public class ContactsTabFragment extends ContactsListFragment implements ContactLongClickListener.OptionSelectedListener {

    /**
     * selectActions chooses between the two: company directory contacts use companyContactActions,
     * and every other type uses defaultContactActions.
     */
    private BaseContactActions defaultContactActions;
    private DefaultContactActions companyContactActions;

    /**
     * Returns this fragment; the menu and click handlers use it to get the Context for starting
     * activities.
     */
    private OverridableLoader<Fragment> fragmentProvider = new OverridableLoader<Fragment>() {
        @Override
        public Fragment load() {
            return ContactsTabFragment.this;
        }
    };

    /**
     * Both action providers cast the Context to AppCompatActivity, so onCreate throws
     * ClassCastException unless the host is one.
     */
    private OverridableReader<BaseContactActions> defaultActionsProvider = new OverridableReader<BaseContactActions>() {
        @Override
        public BaseContactActions readWithContext(Context context) {
            return new BaseContactActions((AppCompatActivity) context);
        }
    };

    private OverridableReader<DefaultContactActions> companyActionsProvider = new OverridableReader<DefaultContactActions>() {
        @Override
        public DefaultContactActions readWithContext(Context context) {
            return new DefaultContactActions((AppCompatActivity) context);
        }
    };

    /**
     * Checked on every long click, so the meeting item follows the current feature state.
     */
    private FeaturesProvider featureFlags = new FeaturesProvider();
    private ContactsAdapter adapter;

    /**
     * Only the display set is stored, so the inherited contactBase stays null; TabLoader does not
     * use it. The set must OR to 6 or 7, or TabLoader throws.
     */
    public static ContactsTabFragment newInstance(EnumSet<ContactsListFragment.DisplayedContacts> displayedContacts) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsTabFragment:newInstance() invoked with displayedContacts: " + displayedContacts);
        ContactsTabFragment fragment = new ContactsTabFragment();

        Bundle arguments = new Bundle();

        arguments.putSerializable("DISPLAYED_CONTACTS_KEY", displayedContacts);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    protected void bindCursor(Cursor result) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsTabFragment:setCursor() invoked.");
        adapter.swapCursor(result);
        adapter.notifyDataSetChanged();
    }

    /**
     * The item ids 0 to 4 must match the cases in onOptionSelected. Chat is always offered, and a
     * chat-only (social) contact gets nothing else. Any other contact type throws. Meeting appears only
     * when that feature is enabled.
     */
    @Override
    public View.OnLongClickListener getLongClickListener(Contact selectedContact) {
        ArrayList<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(new ActionItem(R.drawable.ic_icn_chat, R.string.contacts_long_click_message, 0));
        if (!selectedContact.isSocial()) {
            actionItems.add(new ActionItem(R.drawable.icn_phone_black, R.string.contacts_long_click_call, 1));
            switch (selectedContact.getContactType()) {
                case COMPANY_DIRECTORY_CONTACT:
                    if (featureFlags.getFeatures().isMeetingEnabled()) {
                        actionItems.add(new ActionItem(R.drawable.icn_meeting_call, R.string.contacts_long_click_meeting, 4));
                    }
                    break;
                case BUSINESS_CONTACT:
                    actionItems.add(new ActionItem(R.drawable.ic_icn_delete_dark, R.string.contacts_long_click_delete, 3));
                    break;
                case NATIVE_CONTACT:
                    actionItems.add(new ActionItem(R.drawable.ic_sync_contact, R.string.contacts_long_click_sync_contact, 2));
                    break;
                default:
                    throw new RuntimeException("NewContactsAdapater:setUpLongClickListener(): No such contact!");
            }
        }
        // every option gets the long-clicked contact as its argument
        SparseArray<Bundle> optionArgs = new SparseArray<>();
        for (ActionItem actionItem : actionItems) {
            Bundle args = new Bundle();
            args.putSerializable("contact_obj_key", selectedContact);
            // Keyed by item id, so onOptionSelected gets the bundle of the chosen option. For
            // example, a native contact yields the keys 0, 1 and 2.
            optionArgs.put(actionItem.id, args);
        }
        // This fragment is passed as the OptionSelectedListener, so the chosen id and its bundle
        // come back to onOptionSelected.
        return new ContactLongClickListener(actionItems, optionArgs, this);
    }

    /**
     * Re-reads the contact by hash so the message goes to the reader's current record. The action
     * set, however, is chosen from the type of the contact passed in. The second argument to
     * message is null.
     */
    private void startChat(Contact contact) {
        final Contact selectedContact = reader.getContactByContactHash(contact.getContactHash());
        BaseContactActions actions = selectActions(contact);

        actions.message(selectedContact, null);
    }

    private BaseContactActions selectActions(Contact contact) {
        if (contact.getContactType() == ContactType.COMPANY_DIRECTORY_CONTACT) {
            return companyContactActions;
        }
        return defaultContactActions;
    }

    @Override
    public void onOptionSelected(int itemId, Bundle args) {
        // Every bundle built in getLongClickListener holds the contact under this key.
        Contact selectedContact = (Contact) args.getSerializable("contact_obj_key");

        switch (itemId) {
            case 0:
                startChat(selectedContact);
                break;
            case 1:
                handleContactAction(selectedContact, false);
                break;
            case 2:
                // Import needs only the contact's lookup key, while delete gets the whole contact.
                ImportContactTransparentActivity.start(fragmentProvider.load().getContext(), selectedContact.getLookupKey());
                break;
            case 3:
                DeleteContactTransparentActivity.start(fragmentProvider.load().getContext(), selectedContact);
                break;
            case 4:
                handleContactAction(selectedContact, true);
                break;

            default:
                // Any id outside 0 to 4 throws.
                throw new RuntimeException("ContactsTabFragment:onCellLongClicked() Case not handled!");
        }
    }

    /**
     * Resolves the current record by hash and picks the action set from that record's type. A
     * meeting passes "Contact" as its label. A call also reports a start-call event with the
     * contact-tab source, which a meeting does not.
     */
    private void handleContactAction(Contact contact, boolean isMeeting) {
        final Contact selectedContact = reader.getContactByContactHash(contact.getContactHash());
        BaseContactActions actions = selectActions(selectedContact);
        if (isMeeting) {
            actions.meeting(selectedContact, "Contact");
        } else {
            actions.call(selectedContact, null);
            StartCallReporter.reportStartCall(StartCallReporter.StartCallSource.CONTACT_TAB);
        }
    }

    @Override
    public void onContactItemClick(View clickedView, String contactHash, ContactData data) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsTabFragment:onContactClickListener() invoked with contactHash: " + contactHash);
        final Contact selectedContact = reader.getContactByContactHash(contactHash);
        ContactDetailsActivity.startWithContactAndSource(fragmentProvider.load().getContext(), selectedContact, "Contact Details");
    }

    @Override
    protected AsyncTaskLoader<Cursor> createLoader(Bundle args) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsTabFragment:getLoader() invoked.");
        return new TabLoader(getContext(), new ContactsObserver(), reader, getDisplayedContactsValue());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsTabFragment:onCreate() invoked.");
        super.onCreate(savedInstanceState);
        // The factory wraps a cell view in a BasicContactViewHolder. The adapter gets it together
        // with the cell layout and the NAME sort order.
        OverridableReader<BaseContactViewHolder> holderFactory = new OverridableReader<BaseContactViewHolder>() {
            @Override
            public BaseContactViewHolder readView(View root) {
                return new BasicContactViewHolder(root);
            }
        };

        // The adapter is made in onCreate, so the same instance is reinstalled each time
        // onCreateView rebuilds the view.
        adapter = new ContactsAdapter(holderFactory,
                R.layout.contacts_name_based_fragment_list_cell,
                ContactsAdapter.SortOrder.NAME);
        adapter.setListener(this);
        defaultContactActions = defaultActionsProvider.readWithContext(getActivity());
        companyContactActions = companyActionsProvider.readWithContext(getActivity());

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsTabFragment:onCreateView() invoked.");
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // super must run first because it creates contactsRecyclerView and emptyView.
        contactsRecyclerView.setAdapter(adapter);
        emptyView.setText(getString(R.string.contacts_tab_fragment_no_contacts_placeholder));
        return rootView;
    }


    @Override
    protected int getLoaderId() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsFragment:getLoaderId() ");
        // 2505 differs from the 2506 used by ContactsSearchFragment.
        return 2505;
    }

    /**
     * Fetches, off the main thread, the cursor for the display bit mask with no search text.
     */
    private static class TabLoader extends BusListeningAsyncTaskLoader<Cursor> {
        private Reader reader;
        private int displayedContactsType;

        TabLoader(@NonNull Context context, @NonNull BusObserver observer, Reader reader, int displayedContactsType) {
            super(context, observer);

            this.displayedContactsType = displayedContactsType;
            this.reader = reader;
        }


        private Cursor queryAllContacts() {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactBusObservingAsyncTaskLoader:getContactsCursor() invoked with displayedContacts = " + displayedContactsType);

            Cursor cursor;

            // Only 6 (company plus cloud) and 7 (all) are accepted. Anything else, including 5 for
            // device plus cloud, throws IllegalStateException.
            switch (displayedContactsType) {

                case DisplayedContacts.BUSINESS_CONTACTS:
                    cursor = reader.getCompanyAndCloudContactsFavoritesFirst();
                    break;

                case DisplayedContacts.ALL_CONTACTS:
                    cursor = reader.getAllContactsFavoritesFirst();
                    break;

                default:
                    throw new IllegalStateException("the value " + displayedContactsType + " is irrelevant to this fragment");
            }

            // A non-null cursor is positioned on its first row before delivery; a null cursor is
            // returned as is.
            if (cursor != null) {
                cursor.moveToFirst();
            }

            return cursor;
        }


        @Override
        public Cursor loadInBackground() {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactBusObservingAsyncTaskLoader:loadInBackground() Loading...");
            return queryAllContacts();
        }
    }
}
