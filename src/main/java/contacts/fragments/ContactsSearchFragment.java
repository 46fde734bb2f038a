/*
 * Shows the contacts that match a typed query and reports selections to the host activity, which
 * must implement ContactsSearchCallbacks. The lifecycle order matters: onAttach captures the
 * callbacks, the inherited onCreate loads the reader and arguments, onCreateView builds the views,
 * and onActivityCreated takes the adapter from the host. Each updateQuery stores the text and
 * restarts the loader. The new SearchLoader copies the current state and runs one reader query,
 * picked by the display bit mask and the sort base. Delivered cursors are bound to the adapter and
 * drive an empty-state LiveData that observers can watch; when the host listens, they also report
 * their row count to it.
 */
package contacts.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.loader.content.AsyncTaskLoader;

import com.vocalocity.Administration.R;
import com.solvidor.contacts.Reader;
import com.solvidor.timetocall.ui.contacts.ContactsAdapter;
import com.solvidor.timetocall.ui.contacts.ContactsDialAdapter;

import contacts2.Contact;
import contacts2.ContactData;
import app.loader.BusListeningAsyncTaskLoader;
import app.loader.BusObserver;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.observers.ContactsObserver;
import app.chat.OverridableLoader;
import app.util.StringUtils;

import java.util.EnumSet;

/**
 * This fragment shows a Contacts list and a place holder when there are
 * no contacts available.
 */
public class ContactsSearchFragment extends ContactsListFragment {
    /**
     * Becomes true when a non-null cursor with zero rows is bound, and false for one with rows. It
     * stays unset until the first non-null cursor arrives.
     */
    private final MutableLiveData<Boolean> emptyLiveData = new MutableLiveData<>();
    private ContactsAdapter adapter;
    private int displayedBackground = 0;
    private ContactsSearchCallbacks callbacks;
    /**
     * Null until updateQuery is first called. It is copied into each SearchLoader when
     * createLoader runs.
     */
    private String query;
    /**
     * Set by requestReload, and read when createLoader builds the next loader.
     */
    private boolean reloadRequested = false;
    /**
     * Returns this fragment; onContactItemClick goes through it to reach the callbacks.
     */
    private OverridableLoader<ContactsSearchFragment> selfProvider = new OverridableLoader<ContactsSearchFragment>() {
        @Override
        public ContactsSearchFragment load() {
            return ContactsSearchFragment.this;
        }
    };

    /**
     * Defines what should be done with the contact search result.
     * Any implementing class should act on the search result.
     */
    public interface ContactsSearchCallbacks {

        /**
         * The returned adapter is installed in onActivityCreated, so the host must have it ready
         * by then.
         */
        ContactsAdapter getAdapter();

        /**
         * A callback that is invoked when a contact is selected
         *
         * @param contact    the contact who has been selected
         * @param clickedNum the contact data that was clicked
         */
        void onContactSelected(Contact contact, ContactData clickedNum);
    }

    /**
     * Both keys must match the ones ContactsListFragment.onCreate reads back.
     */
    private static Bundle buildArguments(EnumSet<DisplayedContacts> displayedContacts, ContactsAdapter.SortOrder contactBase) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsSearchFragment:getBundle() invoked with displayedContacts: " + displayedContacts);

        Bundle arguments = new Bundle();
        arguments.putSerializable("DISPLAYED_CONTACTS_KEY", displayedContacts);
        arguments.putSerializable("CONTACT_BASE_KEY", contactBase);

