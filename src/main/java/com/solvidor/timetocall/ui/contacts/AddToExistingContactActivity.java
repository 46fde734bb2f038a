package com.solvidor.timetocall.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvidor.timetocall.contacts.editor.ContactEditorActivity;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import contacts.fragments.ContactsListFragment;
import contacts2.Contact;

import java.util.EnumSet;

/**
 * Has no screen of its own. It opens contact picking, then the contact editor with the phone
 * number, and then either finishes or passes the editor's result back.
 */
public class AddToExistingContactActivity extends Activity {
    private static final String PHONE_NUMBER = "PHONE_NUMBER";
    private static final String SHOULD_RETURN_RESULT = "SHOULD_RETURN_RESULT";
    private static final int CHOOSE_CONTACT_REQUEST_CODE = 1;
    private static final int ADD_TO_EXISTING_CONTACT_REQUEST_CODE = 2;

    private String phoneNumber;
    private boolean shouldReturnResult;

    private void extractDataFromIntent(){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,  "AddToExistingContactActivity:extractDataFromIntent() invoked.");
        Intent data = getIntent();
        phoneNumber = data.getStringExtra(PHONE_NUMBER);
        // Defaults to false, so start(), which never sets this extra, follows the path that
        // returns no result.
        shouldReturnResult = data.getBooleanExtra(SHOULD_RETURN_RESULT, false);
    }

    /**
     * Starts the flow of adding a phone number to an existing contact.
     *
     * @param activity The activity to use to start the activity.
     * @param phoneNumber The phone number to add to the chosen contact.
     */
    public static void start(Activity activity, String phoneNumber){
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,  "AddToExistingContactActivity:start() phone num: " + phoneNumber + ", activity: " + activity);
        Intent data = new Intent(activity, AddToExistingContactActivity.class);
        data.putExtra(PHONE_NUMBER, phoneNumber);
        activity.startActivity(data);
    }

    /**
     * Starts this activity for a result.
     *
     * @param activity The activity to use when starting the new activity.
     * @param phoneNumber The phone number to add to the chosen contact.
     */
    public static void startForResult(Activity activity, String phoneNumber, int requestCode) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,  "AddToExistingContactActivity:startForResult() invoked. Phone num: " + phoneNumber + ", req code: " + requestCode + ", activity: " + activity);

      Intent data = new Intent(activity, AddToExistingContactActivity.class);
        data.putExtra(PHONE_NUMBER, phoneNumber);
        // Marks that the editor's result must be relayed to the caller.
        data.putExtra(SHOULD_RETURN_RESULT, true);
        activity.startActivityForResult(data, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,  "AddToExistingContactActivity:onActivityResult() invoked." +
                " req code: " + requestCode +
                ", res code: " + resultCode +
                ", data: " + data);

        // Without data there is nothing to handle, so just finish.
        if (data == null) {
            finish();
            return;
        }

        // Any other request code is ignored and the activity stays open.
        switch (requestCode) {
            case CHOOSE_CONTACT_REQUEST_CODE:
                Contact contact = (Contact) data.getSerializableExtra(ChooseContactActivity.EXTRA_CONTACT);
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NewDialer:onActivityResult() chosen contact is: " + contact);

                if (contact != null) {
                    if (shouldReturnResult) {
                      // Does not finish here. It waits for the editor's result, which is handled
                      // in the case below.
                      ContactEditorActivity.startForResultAtEditMode(this, phoneNumber, contact, ADD_TO_EXISTING_CONTACT_REQUEST_CODE);
                    } else {
                      ContactEditorActivity.startAtEditMode(this, phoneNumber, contact);
                      // Finishes right away, since no result goes back to the caller.
                      finish();
                    }
                }
                break;
            case ADD_TO_EXISTING_CONTACT_REQUEST_CODE:
                // If we got here, then it means that we already sent the user forward.
                // This means that all we need to do here is pass this intent's contents with
                // the new resultCode to the caller.
                setResult(resultCode, data);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,  "AddToExistingContactActivity:onCreate() invoked.");

        extractDataFromIntent();

        // Only cloud contacts are offered, and true asks for phone numbers to be grouped.
        ChooseContactActivity.startForResult(this, CHOOSE_CONTACT_REQUEST_CODE, EnumSet.of(ContactsListFragment.DisplayedContacts.CLOUD), true);
    }
}
