/*
 * Base class for fragments that list contacts in a fast-scroll index recycler view. onCreate gets
 * a Reader for the host activity from a provider shared by all instances, and reads the chosen
 * contact kinds and the sort base from the fragment arguments. onCreateView inflates the list
 * layout and styles the index bar and the empty placeholder. Subclasses build their adapter and
 * loader from these fields, using getDisplayedContactsValue to fold the chosen kinds into one bit
 * mask. The superclass hooks receive the recycler view and the placeholder.
 */
package contacts.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.contacts.Reader;
import com.solvidor.timetocall.ui.contacts.ContactsAdapter;

import app.databinding2.ContactsIndexBinding;
import app.factory.ReaderFactory;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.chat.OverridableReader;
import scrolling.ContactsListScrollListener;
import app.ui.RecyclerViewFragment;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.EnumSet;

/**
 * A common super class for Contacts displaying fragments. It provides basic access to Contacts
 * while defining the expected behavior of implementing classes.
 */
public abstract class ContactsListFragment extends RecyclerViewFragment implements ContactsAdapter.ContactClickListener {
    /**
     * Static, so every instance and subclass shares one provider; onCreate uses it to build the
     * reader for the current host activity.
     */
    private static OverridableReader<Reader> readerProvider = new ReaderFactory();

    /**
     * DEVICE, COMPANY and CLOUD each carry one bit, and ALL carries all three, so any set of
     * constants ORs into one int. The int constants name the combinations that loaders switch on:
     * NON_COMPANY_CONTACTS is 1|4 = 5 and BUSINESS_CONTACTS is 2|4 = 6.
     */
    public enum DisplayedContacts {

        DEVICE(1),
        COMPANY(2),
        CLOUD(4),
        ALL(7);

        public static final int DEVICE_CONTACTS = 1,
                COMPANY_CONTACTS = 2,
                CLOUD_CONTACTS = 4,
                ALL_CONTACTS = 7,
                NON_COMPANY_CONTACTS = DEVICE_CONTACTS | CLOUD_CONTACTS,
                BUSINESS_CONTACTS = COMPANY_CONTACTS | CLOUD_CONTACTS;

        private int displayedContactValue;

        DisplayedContacts(int displayedContactValue) {
            this.displayedContactValue = displayedContactValue;
        }

        public int getDisplayedContactValue() {
            return displayedContactValue;
        }
    }

    protected IndexFastScrollRecyclerView contactsRecyclerView;
    protected TextView emptyView;
    protected EnumSet<DisplayedContacts> displayedContacts;
    /**
     * This is null when the arguments have no CONTACT_BASE_KEY, as with
     * ContactsTabFragment.newInstance, because Bundle.get returns null for a missing key.
     */
    protected ContactsAdapter.SortOrder contactBase;
    protected Reader reader;
    protected ContactsIndexBinding binding;

    public Reader getReader() {
        return reader;
    }

    /**
     * ORs the bit of each chosen constant. {DEVICE, CLOUD} gives 1|4 = 5, {COMPANY, ALL} gives 7
     * because ALL already holds every bit, and an empty set gives 0. onCreate must have set
     * displayedContacts first.
     */
    protected int getDisplayedContactsValue() {
        int displayedContactsValue = 0;

        for (DisplayedContacts displayedContact : this.displayedContacts) {
            displayedContactsValue |= displayedContact.getDisplayedContactValue();
        }

        return displayedContactsValue;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsListFragment:onCreate() invoked.");
        super.onCreate(savedInstanceState);
        // This is set in onCreate, before any loader that a subclass builds reads the reader.
        reader = readerProvider.readWithContext(getActivity());

        // getArguments must be non-null, so instances should come from the subclasses' factory
        // methods. The casts rely on those methods storing an EnumSet and a SortOrder under these
        // keys.
        this.displayedContacts = (EnumSet<DisplayedContacts>) getArguments().get("DISPLAYED_CONTACTS_KEY");
        this.contactBase = (ContactsAdapter.SortOrder) getArguments().get("CONTACT_BASE_KEY");
        getArguments().getBoolean("ARGS_WITH_BOTS"); // getBoolean has default value false
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsListFragment:onCreateView() invoked.");
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.contact_list_fragment_layout, container, false);
        contactsRecyclerView = binding.indexRecyclerView;
        contactsRecyclerView.setHasFixedSize(true);
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactsRecyclerView.addOnScrollListener(new ContactsListScrollListener());
        contactsRecyclerView.setPreviewVisibility(false);
        contactsRecyclerView.setIndexBarTextColor(R.color.solvidor_purple);
        contactsRecyclerView.setIndexBarTransparentValue(0.0f);
        contactsRecyclerView.setIndexBarStrokeVisibility(false);
        contactsRecyclerView.setIndexbarMargin(16f);
        emptyView = binding.placeHolder;
        // Only the top drawable is set; passing null leaves the other three sides without a
        // drawable.
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat
                .getDrawable(getActivity(), R.drawable.img_empty_contacts), null, null);
        return binding.getRoot();
    }

    @Override
    protected View getPlaceholderView() {
        return emptyView;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return contactsRecyclerView;
    }
}