        return arguments;
    }

    @NonNull
    private static ContactsSearchFragment newFragment(Bundle arguments) {
        ContactsSearchFragment fragment = new ContactsSearchFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    public static ContactsSearchFragment newInstance(EnumSet<DisplayedContacts> displayedContacts, ContactsAdapter.SortOrder contactBase) {
        return newFragment(buildArguments(displayedContacts, contactBase));
    }

    /**
     * A displayedBackground of 0 leaves the list background untouched (see onCreateView). If the
     * indexer flag were absent, onCreateView would default it to true.
     */
    public static ContactsSearchFragment newInstanceWithBackground(EnumSet<DisplayedContacts> displayedContacts, ContactsAdapter.SortOrder contactBase, int displayedBackground, boolean shouldDisplayAlphabeticalIndexer) {
        Bundle arguments = buildArguments(displayedContacts, contactBase);
        arguments.putInt("DISPLAYED_BACKGROUND", displayedBackground);
        arguments.putBoolean("SHOULD_DISPLAY_ALPHABETICAL_INDEXER", shouldDisplayAlphabeticalIndexer);

        return newFragment(arguments);
    }

    /**
     * The flag is read back in createLoader; fragments built by the other factories get false,
     * because getBoolean returns false for a missing key.
     */
    public static ContactsSearchFragment newInstanceWithBots(EnumSet<DisplayedContacts> displayedContacts, ContactsAdapter.SortOrder contactBase, boolean withBots) {
        Bundle arguments = buildArguments(displayedContacts, contactBase);
        arguments.putBoolean("ARGS_WITH_BOTS", withBots);

        return newFragment(arguments);
    }

    @Override
    public void bindCursor(Cursor result) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsSearchFragment:setCursor() invoked.");
        adapter.swapCursor(result);
        adapter.notifyDataSetChanged();
        if (result != null) {
            if (result.getCount() == 0) {
                emptyLiveData.setValue(true);
            } else {
                emptyLiveData.setValue(false);
            }
        }
    }

    @Override
    public boolean isCursorEmpty(Cursor cursor) {
        return adapter.getItemCount() == 0;
    }

    public ContactsSearchCallbacks getCallbacks() {
        return callbacks;
    }

    public void observeEmptyState(LifecycleOwner owner, Observer<Boolean> observer) {
        emptyLiveData.observe(owner, observer);
    }

    /**
     * The query is stored before restartLoader because createLoader captures this.query in the new
     * loader. An empty query with scrollToTop set moves the list back to its first row, and a dial
     * adapter also gets the text as its search number.
     */
    public void updateQuery(String query, boolean scrollToTop) {
        this.query = query;
        if (StringUtils.isEmpty(query) && scrollToTop) {
            contactsRecyclerView.smoothScrollToPosition(0);
        }
        if (adapter instanceof ContactsDialAdapter) {
            ((ContactsDialAdapter) adapter).setSearchNumber(query);
        }
        restartLoader();
    }

    public void requestReload() {
        reloadRequested = true;
    }

    @Override
    public void onContactItemClick(View clickedView, String contactHash, ContactData data) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsTabFragment:onContactClickListener() invoked with contactHash: " + contactHash);
        final Contact selectedContact = reader.getContactByContactHash(contactHash);
        if (selectedContact != null) {
            selfProvider.load().getCallbacks().onContactSelected(selectedContact, data);
        } else {
            LoggerProvider.getLogger().error("ContactsSearchFragment:onContactClickListener couldn't invoke onContactClickListener with null contact");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsSearchFragment:onActivityCreated() invoked.");
        super.onActivityCreated(savedInstanceState);
        // The adapter comes from the host here, after onCreateView has built contactsRecyclerView,
        // so the listener and the recycler view can be wired together.
        adapter = callbacks.getAdapter();
        adapter.setListener(this);
        contactsRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement ContactsSearchCallbacks, attaching fails at once with
        // ClassCastException rather than on first use of the callbacks.
        if (!(context instanceof ContactsSearchCallbacks)) {
            throw new ClassCastException("the contactsSearchContext supposed to be an instance of IContactsSearchFragmentCallBacks");
        }
        callbacks = (ContactsSearchCallbacks) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsSearchFragment:onCreateView() invoked.");
        // super creates emptyView and contactsRecyclerView, so they are only touched after this
        // call.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        emptyView.setText(getString(R.string.contacts_search_fragment_no_contacts_placeholder));
        displayedBackground = getArguments().getInt("DISPLAYED_BACKGROUND");
        // 0 means no background was given, because getInt returns 0 for a missing key.
        if (displayedBackground != 0) {
            contactsRecyclerView.setBackgroundResource(displayedBackground);
        }
        contactsRecyclerView.setIndexBarVisibility(getArguments().getBoolean("SHOULD_DISPLAY_ALPHABETICAL_INDEXER", true));
        return rootView;
    }

    @Override
    public AsyncTaskLoader<Cursor> createLoader(Bundle args) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsSearchFragment:getLoader() invoked.");
        return new SearchLoader(getContext(),
                new ContactsObserver(),
                reader,
                getDisplayedContactsValue(),
                contactBase,
                query,
                callbacks,
                getArguments().getBoolean("ARGS_WITH_BOTS"),
                reloadRequested);
    }

    @Override
    protected int getLoaderId() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsSearchFragment:getLoaderId() ");
        return 2506;
    }

    @Override
    public View.OnLongClickListener getLongClickListener(Contact selectedContact) {
        return null;
    }

    /**
     * A host whose callbacks also implement this interface gets the row count of each cursor the
     * loader delivers.
     */
    public interface SearchResultCountListener {
        void onResultCount(int resultCount);
    }

    /**
     * Runs one reader query, chosen by the display bit mask and the sort base, on the loader's
     * background thread, and returns the resulting cursor. The bus observer is handed to the base
     * class unchanged.
     */
    private static class SearchLoader extends BusListeningAsyncTaskLoader<Cursor> {
        private Reader reader;
        private int displayedContactsType;
        private ContactsAdapter.SortOrder contactBase;
        private String query;
        private ContactsSearchCallbacks callbacks;
        private boolean includeCompanyFlag;
        private boolean includeBotsFlag;


        SearchLoader(@NonNull Context context,
                     @NonNull BusObserver observer,
                     Reader reader, int displayedContactsType,
                     ContactsAdapter.SortOrder contactBase,
                     String query,
                     ContactsSearchCallbacks callbacks,
                     boolean includeCompanyFlag, boolean includeBotsFlag) {
            super(context, observer);

            this.displayedContactsType = displayedContactsType;
            this.reader = reader;
            this.contactBase = contactBase;
            this.query = query;
            this.callbacks = callbacks;
            this.includeCompanyFlag = includeCompanyFlag;
            this.includeBotsFlag = includeBotsFlag;
        }


        /**
         * Maps the combined bits to a query: 1 device, 2 company directory, 4 cloud, 5 device plus
         * cloud, 6 company plus cloud, 7 all. Any other value, such as 3 for device plus company
         * or 0 for an empty set, throws IllegalStateException.
         */
        private Cursor queryByType() {

            Cursor cursor;
            switch (displayedContactsType) {

                case DisplayedContacts.DEVICE_CONTACTS:
                    cursor = queryNative();
                    break;
                case DisplayedContacts.COMPANY_CONTACTS:
                    cursor = queryCompanyDirectory();
                    break;
                case DisplayedContacts.CLOUD_CONTACTS:
                    cursor = queryBusiness();
                    break;
                case DisplayedContacts.NON_COMPANY_CONTACTS:
                    cursor = queryNonCompany();
                    break;
                case DisplayedContacts.BUSINESS_CONTACTS:
                    cursor = queryCompanyAndCloud();
                    break;
                case DisplayedContacts.ALL_CONTACTS:
                    cursor = queryByName();
                    break;
                default:
                    throw new IllegalStateException(String.format("The type %s is irrelevant to this type!", displayedContactsType));
            }

            return cursor;
        }

        private Cursor queryNative() {
            Cursor cursor;

            // Each query helper switches on contactBase. A null base throws NullPointerException
            // at the switch, and a base not listed throws IllegalStateException. NAME matches
            // name, company or job prefixes, while NUMBER also matches phone numbers.
            switch (contactBase) {

                case NAME:
                    cursor = reader.getNativeContactsByNameCompanyOrJobThatStartsWith(query, includeBotsFlag);
                    break;
                case NUMBER:
                    cursor = reader.getNativeContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(query, includeBotsFlag);
                    break;
                default:
                    throw new IllegalStateException(String.format("The base %s is irrelevant to this type!", contactBase));
            }

            return cursor;
        }

        private Cursor queryCompanyDirectory() {
            Cursor cursor;

            // Only the NUMBER base is accepted here, so NAME throws. The same holds for
            // queryNonCompany and queryCompanyAndCloud.
            switch (contactBase) {

                case NUMBER:
                    cursor = reader.getCompanyDirectoryContactsByNameOrNumberBased(query);
                    break;

                default:
                    throw new IllegalStateException(String.format("The base %s is irrelevant to this type!", contactBase));
            }

            return cursor;
        }

        private Cursor queryByName() {
            Cursor cursor;

            switch (contactBase) {

                case NAME:
                    cursor = reader.getContactsByNameCompanyOrJobThatStartWith(query, includeBotsFlag);
                    break;

                case NUMBER:
                    // Of all the helpers, only this branch passes includeCompanyFlag to the
                    // reader.
                    cursor = reader.getContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(query, includeCompanyFlag, includeBotsFlag);
                    break;

                default:
                    throw new IllegalStateException(String.format("The base %s is irrelevant to this type!", contactBase));
            }

            return cursor;
        }

        private Cursor queryBusiness() {
            Cursor cursor;

            switch (contactBase) {

                case NAME:
                    cursor = reader.getBusinessContactsByNameOrCompanyOrJobTitleThatStartsWith(query, includeBotsFlag);
                    break;

                case NUMBER:
                    cursor = reader.getBusinessContactsByNameOrCompanyOrJobTitleOrNumberThatStartsWith(query, includeBotsFlag);
                    break;

                default:
                    throw new IllegalStateException(String.format("The base %s is irrelevant to this type!", contactBase));
            }

            return cursor;
        }

        private Cursor queryNonCompany() {
            Cursor cursor;

            switch (contactBase) {
                case NUMBER:
                    cursor = reader.getNonCompanyContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(query, includeBotsFlag);
                    break;

                default:
                    throw new IllegalStateException(String.format("The base %s is irrelevant to this type!", contactBase));
            }

            return cursor;
        }

        private Cursor queryCompanyAndCloud() {
            Cursor cursor;

            switch (contactBase) {
                case NUMBER:
                    cursor = reader.getCompanyAndCloudContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(query);
                    break;

                default:
                    throw new IllegalStateException(String.format("The base %s is irrelevant to this type!", contactBase));
            }

            return cursor;
        }

        @Override
        public void deliverResult(Cursor data) {
            // After the base delivery, the row count is reported on every delivery, but only when
            // the callbacks implement SearchResultCountListener.
            super.deliverResult(data);
            if (callbacks instanceof ContactsSearchFragment.SearchResultCountListener) {
                ((ContactsSearchFragment.SearchResultCountListener) callbacks).onResultCount(data.getCount());
            }
        }

        @Override
        public Cursor loadInBackground() {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactSearchBusObservingAsyncTaskLoader:loadInBackground() Loading...");
            return queryByType();
        }
    }
}
