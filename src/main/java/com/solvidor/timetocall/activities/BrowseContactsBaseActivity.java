/*
 * Provides the shared screen logic for picking message recipients from recent conversations and
 * contacts, shown as removable tags above a searchable list. onCreate loads conversation headers
 * into the browse lists, lets the subclass bind its views, builds one
 * ConversationsOrContactsAdapter, attaches a ContactsSearchFragment and rebuilds tags for any
 * restored selection. Accepted selection changes from the adapter, from tag cancel buttons and
 * from reloads go through updateSelection, which edits selectedNames and the tag FlowLayout. Tags
 * beyond visibleTagCount collapse into a single "+ N" overflow tag backed by hiddenTags. Typing
 * filters the list, while the show-all button hands the selection to ContactsSearchActivity and
 * reloads whatever it returns.
 */
package com.solvidor.timetocall.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.commands.ConversationsHeadersCommand;
import com.solvidor.timetocall.messaging.ContactsSearchActivity;
import com.solvidor.timetocall.messaging.groups.FlowLayout;
import com.solvidor.timetocall.ui.ToastHelper;
import com.solvidor.timetocall.ui.contacts.BaseContactViewHolder;
import com.solvidor.timetocall.ui.contacts.ContactForwardViewHolder;
import com.solvidor.timetocall.ui.contacts.ContactSelection;
import com.solvidor.timetocall.ui.contacts.ContactsAdapter;
import com.solvidor.timetocall.ui.contacts.ContactsMultipleSelectionAdapter;
import com.solvidor.timetocall.ui.contacts.ConversationsOrContactsAdapter;
import com.solvidor.timetocall.ui.contacts.GroupViewHolder;

import account.AccountManager;
import contacts2.Contact;
import contacts2.ContactData;
import app.contacts.actions.ContactEntry;
import contacts.fragments.ContactsListFragment;
import contacts.fragments.ContactsSearchFragment;
import app.chat.OverridableLoader;
import app.chat.OverridableReader;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import messages.ConversationInfo;
import app.messaging.ConversationDestination;
import app.messaging.MessagingUtils;
import app.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply the layout, view binding, visible tag limit and group messaging switch; the
 * implemented interfaces are how the search fragment and the adapter call back into this activity.
 */
