/*
 * Feeds a RecyclerView from a contacts Cursor: each bind moves the cursor to the row, converts it
 * to a Contact by name or number order, works out whether the row opens a favorites block or a new
 * initial letter, and hands all of it to a holder built by the supplied factory. swapCursor owns
 * the cursor, closing the one it replaces and rebuilding the AlphabetIndexer used for fast
 * scrolling. Subclasses hook in through onBindCell, isContactSelected and setUpClickListener. The
 * click listener must be set before binding, because the long-click wiring dereferences it during
 * every bind.
 */
package com.solvidor.timetocall.ui.contacts;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ContactsUtils;
import app.chat.OverridableReader;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.StringUtils;
import com.solvidor.contacts.ContactsConverter;
import contacts2.Contact;
import contacts2.ContactData;

import java.util.List;
import java.util.Locale;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    public enum SortOrder {
        NAME,
        NUMBER
    }

    /**
     * Package-visible so subclasses read it directly; its position is shared state that the
     * helpers below move, so callers must re-position before reading a row.
     */
    Cursor cursor;

    private OverridableReader<BaseContactViewHolder> holderFactory;

    private int layoutRes;

    private SortOrder sortOrder;

    private ContactClickListener listener;

    private AlphabetIndexer indexer;

    public interface ContactClickListener {

        View.OnLongClickListener getLongClickListener(Contact contact);

        void onContactItemClick(View view, String key, ContactData selectedData);
    }

    public ContactsAdapter(OverridableReader<BaseContactViewHolder> holderFactory, @LayoutRes int layoutRes, SortOrder sortOrder) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsAdapter:ContactsAdapter() invoked.");

        this.holderFactory = holderFactory;
        this.layoutRes = layoutRes;
        this.sortOrder = sortOrder;
    }

    private void notifyItemClick(Contact contact, View view) {
        List<ContactData> dataList = contact.getData();
        ContactData data = null;
        if (dataList != null && !dataList.isEmpty()) {
            data = dataList.get(0);
        }
        // The key is the contact hash and the data is the first entry, or null when the contact
        // has none or its data list is null.
        this.listener.onContactItemClick(view, contact.getContactHash(), data);
    }

    private void setUpLongClickListener(View v, final Contact contact) {
        v.setOnLongClickListener(this.listener.getLongClickListener(contact));
    }

    private String getIndexLetter(String displayName) {
        // Empty names and names starting with a non-letter go under '#', the first section of the
        // indexer alphabet.
        if (!StringUtils.isEmpty(displayName) && Character.isLetter(displayName.charAt(0)))
            return displayName.charAt(0) + "";
        else return "#";
    }

    private String getHeaderText(String firstName, BaseContactViewHolder.HeaderType headerType) {
        switch (headerType) {
            default:
                throw new IllegalStateException("undefined headerType");
            case NONE:
            case FAVORITE:
                return null;
            case CHAR:
                // Locale.US keeps upper-casing independent of the device locale, so 'i' always
                // becomes 'I'.
                return getIndexLetter(firstName).toUpperCase(Locale.US);
        }
    }

    // Returns the contact just before the given position, or null for the first position.
    private Contact getContactAt(int position) {
        Contact contact = null;

        if (position > 0) {
            cursor.moveToPosition(position - 1);
            contact = ContactsConverter.createContactFromCursor(cursor);
        }

        return contact;
    }

    private boolean isSectionStart(Contact current, int position) {
        // This moves the cursor to position - 1; onBindViewHolder has already built the current
        // contact, so the shift does not affect it.
        Contact previous = getContactAt(position);

        // A letter header needs a non-favorite, non-bot row whose predecessor is missing, a
        // favorite or bot, or starts with a different section letter; e.g. 'Bob' after 'Alice'
        // opens B, while 'Beth' after 'Bob' does not.
        return current != null &&
                !current.isFavorite() &&
                !current.isBot() &&
                (previous == null || previous.isFavorite() || previous.isBot() || differsInitial(current, previous));
    }

    private boolean differsInitial(Contact current, Contact previous) {
        String previousName = previous.getDisplayName();
        String currentName = current.getDisplayName();

        ContactsUtils utils = new ContactsUtils();
        return !utils.getSectionLetter(currentName).equalsIgnoreCase(utils.getSectionLetter(previousName));
    }

    public void setListener(ContactClickListener listener) {
        this.listener = listener;
    }

    public void updateIndexer(Cursor c) {
        if (c == null) return;
        // The indexer reads the first_name column and expects the cursor to be sorted by it;
        // getColumnIndex returns -1 if the column is absent.
        this.indexer = new AlphabetIndexer(c, c.getColumnIndex("first_name"), "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    void setUpClickListener(BaseContactViewHolder holder, final Contact contact) {
        holder.getCellRoot().setOnClickListener(view -> notifyItemClick(contact, view));
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public int getPositionForSection(int section) {
        // Before any cursor has been indexed, every section maps to position 0 and getSections
        // returns null.
        return indexer != null ? indexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer != null ? indexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        return indexer != null ? indexer.getSections() : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        BaseContactViewHolder holder = (BaseContactViewHolder) holder1;
        String header = null;

        //noinspection ConstantConditions
        cursor.moveToPosition(position);
        // Read right after moveToPosition, before getHeaderType shifts the cursor to the previous
        // row.
        Contact contact = getCurrentContact();

        BaseContactViewHolder.HeaderType type = getHeaderType(contact, position);
        if (type == BaseContactViewHolder.HeaderType.CHAR)
            header = getHeaderText(contact.getDisplayName(), type);
        holder.bind(contact, isContactSelected(contact), type, header);

        onBindCell(holder, contact);

        setUpLongClickListener(holder.getCellRoot(), contact);
        setUpClickListener(holder, contact);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View cell = inflater.inflate(this.layoutRes, parent, false);
        // The factory picks the concrete holder for the inflated cell; subclasses that cast
        // holders rely on it producing the matching type.
        return holderFactory.readView(cell);
    }

    public void swapCursor(Cursor cursor) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsAdapter:changeDataSet() invoked.");

        // Passing the same cursor skips the close but still rebuilds the indexer and refreshes the
        // list; passing null closes the old cursor and leaves the previous indexer in place, since
        // updateIndexer returns early.
        if (this.cursor != cursor) {
            //Close the old cursor to avoid leaking it
            if (this.cursor != null) {
                this.cursor.close();
            }

            this.cursor = cursor;
        }
        updateIndexer(cursor);
        notifyDataSetChanged();
    }

    Contact getCurrentContact() {
        Contact contact;
        switch (this.sortOrder) {
            default:
                throw new IllegalStateException("undefined contactsBase");
            case NAME:
                contact = ContactsConverter.createContactFromCursor(this.cursor);
                break;
            case NUMBER:
                contact = ContactsConverter.createNumberBasedContactFromCursor(this.cursor);
                break;
        }

        return contact;
    }

    protected BaseContactViewHolder.HeaderType getHeaderType(Contact current, int position) {
        // Checked first: position 0 holding a favorite or bot contact gets the favorites header
        // instead of a letter.
        if (isFavoriteHeader(current, position))
            return BaseContactViewHolder.HeaderType.FAVORITE;
        else if (this.isSectionStart(current, position))
            return BaseContactViewHolder.HeaderType.CHAR;
        else return BaseContactViewHolder.HeaderType.NONE;
    }

    boolean isFavoriteAt(int position) {
        // Leaves the cursor at position, so a caller reading another row must move it again.
        cursor.moveToPosition(position);
        Contact contact = getCurrentContact();
        return contact.isFavorite();
    }

    protected boolean isFavoriteHeader(Contact current, int position) {
        return current != null && position == 0 && (current.isBot() || current.isFavorite());
    }

    boolean isPreviousFavorite(int position) {
        Contact contact;
        if (position > 0) {
            //noinspection ConstantConditions
            cursor.moveToPosition(position - 1);
            // Converts by name order whatever sortOrder is.
            contact = ContactsConverter.createContactFromCursor(cursor);
        }
        else contact = null;
        return contact != null && contact.isFavorite();
    }

    /**
     * Empty hook run after every bind; the multiple-selection subclass dims preselected rows here.
     */
    void onBindCell(BaseContactViewHolder holder, Contact contact) {
    }

    boolean isContactSelected(Contact contact) {
        // Default for adapters without selection: every row binds unselected.
        return false;
    }
}
