/*
 * Loads a fresh copy of a contact that was just added or edited, doing the lookup on the loader's
 * background thread. For an added contact, it looks the contact up by one of its phone numbers.
 * For an edited contact, it looks it up by the contact hash. It returns null when an added contact
 * has no number.
 */
package com.solvidor.timetocall.contacts.editor;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.solvidor.contacts.Reader;

import app.util.StringUtils;

import java.util.List;

import app.logging.LoggerProvider;
import app.logging.Logger2;
import contacts2.Contact;
import contacts2.ContactData;

public class FetchUpdatedContactLoader extends AsyncTaskLoader<Contact> {

    private boolean isAdd;
    private Contact contact;
    private Reader reader;

    /**
     * The constructor only stores the flag, contact and reader, which loadInBackground reads
     * later.
     */
    FetchUpdatedContactLoader(Context context, boolean isAdd, final Contact contact, final Reader reader) {
        super(context);
        this.isAdd = isAdd;
        this.contact = contact;
        this.reader = reader;
    }

    @Override
    public Contact loadInBackground() {
        Thread.currentThread().setName("FetchUpdatedContact");
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FetchUpdatedContact:doInBackground() invoked. " +
                "isAdd: " + isAdd + "," +
                "contact: " + contact);
        Contact res = null;
        if(isAdd) { // Just added the contact, now need to fetch that
            List<ContactData> contactDataList = contact.getData();
            String phoneNumber = "";
            // The loop keeps overwriting, so the last Number entry wins: with two numbers, the
            // second is used for the lookup.
            for(int i = 0; i < contactDataList.size(); i++) {
                ContactData contactData = contactDataList.get(i);
                if(ContactData.DataType.Number == contactData.getDataType()) {
                    phoneNumber = contactData.getData();
                }
            }
            // With no Number entry the string stays empty, the lookup is skipped, and res stays
            // null.
            if(!StringUtils.isEmpty(phoneNumber)) {
                res = reader.getFirstContactByPhoneNumber(phoneNumber);
            } // Else nothing to do - phone number is empty
        } else {    // Contact was edited
            res = reader.getContactByContactHash(contact.getContactHash());
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "FetchUpdatedContactLoader:loadInBackground() res: " + res);
        return res;
    }

}