public abstract class BrowseContactsBaseActivity extends AppCompatActivity implements
        ContactsSearchFragment.ContactsSearchCallbacks,
        ContactsMultipleSelectionAdapter.SelectionListener,
        ConversationsOrContactsAdapter.ConversationSelectionListener {



    /**
     * Not assigned in this class; whatever a subclass holds when onCreate runs is handed to the
     * search fragment and later to ContactsSearchActivity.
     */
    protected EnumSet<ContactsListFragment.DisplayedContacts> displayedContactsSet;

    /**
     * Individually picked contacts, not group conversations. Saved under "selected_contacts" and
     * used to seed the selection handler when the adapter or the search activity is set up.
     */
    protected HashSet<Contact> selectedContacts = new HashSet<>();
    /**
     * Display values of every selected entry, contacts and groups alike. Its size drives the
     * overflow decision, the limit check in onSelected and the placeholder.
     */
    protected ArrayList<String> selectedNames = new ArrayList<>();
    /**
     * Only group conversations land here; typed searches filter this list, and it is sent to the
     * search activity as the group inventory.
     */
    protected List<ContactEntry> allConversations = new ArrayList<>();
    /**
     * Default list data: group conversations plus on-net, non-company one-to-one contacts. It is
     * handed to the adapter when first built and restored by the text watcher when the search box
     * empties, so loadConversationContacts runs before getAdapter.
     */
    protected List<ContactEntry> browseConversations = new ArrayList<>();
    /**
     * Filled alongside the browse lists, mapping each ContactEntry built during loading to its
     * ConversationDestination.
     */
    protected HashMap<ContactEntry, ConversationDestination> conversationByData = new HashMap<>();
    /**
     * With -1 no limit is ever hit here, because onSelected tests selectedNames.size() for
     * equality and a size is never -1. The value is copied into the selection handler and adapter
     * when getAdapter first builds them, so subclasses set it before onCreate reaches that call.
     */
    protected int maxContacts = -1; // default.
    /**
     * Number of tags shown before the rest collapse into the overflow tag; set from
     * getMaxTagsVisible in onCreate.
     */
    protected int visibleTagCount = -1; // default.
    protected ConversationsOrContactsAdapter contactsAdapter;
    /**
     * Selected entries whose tags are off screen, in the order they were hidden; removeTag
     * promotes index 0 first when a visible tag goes away.
     */
    private ArrayList<ContactEntry> hiddenTags = new ArrayList<>();
    /**
     * Each addOverflowTag inflates a new view and replaces this reference; several methods detect
     * it by checking whether it is tagLayout's last child.
     */
    private View overflowTag;
    protected boolean messagingSupported = true;
    /**
     * One-shot flag set by updateSelection so the fragment's next empty-state report hides the
     * search container; onSearchVisibilityChanged resets it.
     */
    protected boolean suppressSearchToggle = false;
    /**
     * Formatted with maxContacts for the limit toast and forwarded to ContactsSearchActivity;
     * subclasses may replace it.
     */
    @PluralsRes
    protected int capacityReachedPluralResId = R.plurals.messaging_contacts_capacity_reached;

    /**
     * initViews must assign every view field below, since this class dereferences each of them.
     */
    protected FrameLayout listContainer;
    protected View searchContainer;
   protected EditText searchEditText;
    protected LinearLayout searchBox;
    protected TextView placeholderText;
    protected FlowLayout tagLayout;
    protected View backButton;
    protected View showAllButton;

    private final OverridableLoader<FragmentActivity> fragmentActivityProvider = new OverridableLoader<FragmentActivity>() {
        @Override
        public FragmentActivity load() {
            return BrowseContactsBaseActivity.this;
        }
    };

    /**
     * Latest capacity toast, kept so a repeated limit hit can cancel it before building a new one.
     */
    private android.widget.Toast capacityToast = null;


    @Override
    public void onContactSelected(Contact contact, ContactData contactData) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return carrying a contact set replaces the selection. The group extra
        // may be absent, which loadSelectedContacts treats as no groups.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("result_extra_contacts")) {
            // loadSelectedContacts removes every tag view, so entries still recorded as hidden are
            // dropped too; otherwise a rebuilt overflow count would include them.
            hiddenTags.clear();
            loadSelectedContacts((HashSet<Contact>) data.getExtras().getSerializable("result_extra_contacts"),
                    (HashSet<ContactEntry>) data.getExtras().getSerializable("result_extra_group_contacts"));

            // Relayout is requested on a later pass, after the tags added during the reload are
            // attached.
            tagLayout.post(new Runnable() {
                @Override
                public void run() {
                  requestTagLayoutAfterLoad();

                }
            });
        }
    }

    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The fragment must already be attached under this tag, either created in onCreate or
            // restored by the FragmentManager, before any text change arrives.
            String query = charSequence.toString();
            // This tag must match the one used when the fragment is added in
            // createContactSearchFragment.
            ContactsSearchFragment searchFragment = (ContactsSearchFragment)fragmentActivityProvider.load().getSupportFragmentManager().findFragmentByTag("browse_conversations_ot_contacs_frag_tag");;
            if (query.length() > 0) {
                // filterContacts searches only allConversations, so typed text narrows the list to
                // matching group conversations; one-to-one entries are not candidates.
                filterContacts(query);
                searchFragment.updateQuery(query, false);
            } else {
                // Clearing the box, including the clear done by updateSelection, restores the full
                // browse list.
                contactsAdapter.changeDataSet(browseConversations, false);
                // The same query string is sent here, in onResume and in
                // createContactSearchFragment whenever there is no typed text; keep all three
                // identical.
                searchFragment.updateQuery("BROWSE CONTACTS EMPTY CURSOR QUERY $ % ^ & * ", false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and initViews because it only fills the conversation lists;
        // isGroupMessagingEnabled is consulted here, so it must not rely on views.
        loadConversationContacts();
        setContentView(getLayoutId());
        visibleTagCount = getMaxTagsVisible();

        // Must bind every view field before the listeners, adapter and tag rebuilding that follow.
        initViews();

        backButton.setOnClickListener(v -> onBackClicked(v));
        showAllButton.setOnClickListener(v -> onShowAllClicked(v));
        HashSet<ContactEntry> conversationsIds = new HashSet<>();
        // On restore the FragmentManager re-attaches the previously added search fragment under
        // its tag, so adding another here would produce a second one.
        if (savedInstanceState == null) { // if we do not have a state to restore, create the fragment
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "BrowseContactsBaseActivity:onCreate() savedInstanceState == null");
            createContactSearchFragment();
        } else {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "BrowseContactsBaseActivity:onCreate() savedInstanceState != null");
            // The restored set replaces the field, so loadSelectedContacts later receives the
            // field itself and skips its merge step.
            selectedContacts = (HashSet<Contact>) savedInstanceState.getSerializable("selected_contacts");
            conversationsIds = (HashSet<ContactEntry>)savedInstanceState.getSerializable("selected_group_contacts");
        }

        // Called for its side effect: loadSelectedContacts below needs contactsAdapter to exist.
        getAdapter();
        loadSelectedContacts(selectedContacts, conversationsIds);

        searchEditText.setOnTouchListener((v, e) -> onSearchTouched(v ,e));
        searchEditText.addTextChangedListener(searchTextWatcher);

        // Shown last because each updateSelection during the reload above hides the search
        // container.
        showSearchContainer();
    }

    @Override
    public void onResume() {
        super.onResume();
        ContactsSearchFragment searchFragment = (ContactsSearchFragment) fragmentActivityProvider.load().getSupportFragmentManager().findFragmentByTag("browse_conversations_ot_contacs_frag_tag");;
        // The observed value reaches onSearchVisibilityChanged, which treats true as an empty
        // result; the observer and the query reset run on every resume.
        searchFragment.observeEmptyState(this, e -> onSearchVisibilityChanged(e));
        searchFragment.updateQuery("BROWSE CONTACTS EMPTY CURSOR QUERY $ % ^ & * ", false);
    }

    private void onSearchVisibilityChanged(Boolean visible) {
        Boolean isEmpty = visible;
        // Cases: an empty result without the flag changes nothing; any result with the flag hides
        // the container once and clears the flag; a non-empty result without the flag shows the
        // container.
        if (isEmpty || suppressSearchToggle) {
            if (suppressSearchToggle) {
                hideSearchContainer();
            }
            suppressSearchToggle  = false;
        } else {
            showSearchContainer();
        }
    }


    /**
     * Checked per group row while conversations load in onCreate, before setContentView and
     * initViews.
     */
    protected abstract boolean isGroupMessagingEnabled();

    protected abstract int getMaxTagsVisible();

    @LayoutRes
    protected abstract int getLayoutId();


    protected abstract void initViews();


    /**
     * Only stored here; it is forwarded to ContactsSearchActivity as "support_disabled_messaging"
     * when show-all is pressed.
     */
    protected void setMessagingSupported(boolean messagingSupported) {
        this.messagingSupported = messagingSupported;
    }


    /**
     * Called when a new selection pushes selectedNames past visibleTagCount: the new tag goes
     * first, the shown tags follow, and the last of them is hidden. Example with visibleTagCount
     * 3, layout A, B, C, +1 (D hidden), selecting E: the overflow is removed, A, B, C are taken
     * off, C joins hiddenTags, and the layout becomes E, A, B, +2.
     */
    private void moveTagsToOverflow(ContactEntry selectableData) {
        ArrayList<View> currentShownTags = new ArrayList<>();
        // Dropping the old overflow first makes the first visibleTagCount children all real tags.
        if (tagLayout.getChildAt(tagLayout.getChildCount() - 1).equals(overflowTag)) {
            tagLayout.removeView(overflowTag);
        }
        // Views are collected before any removal because removing while indexing would shift
        // positions.
        for (int i = 0; i < visibleTagCount; i++) {
            currentShownTags.add(tagLayout.getChildAt(i));
        }
        for (View tagToMove: currentShownTags) {
            tagLayout.removeView(tagToMove);
        }
        // The last collected view is the one moved to hiddenTags; its entry is read back from the
        // root-view tag set in addTag.
        ContactEntry conversationToHideData = (ContactEntry)currentShownTags.remove(currentShownTags.size() - 1).getTag();
        hiddenTags.add(conversationToHideData);


        addTag(selectableData);
        // Fresh tag views are inflated from the stored entries rather than re-adding the removed
        // views.
        for (View tagToShow: currentShownTags) {
            addTag((ContactEntry) tagToShow.getTag());
        }
        // add the overflow tag to the end of tagLayout
        addOverflowTag();

    }

    /**
     * Create contacts search fragment.
     */
    private void createContactSearchFragment() {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "BrowseContactsBaseActivity:createContactSearchFragment() invoked.");

        // Built with number sort order and the subclass's displayedContactsSet, then added under
        // the tag that the text watcher and onResume look up.
        ContactsSearchFragment searchFragment = ContactsSearchFragment.newInstanceWithBackground(
                displayedContactsSet,
                ContactsAdapter.SortOrder.NUMBER,
                R.drawable.contacts_container_frag_border,
                false
        );

        getSupportFragmentManager().beginTransaction()
                .add(R.id.contacts_search_container_frag_recycler, searchFragment, "browse_conversations_ot_contacs_frag_tag")
                .commit();

        searchFragment.updateQuery("BROWSE CONTACTS EMPTY CURSOR QUERY $ % ^ & * ", false);
    }





    @Override
    public ContactsAdapter getAdapter() {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "BrowseContactsBaseActivity:getContactsAdapter() invoked.");
        // Built once and reused; later changes to selectedContacts or maxContacts do not rebuild
        // it, so selection is kept in step through selectContact, deselectAll and the
        // group-contact calls.
        if (contactsAdapter == null) {
            ContactSelection selectionHandler = new ContactSelection.Builder()
                    .addContacts(new ArrayList<Contact>(selectedContacts))
                    .setLimit(maxContacts)
                    .build();

            // The activity itself is passed in as listener, and the two view holder factories
            // declared at the bottom build the group and contact rows.
            contactsAdapter = new ConversationsOrContactsAdapter(
                    browseConversations,
                    new HashSet<>(),
                    this,
                    groupViewHolderFactory,
                    forwardViewHolderFactory,
                    ContactsAdapter.SortOrder.NUMBER,
                    selectionHandler,
                    R.layout.contacts_search_container_number_based_multi_selection_list_cell,
                    this
            );

            contactsAdapter.setMaxSelectionCount(maxContacts);
        }

        return contactsAdapter;
    }

    protected void updateSelection(ContactEntry selectableData, boolean selected, int numOfCurSelectedContacts) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "BrowseContactsBaseActivity:onContactSelectionAction() invoked. select = " + selected);
        updateTagFlowLayout(selectableData, selected, numOfCurSelectedContacts);
        // Set before clearing the text so the fragment's next empty-state report hides the
        // container rather than showing it.
        suppressSearchToggle = true;
        // Clearing fires the text watcher's empty branch, restoring browseConversations and
        // resetting the fragment query.
        searchEditText.setText("");
        hideSearchContainer();
        hideKeyboard(searchContainer);
        // Reads selectedNames after updateTagFlowLayout changed it, so the placeholder reflects
        // the new count.
        updatePlaceholderVisibility(selectedNames.size());
    }

    protected void updateTagFlowLayout(ContactEntry selectableData, boolean select, int numOfCurSelectedContacts) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "CreateForwardActivity:updateTagWithConversationSelectableDataFlowLayout() invoked. select = " + select + " numOfCurSelectedContacts = " + numOfCurSelectedContacts);
        if (select) {
            contactsAdapter.selectGroupContact(selectableData);
            // The contains check keeps the name from doubling for callers such as onSelected and
            // loadSelectedContacts that already appended it.
            if (!selectedNames.contains(selectableData.getValue())) {
                selectedNames.add(selectableData.getValue());
            }
            // Example with visibleTagCount 3: the first three selections are added directly; the
            // fourth gives size 4 > 3 and goes through moveTagsToOverflow.
            if (selectedNames.size() > visibleTagCount) {
                moveTagsToOverflow(selectableData);
            } else {
                addTag(selectableData);
            }
        } else {
            contactsAdapter.removeGroupContact(selectableData);
            selectedNames.remove(selectableData.getValue());
            // Group entries carry a null contact, so for them this removes nothing from the set.
            selectedContacts.remove(selectableData.getContact());
            removeTag(selectableData, selectedNames.size());
        }
    }

    protected void addTag(ContactEntry selectableData) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.GROUP_MESSAGES, "BrowseContactsBaseActivity:addNewTag() invoked: " + selectableData);

        View v = LayoutInflater.from(this).inflate(R.layout.browse_contact_contact_tag, tagLayout, false);
        TextView tag = v.findViewById(R.id.forward_tag);
        ImageView tagCancelBtn = v.findViewById(R.id.messaging_forward_tag_cancel_btn);

        tag.setText(selectableData.getValue());
        // Both the label and the root view carry the entry; removeTag and moveExtraTagsToOverflow
        // match on the root view's tag.
        tag.setTag(selectableData);

        v.setTag(selectableData);


        // The cancel button routes through unSelectContact, so removing a tag by hand follows the
        // same path as deselecting in the list.
        tagCancelBtn.setOnClickListener(e -> onTagCancelClicked(selectableData, e));
        // Appended at the end; callers that may have an overflow tag showing remove it before
        // adding, so it stays last.
        tagLayout.addView(v, tagLayout.getChildCount());

        // Posted so the FlowLayout is asked to relayout on a later message-loop pass, after the
        // add has been processed.
        tagLayout.post(new Runnable() {
            @Override
            public void run() {
                requestTagLayout();
            }
        });
    }

    private void addOverflowTag() {
        // Reuses the tag layout with the cancel button hidden and a distinct background; callers
        // only reach here with at least one hidden entry, so updateOverflowTag sets the count
        // rather than removing the view.
        overflowTag = LayoutInflater.from(this).inflate(R.layout.browse_contact_contact_tag, tagLayout, false);
        ImageView tagCancelBtn = overflowTag.findViewById(R.id.messaging_forward_tag_cancel_btn);
        View tagRow = overflowTag.findViewById(R.id.messaging_contacts_tag);
        tagCancelBtn.setVisibility(View.GONE);
        tagRow.setBackgroundResource(R.drawable.contacts_extend_tag_rounded_corner_background);
        updateOverflowTag(hiddenTags.size());
        tagLayout.addView(overflowTag, tagLayout.getChildCount());

    }


    private void updateOverflowTag(int i) {
        // Example: three hidden entries show "+ 3"; tapping the number expands every hidden tag
        // through clearOverflowTags.
        if (i > 0) {
            TextView overflowNum = overflowTag.findViewById(R.id.forward_tag);
            overflowNum.setText("+ " + i);
            overflowNum.setTextColor(getResources().getColor(R.color.primary_dark, null));
            overflowNum.setOnClickListener(v -> {
                clearOverflowTags(v);
            });
            // The overflow view's tag is a TextView, not a ContactEntry, so it never equals an
            // entry in removeTag.
            overflowTag.setTag(overflowNum);
        } else {
            // With nothing hidden the overflow tag is taken out of the layout, as when removeTag
            // empties hiddenTags.
            tagLayout.removeView(overflowTag);
        }
    }


    public void unSelectContact(ContactEntry conversationSelectableData) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "BrowseContactsBaseActivity:unSelectContact() invoked with conversationSelectableData: " + conversationSelectableData);

        updateSelection(conversationSelectableData, false, selectedNames.size());

    }

    @Override
    public void onSelected(Contact contact, int numOfCurSelectedContacts) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:onContactSelected() invoked contact: " + contact
                + " numOfSelected: " + numOfCurSelectedContacts);
        // Example with maxContacts 5: the sixth tap finds size 5, so the adapter deselects the
        // contact again, refreshes its rows and the capacity toast is built.
        if (selectedNames.size() == maxContacts) {
            contactsAdapter.deselectContact(contact);
            contactsAdapter.notifyDataSetChanged();
            onLimitReached();
        } else {
            // Built with the same arguments as in onDeselected and loadSelectedContacts; removeTag
            // and hiddenTags look entries up with equals, so these constructions need to stay
            // identical.
            final ContactEntry contactEntry = new ContactEntry(" ", contact.getDisplayName(), 0, MessagingUtils.extractExtension(contact) ,contact);
            selectedNames.add(contactEntry.getValue());
            updateSelection(contactEntry, true, numOfCurSelectedContacts);

        }
    }

    @Override
    public void onDeselected(Contact contact, int numOfCurSelectedContacts) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "ContactsSearchActivity:onContactDeselected() invoked contact:" + contact + " numOfSelected: " + numOfCurSelectedContacts);
        ContactEntry contactEntry = new ContactEntry(" ", contact.getDisplayName(), 0, MessagingUtils.extractExtension(contact) ,contact);
        selectedNames.remove(contactEntry.getValue());
        updateSelection(contactEntry, false, numOfCurSelectedContacts);

    }

    @Override
    public void onLimitReached() {
        // Cancelling the previous toast stops repeated limit hits from stacking messages.
        if (capacityToast != null) {
            capacityToast.cancel();
        }
        // maxContacts serves as both the plural quantity and the format argument, so 5 picks the
        // plural form for 5 and fills in "5".
        capacityToast = ToastHelper.makeToastWithLayout(this,
                R.layout.contacts_selected_capacity_reached_layout_toast,
                R.drawable.ic_alert,
                getResources().getQuantityString(capacityReachedPluralResId, maxContacts, maxContacts),
                android.widget.Toast.LENGTH_LONG);
    }




    protected void removeTag(ContactEntry selectedData, int numOfCurSelectedContacts) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "CreateForwardActivity:removeTag() with contact: " + selectedData);
        // A hidden entry has no view, so only the list and the "+ N" count change; reaching zero
        // removes the overflow tag.
        if (hiddenTags.contains(selectedData)) {
            hiddenTags.remove(selectedData);
            updateOverflowTag(hiddenTags.size());
        } else {
            for (int i = 0; i < tagLayout.getChildCount(); i++) {
                View tagChild = tagLayout.getChildAt(i);
                if (tagChild.getTag().equals(selectedData)) {
                    tagLayout.removeView(tagChild);
                    // Refills the freed slot from the front of hiddenTags. Example: A, B, C, +2
                    // with D and E hidden; removing B leaves A, C, then D is appended and the
                    // overflow rebuilt, ending A, C, D, +1.
                    if (!hiddenTags.isEmpty()) {
                        ContactEntry selectedForward = hiddenTags.get(0);
                        // The overflow is removed before the promoted tag is added so it can be
                        // re-added last.
                        tagLayout.removeView(overflowTag);
                        addTag(selectedForward);
                        hiddenTags.remove(selectedForward);
                        if (!hiddenTags.isEmpty()) {
                            addOverflowTag();
                        }
                    }
                    break;
                }
            }
        }
    }

    private boolean isCurrentUserIn(String[] memberNames) {
        // Compares the session's username with each member name by exact, case-sensitive equality.
        String loginName = AccountManager.getInstance().getSession().getUsername();
        for (String user: memberNames) {
            if (loginName.equals(user)) {
                return true;
            }
        }
        return false;
    }

    protected void loadConversationContacts() {
        // Walks the conversation headers cursor once; the lists are appended to and never cleared,
        // so this runs once per activity instance.
        ConversationsHeadersCommand cmd = new ConversationsHeadersCommand.Builder().withMode(3).build();
        com.solvidor.messaging.MessagesApi.MessageDetailsCursor cursor = com.solvidor.messaging.MessagingManager.getInstance().fetchConversationsHeaders(cmd);

        if (cursor.moveToFirst()) {
            do {
                String title = cursor.getMessageSubtitle();
                ConversationInfo cinfo = new ConversationInfo(cursor);
                ConversationDestination dest = new ConversationDestination(cursor, title);

                // Group conversations are listed only when the subclass enables group messaging,
                // the group is found and the logged-in user is a member.
                if (cinfo.getMessageType().isGroupMessage()) {
                    if (isGroupMessagingEnabled()) {
                        GroupData group = com.solvidor.messaging.MessagingManager.getMessagingApi().getGroup(dest.getAddress());
                        if (group != null && isCurrentUserIn(group.getMemberNames())) {
                            // Keyed by the group address, with a blank title when none is set and
                            // the member count in the third field; the contact is null because a
                            // group has no single contact.
                            final ContactEntry d = new ContactEntry(dest.getAddress(), StringUtils.isEmpty(title) ? " " : title, group.getMemberNames().length, " ", null);
                            conversationByData.put(d, dest);
                            allConversations.add(d);
                            browseConversations.add(d);
                        }
                    }
                } else {
                    // One-to-one conversations appear only for on-net, non-company destinations,
                    // and only in browseConversations, so typed searches never match them.
                    if (dest.isOnNet() && !dest.isCompanyContact()) {
                        final ContactEntry d = new ContactEntry(" ", dest.getContact().getDisplayName(), 0, MessagingUtils.extractExtension(dest.getContact()), dest.getContact());
                        conversationByData.put(d, dest);
                        browseConversations.add(d);
                    }
                }



            } while (cursor.moveToNext());
        }
    }

    private void loadSelectedContacts(Collection<Contact> selectedContacts, Collection<ContactEntry> contactEntries) {
        // Removes every tag view, overflow included, and clears adapter selection, so the state
        // below is rebuilt from scratch.
        tagLayout.removeAllViews();

        contactsAdapter.deselectAll();
        // Makes the field equal the incoming set while keeping the same HashSet object. Example:
        // field {A, B}, incoming {B, C}: retainAll leaves {B}, the incoming set drops B to {C},
        // addAll gives {B, C}. The incoming collection is modified along the way.
        if (this.selectedContacts != selectedContacts) {
            this.selectedContacts.retainAll(selectedContacts);
            selectedContacts.removeAll(this.selectedContacts);
            this.selectedContacts.addAll(selectedContacts);
        }

        this.selectedNames.clear();
        int i = 0;
        if (contactEntries == null) { contactEntries = new ArrayList<>(); }

        // Each contact becomes an entry appended to contactEntries, so the caller's collection
        // also gains these entries, and the adapter marks the contact selected.
        for (Contact contact : this.selectedContacts) {
            ContactEntry selectableData = new ContactEntry(" ",
                    contact.getDisplayName(), 0, MessagingUtils.extractExtension(contact) ,contact);
            contactEntries.add(selectableData);
            contactsAdapter.selectContact(contact);
        }

        if (contactEntries != null) {
            // i counts from 1, giving each updateSelection the running number of entries; names
            // are added first, and tags past visibleTagCount go through moveTagsToOverflow.
            for (ContactEntry selectableData: contactEntries) {
                this.selectedNames.add(selectableData.getValue());
                updateSelection(selectableData, true, ++i);
            }
        }
    }

    private void openContactsSearch() {
        Intent searchIntent = new Intent(getApplicationContext(), ContactsSearchActivity.class);
        ContactSelection selectionHandler = new ContactSelection.Builder()
                .addContacts(new ArrayList<Contact>(selectedContacts))
                .setLimit(maxContacts)
                .build();
        // The extras carry the current selection, limit and group inventory; onActivityResult
        // reads the result back from "result_extra_contacts" and "result_extra_group_contacts".
        searchIntent.putExtra("extra_contacts_multi_selection_handler",
                selectionHandler);
        searchIntent.putExtra("extra_contact_base",
                ContactsAdapter.SortOrder.NUMBER);
        searchIntent.putExtra("extra_displayed_contacts_enum_set",
                displayedContactsSet);
        searchIntent.putExtra("extras_group_contacts_selected",
                contactsAdapter.getSelectedItems());
        searchIntent.putExtra("extras_group_inventory_selected",
                (Serializable) allConversations.toArray(new ContactEntry[0]));
        searchIntent.putExtra("extras_max_number_of_contacts",
                maxContacts);
        searchIntent.putExtra("support_disabled_messaging",
                messagingSupported);
        searchIntent.putExtra("capacity_reached_toast_plural_res_id",
                capacityReachedPluralResId);
        // onActivityResult does not check this request code and reacts to any OK result carrying
        // the contacts extra.
        startActivityForResult(searchIntent, 0);
        overridePendingTransition(R.anim.forward_slide_up_apear, R.anim.freeze_activity);
    }


    private void filterContacts(String query) {
        List<ContactEntry> contacts = new ArrayList<>();
        for (ContactEntry contactEntry: allConversations) {
            // Both sides are lower-cased with Locale.ROOT so matching does not depend on the
            // device language.
            if (MessagingUtils.matchesSearch(query.toLowerCase(Locale.ROOT), contactEntry.getValue().toLowerCase(Locale.ROOT))) {
                contacts.add(contactEntry);
            }
        }
        contactsAdapter.changeDataSet(contacts, true);


    }

    protected void hideSearchContainer() {
        searchContainer.setVisibility(View.GONE);
        searchBox.setBackgroundResource(R.drawable.contact_search_closed_text_view_border);
    }
    protected void showSearchContainer() {
        searchContainer.setVisibility(View.VISIBLE);
        searchBox.setBackgroundResource(R.drawable.contacts_search_container_open_text_view_border);
        // With zero items setTagListHeight hides the container again, so showing an empty list
        // ends hidden.
        setTagListHeight(listContainer, contactsAdapter.getItemCount());

    }

    private void updatePlaceholderVisibility(int size) {
        int placeHolderVisability = size > 0 ? View.GONE : View.VISIBLE;
        placeholderText.setVisibility(placeHolderVisability);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_down_disapear);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "BrowseContactsBaseActivity:onSaveInstanceState() invoked.");
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected_contacts", selectedContacts);
        // Keys match the ones onCreate reads when savedInstanceState is present.
        outState.putSerializable("selected_group_contacts", contactsAdapter.getSelectedItems());

    }


    private void setTagListHeight(View view, int oneLineVisibility) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Maps the item count in oneLineVisibility to a fixed height: 1 gives 42dp, 2 gives 82dp,
        // 3 gives 120dp, 4 or more 160dp; at density 2.0, 42dp becomes 84 px after the int cast.
        // Zero hides the search container and keeps the old height.
        switch (oneLineVisibility) {
            case 0:
                hideSearchContainer();
                break;
            case 1:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
                view.setVisibility(View.VISIBLE);
                break;
            case 2:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 82, getResources().getDisplayMetrics());
                view.setVisibility(View.VISIBLE);
                break;
            case 3:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
                view.setVisibility(View.VISIBLE);
                break;
            default:
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
                view.setVisibility(View.VISIBLE);
        }
        view.setLayoutParams(params);
    }

    protected void hideKeyboard(View view) {
        if (view != null) {
            // Closes the soft keyboard for the given view's window; a null view is ignored.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void onTagCancelClicked(ContactEntry selectableData, View e) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "BrowseContactsBaseActivity:onClick() tag btn");
        unSelectContact(selectableData);
    }

    private void requestTagLayout() {
        tagLayout.requestLayout();
    }private  void requestTagLayoutAfterLoad() {
        tagLayout.requestLayout();
      }

    private void onBackClicked(View v) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "BrowseContactsBaseActivity:onClick() back button.");
        finish();
    }

    private void onShowAllClicked(View v) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "BrowseContactsBaseActivity:onClick() show All Contacts Button.");
        openContactsSearch();
    }

    /**
     * Runs for each touch event on the search box; the overflow collapse is skipped once already
     * collapsed.
     */
    private boolean onSearchTouched(View v ,MotionEvent e) {
        moveExtraTagsToOverflow();
        showSearchContainer();
        v.performClick();
        // Returning false leaves the event unconsumed so the EditText still handles focus and
        // cursor placement.
        return false;
    }

    protected void moveExtraTagsToOverflow() {
        // Example with visibleTagCount 3 and tags A to E: 5 minus 3 is 2, so D and E move to
        // hiddenTags and the layout becomes A, B, C, +2.
        int numberHiddenTags = tagLayout.getChildCount() - visibleTagCount;
        // Skipped when the overflow tag is already last, because the child count then includes it
        // and the tags are already collapsed.
        if (numberHiddenTags > 0 && !tagLayout.getChildAt(tagLayout.getChildCount() - 1).equals(overflowTag)) {
            for (int i = 0; i < numberHiddenTags; i++) {
                // Always takes the child at index visibleTagCount, since each removal shifts the
                // next extra into that slot.
                View viewToHide = tagLayout.getChildAt(visibleTagCount);
                hiddenTags.add((ContactEntry)viewToHide.getTag());
                tagLayout.removeView(viewToHide);
            }
            addOverflowTag();
        }
    }




    private void clearOverflowTags(View v) {
        // Every hidden entry gets a real tag again, appended after the visible ones, and
        // hiddenTags is emptied.
        tagLayout.removeView(overflowTag);
        for (ContactEntry selectedData: hiddenTags) {
            addTag(selectedData);
        }
        hiddenTags.clear();
        hideKeyboard(searchContainer);
    }



    @Override
    public void onConversationDeselected(ContactEntry selectableData, int numOfCurSelectedContacts) {
        // Conversation rows from the adapter follow the same path as contact and tag changes.
        updateSelection(selectableData, false, numOfCurSelectedContacts);
    }

    @Override
    public void onConversationSelected(ContactEntry selectableData, int numOfCurSelectedContacts) {
        updateSelection(selectableData, true, numOfCurSelectedContacts);
    }



    /**
     * Field initializers run when the activity is constructed, so both factories exist before
     * onCreate calls getAdapter even though they are declared last.
     */
    private OverridableReader<GroupViewHolder> groupViewHolderFactory = new OverridableReader<GroupViewHolder>() {
        @Override
        public GroupViewHolder readView(View itemView) {
            return new GroupViewHolder(itemView);
        }
    };

    private OverridableReader<BaseContactViewHolder> forwardViewHolderFactory = new OverridableReader<BaseContactViewHolder>() {
        @Override
        public BaseContactViewHolder readView(View itemView) {
            return new ContactForwardViewHolder(itemView, true);
        }
    };


}
