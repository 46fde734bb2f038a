package com.solvidor.timetocall.ui.contacts;

import android.app.Activity;
import android.content.Intent;

import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import contacts.fragments.ContactsListFragment;
import contacts.fragments.ContactsSearchFragment;
import contacts2.Contact;
import contacts2.ContactData;

import java.util.EnumSet;

/**
 * This activity allows the user to search the contacts list and choose a contact from it.
 */
public class ChooseContactActivity extends ContactSearchActivity {
    private static final String CONTACT_TYPE_TO_CHOOSE_FROM_KEY = "CONTACT_TYPE_TO_CHOOSE_FROM_KEY";
    private static final String GROUP_CONTACTS_KEY = "GROUP_CONTACTS_KEY";

    /**
     * Key of the chosen Contact in the result intent. AddToExistingContactActivity reads the
     * contact with this key.
     */
    public static final String EXTRA_CONTACT = "EXTRA_CONTACT";

    /**
     * Starts a new "for result" instance of this activity.
     *
     * @param srcActivity the activity to start this activity with
     * @param requestCode the request code to use when starting the activity
     * @param contactType  The contacts types that the search will be conducted over.
     * @param shouldGroupPhoneNumbers True if phone numbers should be grouped. False if they shouldn't be.
     */
    public static void startForResult(Activity srcActivity, int requestCode, EnumSet<ContactsListFragment.DisplayedContacts> contactType, boolean shouldGroupPhoneNumbers) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,  "ChooseContactActivity:startForResult() invoked.");

        Intent intent = new Intent(srcActivity, ChooseContactActivity.class);
        // EnumSet is Serializable, so it travels as a serializable extra and is cast back in
        // createContactSearchFragment.
        intent.putExtra(CONTACT_TYPE_TO_CHOOSE_FROM_KEY, contactType);
        intent.putExtra(GROUP_CONTACTS_KEY, shouldGroupPhoneNumbers);
        srcActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Replaces the parent's behaviour of opening contact details. Here the contact is returned to
     * the caller with RESULT_OK and this activity closes.
     */
    @Override
    public void onContactSelected(Contact contact, ContactData selectedContactInfo) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,  "ChooseContactActivity:onContactClickListener() invoked.");

        Intent intent = new Intent();
        intent.putExtra(EXTRA_CONTACT, contact);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void createContactSearchFragment() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,  "ChooseContactActivity:createContactSearchFragment() invoked.");

        @SuppressWarnings("unchecked")
        EnumSet<ContactsListFragment.DisplayedContacts> contactTypes = (EnumSet<ContactsListFragment.DisplayedContacts>) getIntent().getSerializableExtra(CONTACT_TYPE_TO_CHOOSE_FROM_KEY);
        // A missing extra reads as false, and then the fragment is added without requestReload.
        Boolean shouldGrouby = getIntent().getBooleanExtra(GROUP_CONTACTS_KEY, false);

        ContactsSearchFragment searchFragment = ContactsSearchFragment.newInstance(contactTypes, ContactsAdapter.SortOrder.NUMBER);

        if (shouldGrouby) {
            searchFragment.requestReload();
        }
        // The tag must match the one the parent's text watcher uses to find the fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, searchFragment, "contact_search_frag_tag").commit();
    }
}
