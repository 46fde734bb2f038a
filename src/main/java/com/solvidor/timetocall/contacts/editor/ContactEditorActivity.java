/*
 * Lets the user create a new contact or edit an existing one, then saves it in two stages: an
 * upload sync adapter runs first and, on its success, a directory sync adapter. When the caller
 * asked for a result, the stored contact is then reloaded and returned. onCreate reads the intent
 * extras, fills the name boxes and builds one list of inflated entry rows per field type (phone,
 * email, address), each list ending with a blank row. Text watchers add and remove rows and keep
 * the save icon in step with the name boxes. Completion arrives as bus notifications, which are
 * matched to this instance by per-instance UUIDs and then drive either the loader or finish.
 */
package com.solvidor.timetocall.contacts.editor;

import static app.logging.Logger2.LogCategory.ACTIVITIES;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.vocalocity.Administration.R;
import com.solvidor.contacts.Reader;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.contacts.syncContacts.CompanyDirectorySyncAdapter;
import com.solvidor.contacts.syncContacts.UploadContactsSyncAdapter;

import com.squareup.otto.Subscribe;
import app.calllog.RecentCallsManager;
import app.events.AppSingleton;
import app.factory.CompanyDirectorySyncAdapterFactory;
import app.factory.SyncContactsAdapterFactory;
import app.logging.Logger2;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import contacts2.Availability;
import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;
import contacts2.SyncState;
import app.chat.OverridableReader;
import app.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ContactEditorActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Contact> {

    /**
     * Returns a fresh random UUID on each read. initSyncComponents reads it once, and
     * onUploadComplete compares that value with the id in each upload notification to tell this
     * screen's uploads from others.
     */
    private final OverridableReader<String> uploadUuidProvider = new OverridableReader<String>() {
        @Override
        public String read() {
            return UUID.randomUUID().toString();
        }
    };
    /**
     * A second random UUID, kept apart from the upload one. It tags the directory sync adapter so
     * that onSyncComplete can ignore notifications from any other adapter.
     */
    private final OverridableReader<String> syncUuidProvider = new OverridableReader<String>() {
        @Override
        public String read() {
            return UUID.randomUUID().toString();
        }
    };
    /**
     * Factory that builds the directory sync adapter from a context, the contact Reader and
     * syncAdapterUuid. It is used once, in initSyncComponents.
     */
    private final OverridableReader<CompanyDirectorySyncAdapter> syncAdapterProvider = new CompanyDirectorySyncAdapterFactory();

    /**
     * Factory that builds the upload adapter for a context and uploadUuid, used once in
     * initSyncComponents.
     */
    private final OverridableReader<UploadContactsSyncAdapter> uploaderProvider = new SyncContactsAdapterFactory();
    /**
     * Read from the intent in onCreate and true when the extra is absent. It decides whether the
     * contact is queued as an add or an update, which contact the loader is given, and whether 2
     * or 3 is returned.
     */
    private volatile boolean isAddMode;
    /**
     * The progress dialog most recently shown. showProgressBar dismisses it before showing a new
     * one, so at most one is on screen.
     */
    private ProgressDialog progressDialog;
    /**
     * contact is the contact being edited and is set only when the intent carried a Contact.
     * pendingContact is the contact built from input on save in add mode; the loader gets it
     * because no stored contact existed before the save.
     */
    private volatile Contact contact, pendingContact;
    /**
     * The parent LinearLayout for each field type, into which that type's entry rows are inflated
     * and added.
     */
    private Map<FieldType, LinearLayout> containersByType;
    // holds the EditText objects of the first name, last name, company and title entry fields
    private EditText firstNameEditBox, lastNameEditBox;
    private EditText companyEditBox, titleEditBox;
    // true when activity was started with an Activity.startActivityForResult() to return a result,
    // else false
    private boolean returnResult;
    /**
     * Captured in onCreateOptionsMenu. Its first item is the save icon whose drawable
     * updateVIconColor swaps, and it is null until the menu has been created.
     */
    private Menu menu;
    /**
     * Records which drawable the save icon shows, so updateVIconColor swaps it only when validity
     * changes and not on every keystroke.
     */
    private boolean vIconActive;
    // the entry layouts of each field type
    private Map<FieldType, List<LinearLayout>> entryLayoutsByType;
    // layout, view and resource ids of each field type
    private Map<FieldType, EntryConfig> entryConfigsByType;
    // labels available for each field type
    private Map<FieldType, String[]> typeLabelsByType;

    /**
     * Phone number from the intent, passed in edit mode as well as add mode. It is prefilled as an
     * extra phone row and, after a successful upload, passed to markAsNotSpam. The initial empty
     * value is replaced in onCreate by getStringExtra, which returns null when the extra is
     * missing.
     */
    private String numberToAdd = "";
    /**
     * Reader over stored contacts, shared by the directory sync adapter and the loader that
     * reloads the saved contact.
     */
    private volatile Reader contactReader;
    /**
     * Created in initSyncComponents. uploader queues the contact from the form, and syncAdapter is
     * started only after the upload reports success.
     */
    private UploadContactsSyncAdapter uploader;
    private CompanyDirectorySyncAdapter syncAdapter;
    /**
     * Per-instance ids set in initSyncComponents and compared with the ids carried by bus
     * notifications.
     */
    private String uploadUuid;
    private String syncAdapterUuid;

    /**
     * Back from the system button: sets result 5 with no contact when a caller awaits a result,
     * then leaves the rest to the framework's default back handling.
     */
    @Override
    public void onBackPressed() {
        onBackPressedBody(true);
    }

    /**
     * Initializes the EditText objects of the first name, last name, company and title fields
     */
    private void initEditTextBoxes() {
        // The boxes must be looked up before populateEditTextBoxes writes into them. The watchers
        // are added only after the text is set, so prefilling does not call updateVIconColor.
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(ACTIVITIES, "ContactEditorActivity:initEditTextBoxes() invoked.");
        firstNameEditBox = findViewById(R.id.add_contact_first_name_edit_box);
        lastNameEditBox = findViewById(R.id.add_contact_last_name_edit_box);
        companyEditBox = findViewById(R.id.add_contact_company_edit_box);
        titleEditBox = findViewById(R.id.add_contact_title_edit_box);
        populateEditTextBoxes();
        addTextWatcherToVitalFields();
    }


    /**
     * Finds the row at the given index in the type's list, prefills its text box when data is
     * non-empty, and attaches a watcher bound to that row object. The row must already be in
     * entryLayoutsByType, which addItemToContainer ensures. Because the text is set before the
     * watcher is added, prefilled data does not spawn an extra blank row.
     */
    private void initMultipleFieldEntry(FieldType type, int indexOfCurrentLinearLayout, String prePopulatedData) {
        Logger2 logger = LoggerProvider.getLogger();
        LogCategory category = ACTIVITIES;
        logger.logDebugMessage(category, "ContactEditorActivity:initEditTextOfMultipleFields() Type: " + type + ", index:" + indexOfCurrentLinearLayout);
        // get the LinearLayout containing the EditText and pass it to the TextWatcher
        LinearLayout currentLinearLayout = entryLayoutsByType.get(type).get(indexOfCurrentLinearLayout);
        EntryConfig entryConfig = entryConfigsByType.get(type);
        EditText multipleFieldEntryEditText = currentLinearLayout.findViewById(entryConfig.getNumberBoxId());
        if (!StringUtils.isEmpty(prePopulatedData)) {
            multipleFieldEntryEditText.setText(prePopulatedData);
        }
        multipleFieldEntryEditText.addTextChangedListener(new MultipleFieldTextWatcher(type, currentLinearLayout));
    }

    /**
     * Loads the same string arrays the spinners use, so an index from getLabelIndex matches the
     * spinner positions. It must run before initLinearLayouts, because filling in the contact's
     * data calls getLabelIndex.
     */
    private void initTypeLabels() {
        typeLabelsByType = new HashMap<>(3);
        typeLabelsByType.put(FieldType.PHONE, getResources().getStringArray(R.array.phone_types));
        typeLabelsByType.put(FieldType.EMAIL, getResources().getStringArray(R.array.email_types));
        typeLabelsByType.put(FieldType.ADDRESS, getResources().getStringArray(R.array.address_types));
    }

    /**
     * Stores, for each field type, the row layout and the ids of its text box, spinner, label
     * array, spinner item layouts and remove button. Every row helper looks these up, so this must
     * run before initLinearLayouts. All three types share the same spinner item and dropdown
     * layouts.
     */
    private void initEntryConfigs() {
        entryConfigsByType = new HashMap<>(3);
        entryConfigsByType.put(FieldType.PHONE, new EntryConfig(R.layout.add_contact_phone_entry,
                R.id.add_contact_phone_number_edit_box, R.id.add_contact_phone_type_spinner, R.array.phone_types,
                R.layout.activity_add_contact_spinner_item, R.layout.activity_add_contact_spinner_dropdown_item,
                R.id.add_contact_x_button_phone));
        entryConfigsByType.put(FieldType.EMAIL, new EntryConfig(R.layout.add_contact_email_entry, R.id.add_contact_email_edit_box,
                R.id.add_contact_email_type_spinner, R.array.email_types, R.layout.activity_add_contact_spinner_item,
                R.layout.activity_add_contact_spinner_dropdown_item, R.id.add_contact_x_button_email));
        entryConfigsByType.put(FieldType.ADDRESS, new EntryConfig(R.layout.add_contact_address_entry, R.id.add_contact_address_edit_box,
                R.id.add_contact_address_type_spinner, R.array.address_types, R.layout.activity_add_contact_spinner_item,
                R.layout.activity_add_contact_spinner_dropdown_item, R.id.add_contact_x_button_address));
    }


    /**
     * Helper function to initialize the LinearLayouts which hold the multiple entry fields
     */
    private void initLinearLayouts() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(ACTIVITIES, "ContactEditorActivity:initLinearLayouts() invoked.");
        // initialize the LinearLayout objects that hold the views for multiple entry fields
        LinearLayout phoneFieldsContainer = findViewById(R.id.add_contact_phone_items_container);
        LinearLayout emailFieldsContainer = findViewById(R.id.add_contact_email_items_container);
        LinearLayout addressFieldsContainer = findViewById(R.id.add_contact_address_items_container);
        // assign them to their value mapping
        containersByType = new HashMap<>(3);
        containersByType.put(FieldType.PHONE, phoneFieldsContainer);
        containersByType.put(FieldType.EMAIL, emailFieldsContainer);
        containersByType.put(FieldType.ADDRESS, addressFieldsContainer);
        // The row lists are created empty before populateMultipleFields runs, because
        // addItemToContainer appends to them.
        initFieldLayoutLists();
        populateMultipleFields();
    }

    /**
     * Binds a new adapter over the type's label array to the row's spinner. An index of -1 leaves
     * the spinner at its default first position. Any other index comes from getLabelIndex and lies
     * inside the same array.
     */
    private void initSpinner(FieldType type, int indexOfCurrentLinearLayout, int indexOfCurrentSelection) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(ACTIVITIES, "ContactEditorActivity:initSpinner() invoked. type: " + type + ", index of ll: " + indexOfCurrentLinearLayout +
                ", index of selection: " + indexOfCurrentSelection);
        // get the LinearLayout containing the spinner
        LinearLayout currentLl = entryLayoutsByType.get(type).get(indexOfCurrentLinearLayout);
        EntryConfig entryConfig = entryConfigsByType.get(type);
        Spinner spinner = currentLl.findViewById(entryConfig.getTypeSpinnerId());
        ArrayAdapter<CharSequence> typeArrayAdapter = ArrayAdapter.createFromResource(this, entryConfig.getTypeArrayId(), entryConfig.getSpinnerItemLayoutId());
        typeArrayAdapter.setDropDownViewResource(entryConfig.getDropdownItemLayoutId());
        spinner.setAdapter(typeArrayAdapter);
        if (indexOfCurrentSelection > -1) {
            spinner.setSelection(indexOfCurrentSelection);
        }
    }

    /**
     * Creates the Reader and two fresh UUIDs, then builds the upload and directory adapters tagged
     * with those UUIDs. The UUID fields must be set before any notification is handled, because
     * both handlers call equals on them. onCreate runs this after the views are built and before
     * registering on the bus.
     */
    private void initSyncComponents() {
        contactReader = new Reader(this);
        uploadUuid = uploadUuidProvider.read();
        syncAdapterUuid = syncUuidProvider.read();
        uploader = uploaderProvider.readFor(this, uploadUuid);
        syncAdapter = syncAdapterProvider.readWithReader(this, contactReader, syncAdapterUuid);
    }

    /**
     * Helper function to initialize the type-actual fields mappings
     */
    private void initFieldLayoutLists() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(ACTIVITIES, "ContactEditorActivity:initTypeActualFieldsMappings() invoked.");
        entryLayoutsByType = new HashMap<>(3);
        entryLayoutsByType.put(FieldType.PHONE, new ArrayList<LinearLayout>());
        entryLayoutsByType.put(FieldType.EMAIL, new ArrayList<LinearLayout>());
        entryLayoutsByType.put(FieldType.ADDRESS, new ArrayList<LinearLayout>());
    }

    /**
     * Wires the row's remove button to delete that exact row. The button is shown only when the
     * row starts with data, so a newly added blank row shows no remove button.
     */
    private void initXButton(FieldType type, int indexOfCurrentLinearLayout, boolean prePopulatedData) {
        Logger2 logger = LoggerProvider.getLogger();
        LogCategory category = ACTIVITIES;
        logger.logDebugMessage(category, "ContactEditorActivity:initXButton() invoked. Type: " + type + ", currentIndex: " + indexOfCurrentLinearLayout);
        // get the LinearLayout containing the X button
        LinearLayout currentLl = entryLayoutsByType.get(type).get(indexOfCurrentLinearLayout);
        EntryConfig entryConfig = entryConfigsByType.get(type);
        ImageView xButton = currentLl.findViewById(entryConfig.getXButtonId());
        xButton.setOnClickListener(new XButtonClickListener(currentLl, type));
        // set the visibility of the X button
        xButton.setVisibility(prePopulatedData ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Helper function for the onBackPressed() method
     *
     * @param isCalledFromNativeBackButton true if called via the native back button
     */
    private void onBackPressedBody(boolean isCalledFromNativeBackButton) {
        // Both back paths set result 5 with no contact when a caller awaits a result, without
        // finishing at that point. The system back button then defers to the framework, while
        // other callers finish directly.
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(ACTIVITIES, "ContactEditorActivity:onBackPressedBody() invoked. isCalledFromNativeBackButton: " + isCalledFromNativeBackButton);
        // return result if requested
        if (returnResult) {
            // shouldFinish is false because finishing follows just below on either branch.
            setResultAndFinishIfRequested(5, null, false);
        }
        // if called via the native back button then call super.onBackPressed() method (default behavior),
        // otherwise call finish()
        if (isCalledFromNativeBackButton) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * The save flow stops when both names are blank; validation then puts an error on the first
     * name box. Otherwise the contact is built from the form, a progress dialog is shown and the
     * contact is queued. The dialog stays up until a failure notification or the loader result
     * dismisses it.
     */
    private void onSaveAction() {
        Logger2 logger = LoggerProvider.getLogger();
        LogCategory category = ACTIVITIES;
        logger.logDebugMessage(category, "ContactEditorActivity:onSaveAction()  ");
        boolean inputValid = isUserInputValid();
        logger.logDebugMessage(category, "ContactEditorActivity:onSaveAction()  inputValid=" + inputValid);
        if (inputValid) {
            Contact createdContact = createContactFromInput();
            logger.logDebugMessage(category, "ContactEditorActivity:onSaveAction()  newContact=" + createdContact);
            showProgressBar(true);
            uploadContact(createdContact);
        }
    }

    /**
     * Only non-empty values are written, so a missing part of the edited contact leaves its box as
     * the layout defines it. When no contact came with the intent, nothing is written.
     */
    private void populateEditTextBoxes() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:populateEditTextBoxes() invoked. Contact: " + contact);
        if (contact != null) {
            String fName = contact.getFirstName();
            String lName = contact.getLastName();
            String company = contact.getCompany();
            String jobTitle = contact.getJobTitle();
            if (!StringUtils.isEmpty(fName)) {
                firstNameEditBox.setText(fName);
            }
            if (!StringUtils.isEmpty(lName)) {
                lastNameEditBox.setText(lName);
            }
            if (!StringUtils.isEmpty(company)) {
                companyEditBox.setText(company);
            }
            if (!StringUtils.isEmpty(jobTitle)) {
                titleEditBox.setText(jobTitle);
            }
        }
    }

    /**
     * Populates the multiple fields with the contact's data (edit mode only) and with the number to add,
     * then adds a blank item for each type
     */
    private void populateMultipleFields() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:populateMultipleFields() invoked. isAddMode: " + isAddMode +
                ", numberToAdd: " + numberToAdd + ", Contact: " + contact);
        if (!isAddMode) {
            populateMultipleFieldsWithContactData();
        }
        // if any, populate the phone field with the "numberToAdd" argument
        addNumberToAddIfNecessary();
        // Blank rows are added last, so each type ends with an empty row for new input, as the
        // watchers expect.
        addBlankItemForEachCategory();
    }

    /**
     * Adds one row per supported data item, in the contact's own order, and preselects the spinner
     * label through getLabelIndex. Data of any other type is only logged. Because
     * createContactFromInput rebuilds the data from rows alone, such items are absent from the
     * saved contact.
     */
    private void populateMultipleFieldsWithContactData() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:populateMultipleFieldsWithContactDatas() invoked. Contact: " + contact);
        if (contact != null) {
            Collection<ContactData> contactData = contact.getData();
            for (ContactData data : contactData) {
                ContactData.DataType dataType = data.getDataType();
                switch (dataType) {
                    case Number: {
                        FieldType fieldType = FieldType.PHONE;
                        int indexOfDataItemToSelect = getLabelIndex(fieldType, data.getDataLabel());
                        addItemToContainer(fieldType, data.getData(), indexOfDataItemToSelect);
                        break;
                    }
                    case Email: {
                        FieldType fieldType = FieldType.EMAIL;
                        int indexOfDataItemToSelect = getLabelIndex(fieldType, data.getDataLabel());
                        addItemToContainer(fieldType, data.getData(), indexOfDataItemToSelect);
                        break;
                    }
                    case Address: {
                        FieldType fieldType = FieldType.ADDRESS;
                        int indexOfDataItemToSelect = getLabelIndex(fieldType, data.getDataLabel());
                        addItemToContainer(fieldType, data.getData(), indexOfDataItemToSelect);
                        break;
                    }
                    default:
                        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:populateMultipleFieldsWithContactDatas() Unsupported: " + dataType);
                        break;
                }
            }
        }
    }

    /**
     * Removes the row from both its container and its list so the two stay in step, then
     * recomputes which remove buttons show. Removal is by object rather than index, so listeners
     * bound to other rows still point at the right rows after the list shifts.
     */
    private void removeEntryLinearLayout(LinearLayout entryLinearLayout, FieldType typeOfCurrentLinearLayout) {
        Logger2 logger = LoggerProvider.getLogger();
        LogCategory category = ACTIVITIES;
        logger.logDebugMessage(category, "ContactEditorActivity:removeEntryLinearLayout() invoked. Type: " + typeOfCurrentLinearLayout + ", Linear Layout: " + entryLinearLayout);
        LinearLayout container = containersByType.get(typeOfCurrentLinearLayout);
        container.removeView(entryLinearLayout);
        boolean wasRemoved = entryLayoutsByType.get(typeOfCurrentLinearLayout).remove(entryLinearLayout);
        LoggerProvider.getLogger().logDebugMessage(category, "ContactEditorActivity:removeEntryLinearLayout() removed successfully: " + wasRemoved);
        setXButtonsVisibility(typeOfCurrentLinearLayout);
    }

    /**
     * @param resultCode    the result code to return to the calling activity
     * @param contact       the contact object to return to the calling activity
     */
    private void setResultAndFinish(int resultCode, Contact contact) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:setResultAndFinish() Result code: " + resultCode +
                ", Contact to return: " + contact);
        setResultAndFinishIfRequested(resultCode, contact, true);
    }

    /**
     * @param resultCode    the result code to return to the calling activity
     * @param contact       the contact object to return to the calling activity
     * @param shouldFinish  true if this activity should finish after setting the result, else false
     */
    private void setResultAndFinishIfRequested(int resultCode, Contact contact, boolean shouldFinish) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:setResultAndFinish() result code: " + resultCode +
                ", Contact: " + contact + ", should finish: " + shouldFinish);
        if (2 == resultCode || 3 == resultCode) {
            Intent intent = new Intent();
            intent.putExtra("resultContact", contact);
            setResult(resultCode, intent);
        } else {
            setResult(resultCode);
        }
        if (shouldFinish) {
            finish();
        }
    }

    /**
     * Sets result 5 with no contact and finishes. It is reached when an error dialog closes while
     * a caller awaits a result.
     */
    private void finishWithCancel() {
        setResultAndFinish(5, null);
    }

    /**
     * getCallingActivity is non-null only when the activity was started for a result. This
     * separates the startForResult launches from the plain ones.
     */
    private void setReturnResult() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:setReturnResult() invoked.");
        returnResult = getCallingActivity() != null;
    }

    /**
     * Shows the remove button on every row of the type except the last, which stays hidden because
     * it is the trailing row. For example, with 3 rows maxIndex is 2, so rows 0 and 1 show the
     * button and row 2 hides it. With exactly 1 row, that row's button is hidden and the method
     * returns early.
     */
    private void setXButtonsVisibility(FieldType type) {
        Logger2 logger = LoggerProvider.getLogger();
        LogCategory category = ACTIVITIES;
        logger.logDebugMessage(category, "ContactEditorActivity:setXButtonsVisibility() Type: " + type);
        List<LinearLayout> linearLayouts = entryLayoutsByType.get(type);
        EntryConfig entryConfig = entryConfigsByType.get(type);
        int numberOfLinearLayouts = linearLayouts.size();
        int maxIndex = numberOfLinearLayouts - 1;
        if (1 == numberOfLinearLayouts) {
            LinearLayout ll = linearLayouts.get(0);
            View xButton = ll.findViewById(entryConfig.getXButtonId());
            xButton.setVisibility(View.INVISIBLE);
            return;
        }
        // else
        for (int i = 0; i < maxIndex; i++) {
            LinearLayout ll = linearLayouts.get(i);
            View xButton = ll.findViewById(entryConfig.getXButtonId());
            xButton.setVisibility(View.VISIBLE);
        }
        // set non-visible the last (and last only) x button among this type
        View lastXButton = linearLayouts.get(maxIndex).findViewById(entryConfig.getXButtonId());
        lastXButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Helper function to display an error message
     *
     * @param errorMsg the error message to display
     * @param msgTitle the title of the error message
     */
    private void showErrorMsg(final String errorMsg, String msgTitle) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:showErrorMsg() invoked. Msg: " + errorMsg);
        // setup the error AlertDialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(errorMsg);
        builder.setTitle(msgTitle);
        builder.setPositiveButton(R.string.add_contact_ok_text, null);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:onDismiss() error dismissed.");
                if (returnResult) {
                    finishWithCancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * Helper function to show a progress bar
     *
     * @param show {@code true} to show the progress bar, {@code false} to hide it
     */
    private void showProgressBar(boolean show) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:showProgressBar() invoked. show: " + show);
        // dismiss the dialog (if still showing) so that only the latest progress dialog is shown
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (show) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.add_contact_please_wait));
        }
    }

    /**
     * @param context       the Activity starting the ContactEditorActivity
     * @param isAddMode     {@link #isAddMode}
     * @param numberToAdd   {@link #numberToAdd}
     * @param contact       the contact to edit, only passed when not in add mode
     * @param wantResult    true to expect an activity result, else false
     * @param requestCode   the request code used when a result is expected
     */
    private static void startActivityWithMode(Activity context, boolean isAddMode, String numberToAdd, Contact contact,
                                             boolean wantResult, int requestCode) {
        Logger2 logger = LoggerProvider.getLogger();
        LogCategory category = ACTIVITIES;
        logger.logDebugMessage(category, "ContactEditorActivity:start() is add: " + isAddMode + ", number: " + numberToAdd +
                ", contact: " + contact + ", is return result: " + wantResult +
                ",req code: " + requestCode + ", context: " + context);
        Intent intent = new Intent(context, ContactEditorActivity.class);
        intent.putExtra("isAddMode", isAddMode);
        intent.putExtra("numberToAdd", numberToAdd);
        if (!isAddMode) {
            intent.putExtra("contactToEdit", contact);
        }
        if (wantResult) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Plain add launch: no result comes back, and numberToAdd is prefilled as a phone row.
     */
    public static void startAtAddMode(Activity context, String numberToAdd) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:startAtAddMode() number: " + numberToAdd + ", context: " + context);
        startActivityWithMode(context, true, numberToAdd, null, false, 0);
    }

    /**
     * Plain edit launch. numberToEdit travels in the same numberToAdd extra, so it is added as one
     * more phone row after the contact's own numbers.
     */
    public static void startAtEditMode(Activity context, String numberToEdit, Contact contactToEdit) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:startAtEditMode() number: " + numberToEdit + ", contact: " + contactToEdit + ", context: " + context);
        startActivityWithMode(context, false, numberToEdit, contactToEdit, false, 0);
    }

    /**
     * Add launch that expects a result: code 2 with the stored contact once saving completes, or 5
     * on back or on a dismissed error.
     */
    public static void startForResultAtAddMode(Activity context, String numberToAdd, int requestCode) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:startForResultAtAddMode() number: " + numberToAdd + ", reqCode: " + requestCode + ", activity: " + context);
        startActivityWithMode(context, true, numberToAdd, null, true, requestCode);
    }

    /**
     * Edit launch that expects a result: code 3 with the reloaded contact, or 5 on back or on a
     * dismissed error.
     */
    public static void startForResultAtEditMode(Activity context, String numberToEdit, Contact contactToEdit, int requestCode) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:startForResultAtEditMode() Number: " + numberToEdit + ", Contact: " + contactToEdit + ", req code: " + requestCode + "Context: " + context);
        startActivityWithMode(context, false, numberToEdit, contactToEdit, true, requestCode);
    }

    /**
     * Queues the contact for adding (add mode) or updating (edit mode) and starts the upload sync adapter.
     */
    private void uploadContact(Contact contactToUpload) {
        Logger2 logger = LoggerProvider.getLogger();
        LogCategory category = ACTIVITIES;
        logger.logDebugMessage(category, "ContactEditorActivity:uploadContact() invoked. Contact: " + contactToUpload + " isAddMode: " + isAddMode);
        // Only in add mode is the built contact kept in pendingContact, for the loader that later
        // finds its stored copy. In edit mode the loader uses the original contact instead. The
        // outcome of the queued work comes back as an upload notification handled in
        // onUploadComplete.
        if (isAddMode) {
            pendingContact = contactToUpload;
            uploader.addContactToAdd(contactToUpload);
        } else {
            uploader.addContactToUpdate(contactToUpload);
        }
        SyncContactsManager.getInstance().syncOneSyncAdapter(uploader);
    }

    /**
     * Validation that shows its error, used when the user saves.
     */
    private boolean isUserInputValid() {
        return validateInput(true);
    }

    /**
     * Valid when at least one of first and last name is non-blank after trimming; company, title
     * and the rows are not checked. For example, a first name of three spaces with an empty last
     * name is invalid. With showErrors set, the old error is cleared first, so a form that is now
     * valid loses its mark. updateVIconColor passes false to check silently while the user types.
     */
    private boolean validateInput(boolean showErrors) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:isUserInputValid() invoked. ");
        String firstName = firstNameEditBox.getText().toString().trim();
        String lastName = lastNameEditBox.getText().toString().trim();
        boolean isInvalid = StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName);
        if (showErrors) {
            firstNameEditBox.setError(null);
            if (isInvalid) {
                firstNameEditBox.setError(getString(R.string.add_contact_field_is_required));
            }
        }
        return !isInvalid;
    }

    /**
     * Each type gets one empty trailing row with no preselected label and a hidden remove button.
     */
    private void addBlankItemForEachCategory() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:addBlankItemForEachCategory() invoked.");
        addBlankItemForType(FieldType.PHONE);
        addBlankItemForType(FieldType.EMAIL);
        addBlankItemForType(FieldType.ADDRESS);
    }

    private void addBlankItemForType(FieldType type) {
        addItemToContainer(type, "", -1);
    }

    /**
     * Adds a prefilled row with the spinner on its first label. It is used for numberToAdd, which
     * carries no label.
     */
    private void addItemWithData(FieldType type, String data) {
        addItemToContainer(type, data, -1);
    }

    /**
     * Inflates a row without attaching it and appends it to the type's list first, so its index is
     * size minus one. It then wires the row's text box, spinner and remove button by that index,
     * and only afterwards adds the row to the container. For example, with two rows already listed
     * the new row gets index 2. Since its watcher is attached after its text is set, prefilled
     * data does not add a row.
     */
    private void addItemToContainer(FieldType type, String data, int indexOfSelectedEntry) {
        Logger2 logger = LoggerProvider.getLogger();
        LogCategory category = ACTIVITIES;
        logger.logDebugMessage(category, "ContactEditorActivity:addItemToContainer() invoked. Type: " + type + ", data in edit: " + data + ", index of selection: " + indexOfSelectedEntry);
        LinearLayout container = containersByType.get(type);
        EntryConfig entryConfig = entryConfigsByType.get(type);
        List<LinearLayout> items = entryLayoutsByType.get(type);
        // currentLayout does not need to be kept in a field, because it is added to the respective List
        // and its respective container
        LinearLayout currentLayout = (LinearLayout) getLayoutInflater().inflate(entryConfig.getEntryLayoutId(), container, false);
        items.add(currentLayout);
        int indexOfCurrentEntry = items.size() - 1;
        LoggerProvider.getLogger().logDebugMessage(category, "ContactEditorActivity:addItemToContainer() index: " + indexOfCurrentEntry);
        initMultipleFieldEntry(type, indexOfCurrentEntry, data);
        // supply the contact entry label to the spinner to display it
        initSpinner(type, indexOfCurrentEntry, indexOfSelectedEntry);
        // A non-empty data string makes the remove button visible from the start.
        initXButton(type, indexOfCurrentEntry, !StringUtils.isEmpty(data));
        container.addView(currentLayout);
        LoggerProvider.getLogger().logDebugMessage(category, "ContactEditorActivity:addItemToContainer() finished.");
    }

    /**
     * Adds the number to add, if this activity was started with a non empty number to add argument
     */
    private void addNumberToAddIfNecessary() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:addNumberToAddIfNecessary() invoked.");
        // Runs after the contact's data has been added, so this number appears after the contact's
        // own numbers and before the blank phone row.
        if (!StringUtils.isEmpty(numberToAdd)) {
            addItemWithData(FieldType.PHONE, numberToAdd);
        }
    }

    /**
     * Only first and last name drive the save icon, which matches what validateInput checks. One
     * watcher instance serves both boxes.
     */
    private void addTextWatcherToVitalFields() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:addTextWatcherToVitalFields() invoked.");
        TextWatcher vitalFieldWatcher = new VitalFieldTextWatcher();
        firstNameEditBox.addTextChangedListener(vitalFieldWatcher);
        lastNameEditBox.addTextChangedListener(vitalFieldWatcher);
    }

    /**
     * Validates silently and swaps the first menu item's drawable only when validity flips, which
     * vIconActive tracks. It does nothing until the menu exists. Since vIconActive starts false, a
     * form that is valid when the menu is created switches to the enabled icon on that first call.
     */
    private void updateVIconColor() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:calcVIconColor() invoked. isVIconMarkedAsActive: " + vIconActive);
        if (menu != null) {
            boolean isInputValid = validateInput(false);
            if (isInputValid) {
                if (!vIconActive) {
                    Drawable colorDrawable = ContextCompat.getDrawable(this, R.drawable.ic_check_enabled);
                    menu.getItem(0).setIcon(colorDrawable);
                    vIconActive = true;
                }
            } else {
                if (vIconActive) {
                    Drawable disabled = ContextCompat.getDrawable(this, R.drawable.ic_check_disabled);
                    menu.getItem(0).setIcon(disabled);
                    vIconActive = false;
                }
            }
        }
    }

    /**
     * Creates a Contact object from the data entered by the user
     *
     * @return the Contact object to upload
     */
    private Contact createContactFromInput() {
        String fName = firstNameEditBox.getText().toString();
        String lName = lastNameEditBox.getText().toString();
        String company = companyEditBox.getText().toString();
        String jobTitle = titleEditBox.getText().toString();
        String displayName = createDisplayName(fName, lName);
        String lookupKey = extractLookupKey();
        String contactHash = extractContactHash();
        ArrayList<ContactData> data = new ArrayList<>();
        data.addAll(collectFieldEntries(FieldType.PHONE));
        data.addAll(collectFieldEntries(FieldType.EMAIL));
        data.addAll(collectFieldEntries(FieldType.ADDRESS));
        return new Contact("", fName, lName, displayName, lookupKey, SyncState.NOT_SYNCED,
                Availability.NOT_AVAILABLE, "", contactHash,
                ContactType.BUSINESS_CONTACT, data, company, jobTitle);
    }

    /**
     * Joins the trimmed names with one space, or returns the single name that is present. Example:
     * first " Ann" and last "Lee " give "Ann Lee", and an empty first name with last "Lee" gives
     * "Lee".
     */
    private String createDisplayName(String firstName, String lastName) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:createDisplayName() first: " + firstName + ", last: " + lastName);
        String trimmedFirstName = firstName.trim();
        String trimmedLastName = lastName.trim();
        if (StringUtils.isEmpty(firstName)) {
            return trimmedLastName;
        }
        if (StringUtils.isEmpty(lastName)) {
            return trimmedFirstName;
        }
        // else
        return trimmedFirstName + " " + trimmedLastName;
    }

    /**
     * Parses and collects the information in the views of the corresponding FieldType
     */
    private Collection<ContactData> collectFieldEntries(FieldType type) {
        // Rows with empty text, including the trailing blank row, are skipped. Each kept row
        // becomes a ContactData with its text, the data type mapped from the field type, the
        // spinner's shown label and an empty final argument. The result keeps screen order.
        List<LinearLayout> items = entryLayoutsByType.get(type);
        EntryConfig entryConfig = entryConfigsByType.get(type);
        int numberBoxId = entryConfig.getNumberBoxId();
        int typeSpinnerId = entryConfig.getTypeSpinnerId();
        List<ContactData> data = new ArrayList<>();
        for (LinearLayout container : items) {
            EditText numberBox = container.findViewById(numberBoxId);
            Spinner typeSpinner = container.findViewById(typeSpinnerId);
            String number = numberBox.getText().toString();
            // ignore empty entries
            if (!StringUtils.isEmpty(number)) {
                String label = typeSpinner.getSelectedItem().toString();
                ContactData.DataType kind = mapTypeToDataKind(type);
                data.add(new ContactData(number, kind, label, ""));
            }
        }
        return data;
    }

    /**
     * Returns the contact hash of the edited contact
     *
     * @return the contact hash of the edited contact, empty in add mode
     */
    private String extractContactHash() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:extractContactHash() invoked.");
        if (!isAddMode) {
            return contact.getContactHash();
        }
        // no hash provided as we are running in add mode
        return "";
    }

    /**
     * Extracts the information supplied when this activity was started
     */
    private void extractDataFromIntent() {
        Logger2 logger = LoggerProvider.getLogger();
        LogCategory category = ACTIVITIES;
        logger.logDebugMessage(category, "ContactEditorActivity:extractDataFromIntent() invoked. Self: " + this);
        // The mode falls back to add when the extra is missing. The contact is taken only when the
        // serialized extra really is a Contact; otherwise contact stays null. onCreate calls this
        // first because the title, the prefills and the loader all depend on these values.
        Intent intent = getIntent();
        isAddMode = intent.getBooleanExtra("isAddMode", true);
        numberToAdd = intent.getStringExtra("numberToAdd");
        Serializable contactAsSerializable = intent.getSerializableExtra("contactToEdit");
        if (contactAsSerializable instanceof Contact) {
            contact = (Contact) contactAsSerializable;
        }
        LoggerProvider.getLogger().logDebugMessage(category,
                "ContactEditorActivity:extractDataFromIntent() finished. isAddMode: " + isAddMode + ", numberToAdd: " + numberToAdd +
                        ", contactToEdit: " + contact + ", Self: " + this);
    }

    /**
     * Returns the lookup key of the edited contact
     *
     * @return the lookup key of the edited contact, empty in add mode
     */
    private String extractLookupKey() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:extractLookupKey() invoked.");
        if (!isAddMode) {
            return contact.getLookupKey();
        }
        // no lookup key provided as we are running in add mode
        return "";
    }

    /**
     * Reverses the mapping in populateMultipleFieldsWithContactData. The default branch is reached
     * by none of the three current constants, since each has its own case.
     */
    private ContactData.DataType mapTypeToDataKind(FieldType entryFieldType) {
        ContactData.DataType kind;
        switch (entryFieldType) {
            case PHONE:
                kind = ContactData.DataType.Number;
                break;
            case EMAIL:
                kind = ContactData.DataType.Email;
                break;
            case ADDRESS:
                kind = ContactData.DataType.Address;
                break;
            default:
                throw new UnsupportedOperationException("No corresponding data type for: " + entryFieldType);
        }
        return kind;
    }

    /**
     * Compares the supplied label with all the available labels of the supplied FieldType
     * and returns the index of the matched label if found, else returns the index of the last label
     *
     * @param type  the field type whose labels are searched
     * @param label the label to look for
     * @return the index of the matched label if found, else the index of the last label
     */
    private int getLabelIndex(FieldType type, String label) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:getLabel() type: " + type + ", label: " + label);
        String[] labels = typeLabelsByType.get(type);
        // when no label matches, the last item is selected
        int defaultIndex = labels.length - 1;
        // For a three-label array, a label equal to the second label ignoring case gives 1, and an
        // unmatched or null label gives 2. An empty array would give -1, which initSpinner treats
        // as no selection.
        for (int k = 0; k < labels.length; k++) {
            if (labels[k].equalsIgnoreCase(label)) {
                defaultIndex = k;
                break;
            }
        }
        return defaultIndex;
    }

    /**
     * Called once the directory sync reports success. When a caller waits, the loader with id 2510
     * is restarted so the stored contact is fetched afresh; restartLoader discards any earlier
     * loader with that id. The progress dialog stays up until onLoadFinished. Without a waiting
     * caller, the dialog is closed and the activity finishes.
     */
    private void handleUploadSyncCompleted() {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:handleUploadSyncCompleted() invoked. should return result: " + returnResult);
        if (returnResult) {
            // force the loader to reload the contact
            getSupportLoaderManager().restartLoader(2510, null, this).forceLoad();
        } else {
            showProgressBar(false);
            finish();
        }
    }

    @Override
    public Loader<Contact> onCreateLoader(int id, Bundle args) {
        // In add mode the loader gets pendingContact, the contact built on save, because no stored
        // contact existed before. In edit mode it gets the original contact. It uses the same
        // Reader as the directory sync adapter.
        return new FetchUpdatedContactLoader(this, isAddMode, isAddMode ? pendingContact : contact, contactReader);
    }

    @Override
    public void onLoadFinished(Loader<Contact> loader, Contact data) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:onLoadFinished() Contact returned from DB: " + data);
        showProgressBar(false);
        int resultCode = isAddMode ? 2 : 3;
        setResultAndFinish(resultCode, data);
    }

    @Override
    public void onLoaderReset(Loader<Contact> loader) {
        // nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(ACTIVITIES, "ContactEditorActivity:onCreate() invoked. Self: " + this);
        extractDataFromIntent();
        setReturnResult();
        setContentView(R.layout.activity_contact_editor);
        int titleRes = isAddMode ? R.string.add_contact_add_title : R.string.add_contact_edit_title;
        setTitle(getString(titleRes));
        initEditTextBoxes();
        initTypeLabels();
        initEntryConfigs();
        initLinearLayouts();
        initSyncComponents();
        AppSingleton.getInstance().getBus().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:onCreateOptionsMenu() invoked. Menu Size: " + menu.size());
        this.menu = menu;
        // create the menu object
        getMenuInflater().inflate(R.menu.add_contact_menu, menu);
        updateVIconColor();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:onDestroy() invoked. Self: " + this);
        AppSingleton.getInstance().getBus().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger2 logger = LoggerProvider.getLogger();
        LogCategory category = ACTIVITIES;
        logger.logDebugMessage(category, "ContactEditorActivity:onOptionsItemSelected() invoked. Item Id: " + item.getItemId() + ", Item: " + item);
        if (item.getItemId() == R.id.action_save) {
            onSaveAction();
            return true;
        }
        LoggerProvider.getLogger().logDebugMessage(category, "ContactEditorActivity:onOptionsItemSelected() Item Id: " + item.getItemId());
        onBackPressedBody(false);
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:onStop() invoked. Self: " + this);
    }

    @Subscribe
    public void onSyncComplete(final CompanyDirectorySyncAdapter.CompanyDirectorySyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:onSyncComplete() Notification: " + notification);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger2 logger = LoggerProvider.getLogger();
                LogCategory category = ACTIVITIES;
                logger.logDebugMessage(category, "ContactEditorActivity:run() sync complete runnable invoked.");
                if (!syncAdapterUuid.equals(notification.getSyncAdapterUuid())) {
                    LoggerProvider.getLogger().logDebugMessage(category, "ContactEditorActivity:onSyncComplete() notification does not belong to this activity.");
                    return;
                }
                // else
                if (!notification.isSync()) {
                    LoggerProvider.getLogger().logDebugMessage(category, "ContactEditorActivity:onSyncComplete() notification is not because of sync operation");
                    return;
                }
                // else (notification belongs and is sync operation)
                boolean isSuccess = notification.isSuccess();
                if (isSuccess) {
                    handleUploadSyncCompleted();
                } else {
                    showProgressBar(false);
                    showErrorMsg(getString(R.string.add_contact_upload_error_msg), getString(R.string.add_contact_upload_error_title));
                }
            }
        });
    }

    @Subscribe
    public void onUploadComplete(final UploadContactsSyncAdapter.UploadContactsSyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "ContactEditorActivity:onUploadCompleted() Notification: " + notification);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger2 logger = LoggerProvider.getLogger();
                LogCategory category = ACTIVITIES;
                logger.logDebugMessage(category, "ContactEditorActivity:run() upload complete runnable invoked. ");
                if (!uploadUuid.equals(notification.getUdid())) {
                    LoggerProvider.getLogger().logDebugMessage(category, "ContactEditorActivity:onUploadCompleted() notification not belonging to this activity");
                    return;
                }
                // else (notification belongs and is upload operation)
                boolean isSuccess = notification.getSuccess();
                if (isSuccess) {
                    SyncContactsManager.getInstance().syncOneSyncAdapter(syncAdapter);
                    // the upload succeeded, so the added number's recent calls are no longer marked as spam
                    if (!TextUtils.isEmpty(numberToAdd)) {
                        // numberToAdd is passed in edit mode too, so its recent calls are
                        // unmarked after either kind of successful save.
                        RecentCallsManager.getInstance().markAsNotSpam(numberToAdd);
                    }
                } else {
                    showProgressBar(false);
                    showErrorMsg(getString(R.string.add_contact_upload_error_msg), getString(R.string.add_contact_upload_error_title));
                }
            }
        });
    }

    /**
     * The three kinds of repeatable rows. Each constant is a key in every per-type map built
     * during onCreate.
     */
    private enum FieldType {
        PHONE,
        EMAIL,
        ADDRESS;
    }

    /**
     * Bundle of resource ids for one field type's rows, set once in the constructor, so the row
     * helpers work the same way for every type.
     */
    private static class EntryConfig {
        private final int entryLayoutId,
                numberBoxId,
                typeSpinnerId,
                typeArrayId,
                spinnerItemLayoutId,
                dropdownItemLayoutId,
                xButtonId;

        public EntryConfig(int entryLayoutId, int numberBoxId, int typeSpinnerId, int typeArrayId, int spinnerItemLayoutId,
                           int dropdownItemLayoutId, int xButtonId) {
            this.entryLayoutId = entryLayoutId;
            this.numberBoxId = numberBoxId;
            this.typeSpinnerId = typeSpinnerId;
            this.typeArrayId = typeArrayId;
            this.spinnerItemLayoutId = spinnerItemLayoutId;
            this.dropdownItemLayoutId = dropdownItemLayoutId;
            this.xButtonId = xButtonId;
        }

        public int getNumberBoxId() {
            return numberBoxId;
        }

        public int getEntryLayoutId() {
            return entryLayoutId;
        }

        public int getTypeArrayId() {
            return typeArrayId;
        }

        public int getDropdownItemLayoutId() {
            return dropdownItemLayoutId;
        }

        public int getTypeSpinnerId() {
            return typeSpinnerId;
        }

        public int getSpinnerItemLayoutId() {
            return spinnerItemLayoutId;
        }

        public int getXButtonId() {
            return xButtonId;
        }
    }

    /**
     * Rechecks validity after every change to the first or last name, so the save icon tracks
     * whether saving would pass validation.
     */
    private class VitalFieldTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "VitalFieldTextWatcher:afterTextChanged() VitalFieldTextWatcher invoked. Text:" + s);
            updateVIconColor();
        }
    }

    /**
     * Bound to one row, it keeps one trailing blank row per type. Typing into the last row appends
     * a new blank row, and clearing any row while more than one exist removes it. Example: with
     * rows [A, blank], typing into the blank row gives [A, B, blank] with remove buttons on A and
     * B. Clearing A then gives [B, blank]. The row's position is looked up each time with indexOf,
     * so shifts from removals do not matter.
     */
    private class MultipleFieldTextWatcher implements TextWatcher {

        private final FieldType fieldType;
        private final LinearLayout entryLayout;

        public MultipleFieldTextWatcher(FieldType type, LinearLayout entryLayout) {
            this.fieldType = type;
            this.entryLayout = entryLayout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "MultipleFieldTextWatcher:afterTextChanged() invoked. Text: " + text + ", type: " + fieldType);
            List<LinearLayout> layouts = entryLayoutsByType.get(fieldType);
            int numberOfEntries = layouts.size();
            // if text is not empty and this layout is the last entry
            // in the list, then add a new empty entry
            if (!StringUtils.isEmpty(text) && layouts.indexOf(entryLayout) == numberOfEntries - 1) {
                addBlankItemForType(fieldType);
                // Needed because the new blank row is now last, and the row that was last before
                // now needs its remove button shown.
                setXButtonsVisibility(fieldType);
            } else if (StringUtils.isEmpty(text) && numberOfEntries > 1) {
                // the text of an entry was removed while it is not the only entry of that type
                removeEntryLinearLayout(entryLayout, fieldType);
            }
        }

    }

    /**
     * Removes the exact row it was created for. Holding the row rather than an index keeps the
     * target right after other rows have been removed.
     */
    private class XButtonClickListener implements View.OnClickListener {
        private final LinearLayout entryLayout;
        private final FieldType fieldType;

        public XButtonClickListener(LinearLayout entryLayout, FieldType fieldType) {
            this.entryLayout = entryLayout;
            this.fieldType = fieldType;
        }

        @Override
        public void onClick(View v) {
            LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "OnXButtonClickListener:onClick() invoked. Self: " + toString());
            removeEntryLinearLayout(entryLayout, fieldType);
        }

        @Override
        public String toString() {
            return "OnXButtonClickListener{" +
                    "type=" + fieldType +
                    ", entryLinearLayout=" + entryLayout +
                    '}';
        }

    }
}
