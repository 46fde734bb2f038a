/*
 * Shows one contact's details screen: a header, phone numbers, emails and addresses, the call
 * group it was opened from with that group's notes, the last call and matching app-center apps,
 * plus toolbar actions to edit, delete, favorite or import the contact. onCreate resolves the
 * contact from the start intent, builds each card and starts cursor loaders whose results arrive
 * in onLoadFinished and fill or hide cards; refreshNoInfoView shows a fallback panel when every
 * card is hidden. Delete and favorite changes run as a two-step sync chain: the upload or favorite
 * adapter first, then the company-directory adapter. Otto bus notifications are filtered by
 * per-instance UUIDs, and the deleteRequested flag decides whether success closes the screen or
 * reloads the contact. The contact field is shared state read by the card and icon methods, so
 * refreshUiContent must follow every change to it.
 */
package com.solvidor.timetocall.ui.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics2.AnalyticsTracker;
import app.incall.AppCenterAdapter;
import app.calllog.RecentCallCursor;
import analytics.StartCallReporter;
import app.calls.dispatch.CallsViewHelper;
import app.chat.ContactsUtils;
import app.chat.OverridableLoader;
import app.chat.OverridableReader;
import app.contacts.actions.DeleteContactDialog;
import app.contacts.actions.DeleteContactListener;
import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;
import com.squareup.otto.Subscribe;
import app.events.AppSingleton;
import app.factory.CompanyDirectorySyncAdapterFactory;
import app.factory.ContactEntryFactory;
import app.factory.ReaderFactory;
import app.factory.SyncContactsAdapterFactory;
import contacts.sync.UploadFavoritesSyncAdapter;
import app.features.FeaturesProvider;
import app.launch.CallLauncher;
import app.launch.DialogCancelAction;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import lookup.ContactLookup;
import menu.ActionItem;
import menu.ActionOptionAdapter;
import app.contacts.SpecialPhoneNumbers;
import app.util.StringUtils;
import app.tooltip.TooltipManager;
import kotlin.Unit;

import com.vocalocity.Administration.R;
import com.solvidor.calls.notes.database.LanvoRixCursor;
import com.solvidor.contacts.Reader;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.contacts.syncContacts.CompanyDirectorySyncAdapter;
import com.solvidor.contacts.syncContacts.UploadContactsSyncAdapter;
import com.solvidor.timetocall.apps_center.ValnoRiaAppFragmentContainerActivity;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;
import com.solvidor.timetocall.apps_center.app_center_manager.AppLocation;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterCatalog;
import com.solvidor.timetocall.contacts.editor.ContactEditorActivity;
import com.solvidor.timetocall.ui.CallDetailsAdapter;
import com.solvidor.timetocall.ui.LanvoRixAdapter;
import com.solvidor.timetocall.ui.ContactDataAdapter;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.LastCallCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as its own listener for the delete dialog, general dialogs, contact-data taps and cursor
 * loaders; the Contact loader uses the separate contactLoaderCallbacks so its result does not pass
 * through the cursor switch.
 */
public class ContactDetailsActivity extends AppCompatActivity
        implements DeleteContactListener,
        GeneralDialogFragment.DialogClickListener,
        ContactDataAdapter.OnContactDataClickListener,
        LoaderManager.LoaderCallbacks<CursorWrapper>
{
    /**
     * Bundle keys that carry loader arguments from the restartLoader calls to onCreateLoader.
     */
    private static final String RECENT_CALLS_ID_FOR_LOADER = "RecentCallsIdForLoader";
    private static final String RECENT_GROUP_ID_FOR_LOADER = "RecentGroupIdForLoader";
    private static final String SHOW_CONTACT_NUMBERS_FOR_LOADER = "showContactNumbersForLoader";
    /**
     * Public extra keys filled by the static start helpers and read by retrieveContact,
     * initPhoneNumbersCard, loadRecentGroup and getRecentGroupIdForNumbers.
     */
    public static final String EXTRA_CONTACT_PHONE_NUMBER = "ContactPhoneNumber";
    public static final String EXTRA_CONTACT_OBJECT_HASH = "ContactObjectHash";
    public static final String EXTRA_CONTACT_RECENT_GROUP_ID = "RecentGroupId";
    public static final String EXTRA_DISPLAY_NAME_OF_UNKNOWN_NUMBER = "displayNameOfUnknownNumber";

    /**
     * Set only by startWithContact and startWithContactAndSource; without it loadLastCall never
     * queries the last call.
     */
    private static final String EXTRA_SHOW_LAST_CALL = "showLastCall";
    /**
     * Request code for both the editor and the add-to-existing screen; onActivityResult handles
     * only result codes 2 and 3 under it.
     */
    private static final int PICK_CONTACT_FOR_LOGGED_CALL = 1;
    private static final int IMPORT_CONTACT_REQUEST_CODE = 100;
    /**
     * These two are ActionItem ids in the create-or-add dialog, not activity request codes, so
     * sharing the value 1 with PICK_CONTACT_FOR_LOGGED_CALL does not clash.
     */
    private static final int ADD_CONTACTS_REQ_CODE = 1;
    private static final int CREATE_CONTACTS_REQ_CODE = 0;
    private FeaturesProvider featuresProvider = new FeaturesProvider();
    /**
     * Providers for the sync adapters, the contact reader and the UUIDs, held behind
     * OverridableReader and OverridableLoader and all assigned in the constructor.
     */
    private final OverridableReader<UploadContactsSyncAdapter> uploaderProvider;
    private final OverridableReader<UploadFavoritesSyncAdapter> favoriteManagerProvider;
    private final OverridableReader<CompanyDirectorySyncAdapter> directorySyncProvider;
    private final OverridableReader<Reader> readerProvider;
    private final OverridableLoader<String> favoriteUuidProvider;
    private final OverridableLoader<String> syncUuidProvider;
    private final OverridableLoader<String> uploadUuidProvider;
    /**
     * Loader ids routed by onCreateLoader and onLoadFinished; LOADER_ID_LAST_CALL is handled by
     * the default branch of both switches.
     */
    private static final int LOADER_ID_LAST_CALL = 3106;
    private static final int LOADER_ID_RECENT_GROUPS = 3105;
    private static final int LOADER_ID_CONTACTS_NOTES = 3108;
    private static final int LOADER_ID_CONTACTS = 3107;
    /**
     * Ids passed to TooltipManager, one per tooltip; showTooltips shows at most one of them per
     * first creation.
     */
    private static final int TOOLTIP_ID_HEADER_PRESENCE = 100;
    private static final int TOOLTIP_ID_UPLOAD_TO_PHONEBOOK = 101;
    private static final int TOOLTIP_ID_FAVORITE = 102;
    private ContactDetailsHeader headerPresenter;
    private View emailsCard;
    private View phoneNumbersCard;
    private View callDetailsCard;
    private LastCallCard lastCallCard;
    private Contact contact;
    /**
     * Number from the EXTRA_CONTACT_PHONE_NUMBER extra, set in initPhoneNumbersCard whatever the
     * start path.
     */
    private String phoneNumber;
    /**
     * Set by retrieveContact only when the intent has neither a Contact object nor a hash: the
     * number extra, or an empty string if that is absent. It stays null for contact-based starts.
     */
    private String contactPhoneNumber;
    /**
     * Header name for a screen opened without a contact object or hash; computed only on the
     * number path of retrieveContact.
     */
    private String displayName;


    /**
     * The single progress dialog shown while a sync chain runs; showProgressBar dismisses it
     * before showing another.
     */
    private ProgressDialog progressDialog;
    /**
     * True once loadRecentGroup finds a recent group id; trackScreen uses it to pick the analytics
     * source.
     */
    private boolean recentGroupVisible = false;

    private ImageView deleteIcon;
    private ImageView editIcon;
    private ImageView favoriteIcon;
    private ImageView uploadIcon;
    /**
     * Read once in onCreate into callActions; each read builds a new CallLauncher.
     */
    private OverridableReader<CallLauncher> callActionsProvider = new OverridableReader<CallLauncher>() {
        @Override
        public CallLauncher read() {
            return new CallLauncher();
        }
    };

    private CallLauncher callActions;

    /**
     * Shared by the sync handlers: true after a delete is confirmed, false after a favorite toggle
     * or any failed step. handleSyncComplete uses it to choose between finishing the screen and
     * reloading the contact.
     */
    private boolean deleteRequested = false;
    private UploadContactsSyncAdapter contactUploader;
    private CompanyDirectorySyncAdapter directorySyncAdapter;
    private UploadFavoritesSyncAdapter favoriteManager;
    /**
     * Per-instance ids given to the adapters; a notification carrying a different id belongs to
     * some other adapter instance and is ignored.
     */
    private String uploadUuid;
    private String syncUuid;
    private String favoriteUuid;

    /**
     * Callbacks for the single Contact loader LOADER_ID_CONTACTS, kept apart from the cursor
     * callbacks because its result is a Contact rather than a CursorWrapper.
     */
    private LoaderManager.LoaderCallbacks<Contact> contactLoaderCallbacks = new LoaderManager.LoaderCallbacks<Contact>() {
        @Override
        public void onLoadFinished(Loader<Contact> loader, Contact contact) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onLoadFinished() Updated contact: " + contact);
            // Replacing the field before refreshUiContent lets every card and icon redraw from the
            // reloaded contact, for example the star after a favorite toggle.
            ContactDetailsActivity.this.contact = contact;
            refreshUiContent();
        }

        @Override
        public Loader<Contact> onCreateLoader(int id, Bundle args) {
            // The key matches the one onFavoriteActionCompleted writes; args is non-null because
            // that method is the only place this loader is started.
            String contactHash = args.getString("ContactHashLoaderKey");
            return new ReloadContactLoader(getBaseContext(), readerProvider.readWithContext(getBaseContext()), contactHash);
        }

        @Override
        public void onLoaderReset(Loader<Contact> loader) {

        }
    };

    /**
     * Wires the default factories into the final provider fields; each UuidSupplier draws its own
     * random UUID, so the three ids differ from each other.
     */
    public ContactDetailsActivity() {
        uploaderProvider = new SyncContactsAdapterFactory();
        favoriteManagerProvider = new ContactEntryFactory();
        directorySyncProvider = new CompanyDirectorySyncAdapterFactory();
        readerProvider = new ReaderFactory();
        OverridableLoader<Activity> activityProvider = new OverridableLoader<Activity>() {
            @Override
            public Activity load() { return ContactDetailsActivity.this; }
        };
        favoriteUuidProvider = new UuidSupplier();
        syncUuidProvider = new UuidSupplier();
        uploadUuidProvider = new UuidSupplier();
    }

    /**
     * Start path for a bare number with a caller-supplied display name and an optional recent call
     * group; retrieveContact takes its number branch.
     */
    public static void startWithPhoneDetails(Context context, String contactPhoneNumber, String displayName, String recentGroupId)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:start() invoked with phoneNumber: " + contactPhoneNumber + ", recentGroupId:" + recentGroupId);
        Intent intent = new Intent(context, ContactDetailsActivity.class);
        intent.putExtra(EXTRA_CONTACT_PHONE_NUMBER, contactPhoneNumber);
        intent.putExtra(EXTRA_CONTACT_RECENT_GROUP_ID, recentGroupId);
        intent.putExtra(EXTRA_DISPLAY_NAME_OF_UNKNOWN_NUMBER,displayName );
        context.startActivity(intent);
    }

    /**
     * Needs contact resolved first, since loadLastCall returns early when it is null.
     */
    private void initLastCallCard() {
        lastCallCard = new LastCallCard(findViewById(R.id.last_call_card));
        loadLastCall();
    }

    private void initPhoneNumbersCard()
    {
        phoneNumber = getIntent().getStringExtra(EXTRA_CONTACT_PHONE_NUMBER);
        phoneNumbersCard = findViewById(R.id.phone_numbers_card);
        // Numbers come from contact, or from a single synthetic row when there is none, so
        // retrieveContact must have run before this.
        refreshNumbersList();
    }

    /**
     * Must run before the toolbar is wired, because the delete and favorite paths use
     * contactUploader, favoriteManager and directorySyncAdapter.
     */
    private void initSyncAdapters()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:initSyncAdapters() invoked.");
        // The UUIDs are loaded first so each adapter is created with the id its notifications will
        // carry back; each supplier returns the same value on every load.
        uploadUuid = uploadUuidProvider.load();
        syncUuid = syncUuidProvider.load();
        favoriteUuid = favoriteUuidProvider.load();
        contactUploader = uploaderProvider.readFor(this, uploadUuid);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:initSyncAdapters() uploader " + contactUploader);
        // The directory adapter is the second step of both the delete chain and the favorite
        // chain.
        directorySyncAdapter = directorySyncProvider.readWithReader(getApplicationContext(), readerProvider.readWithContext(getApplicationContext()), syncUuid);
        favoriteManager = favoriteManagerProvider.readString(favoriteUuid);
    }

    private void initToolbar()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:initToolbar() invoked.");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Each icon view is looked up before its refresh call, since the refresh methods set
        // visibility and click listeners on those fields.
        initDeleteContactView();
        refreshDeleteIcon();

        initEditContactView();

        initFavoriteView();
        refreshFavoriteIcon();

        initUploadContactView();
    }

    private void initUiElements()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:initUiElements() invoked.");

        initToolbar();

        // Created after initToolbar; refreshUiContent and the import result both call
        // headerPresenter, so it must exist before any loader or activity result can arrive.
        headerPresenter =  new ContactDetailsHeader(this, featuresProvider);
        headerPresenter.updateHeader(contact, contactPhoneNumber, displayName);
    }

    private void initUploadContactView() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"ContactDetailsActivity:initUploadContactView() ");

        uploadIcon = findViewById(R.id.contact_details_upload_icn);
        // Only native contacts offer import; this also runs from refreshUiContent, so the icon
        // follows the type of whichever contact is current.
        if (contact != null && contact.getContactType() == ContactType.NATIVE_CONTACT)
        {
            uploadIcon.setVisibility(View.VISIBLE);
            uploadIcon.setOnClickListener(this::onImportContactClicked);
        }
        else {
            uploadIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to ContactsUtils.isCompanyContact; openContactActions and showTooltips branch on
     * the result.
     */
    private boolean hasNativeContact()
    {
        return ContactsUtils.isCompanyContact(contact);
    }
    /**
     * Re-evaluated by refreshDeleteIcon on every UI refresh, so the icon appears or disappears as
     * the contact changes.
     */
    private boolean isShowDeleteButton() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:isShowDeleteButton() invoked.");

        // Only business contacts of the address book (not a social peer) can be deleted. This covers a null contact too.
        return contact != null && !contact.isSocial() && (ContactType.BUSINESS_CONTACT == contact.getContactType());
    }

    /**
     * Without a contact and with a rejected number the first branch is taken and returns false,
     * hiding the icon; without a contact and with any other number it returns true, and
     * updateEditIcon then shows the add-user drawable. With a contact, only a non-social business
     * contact qualifies.
     */
    private boolean isShowEditButton()
    {
        if ((contact != null)|| SpecialPhoneNumbers.isPhoneNumberRejected(contactPhoneNumber))
        {
            return contact != null && !contact.isSocial() && (ContactType.BUSINESS_CONTACT == contact.getContactType());
        }
        else
        {
            return true;
        }
    }

    /**
     * Precondition: contact is non-null, which refreshFavoriteIcon checks before calling this.
     * Native contacts return false.
     */
    private boolean isShowFavoriteButton() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:isShowFavoriteButton() ");
        return (contact.getContactType() != ContactType.NATIVE_CONTACT);
    }


    /**
     * callDetailsCard must be looked up here, before refreshNoInfoView, which reads its visibility
     * without a null check.
     */
    private void initCallDetailsCard()
    {
        callDetailsCard = findViewById(R.id.call_details_card);
        loadRecentGroup();
    }

    /**
     * Click handler for the app-center list, typed to return Kotlin Unit so it fits the adapter's
     * lambda; it returns null. The app opens only if the catalog has a relative path for the
     * call-log location, and the call id travels as a one-entry map under "callId".
     */
    private Unit onAppCenterItemClicked(List<AppCenterApplicationData> applications, AppCenterCatalog catalog,
                                       String callId, Integer position) {
        AppCenterApplicationData selectedApp = applications.get(position);
        String appId = selectedApp.getPermissionId();
        String aosApp = catalog.getRelativePath(appId, AppLocation.CALL_LOG_VIEW);

        if (aosApp != null) {
            ValnoRiaAppFragmentContainerActivity.launchWithContext(this, selectedApp.getAppId(),
                    appId, aosApp, Collections.singletonMap("callId", callId), false);
            trackAppOpened(selectedApp.getAppId());
        } else {
            LoggerProvider.getLogger().error("ContactDetailsActivity:initAppCenterRecyclerView Couldn't find the app relativePath");
        }
        return null;
    }

    /**
     * Start path for a known contact that also enables the last-call card.
     */
    public static void startWithContact(Context context, Contact contact)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:start() invoked with contact: " + contact);
        Intent intent = new Intent(context, ContactDetailsActivity.class);
        intent.putExtra(EXTRA_CONTACT_OBJECT_HASH, contact);
        intent.putExtra(EXTRA_SHOW_LAST_CALL, true);

        context.startActivity(intent);
    }

    /**
     * Only looks the view up; refreshDeleteIcon decides its visibility and click listener.
     */
    private void initDeleteContactView()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:initDeleteContactView() invoked. Contact: " + contact);

        deleteIcon = findViewById(R.id.contact_details_delete_contact);
    }


    /**
     * Same as startWithContact plus a message button source, which getMessageButtonSource reads
     * back from the intent.
     */
    public static void startWithContactAndSource(Context context, Contact contact, String messageButtonSource) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:start() invoked with contact: " + contact);
        Intent intent = new Intent(context, ContactDetailsActivity.class);
        intent.putExtra(EXTRA_CONTACT_OBJECT_HASH, contact);
        intent.putExtra(EXTRA_SHOW_LAST_CALL, true);
        intent.putExtra("messageButtonClickedSourceKey",messageButtonSource);
        context.startActivity(intent);
    }

    /**
     * Only looks the view up; refreshFavoriteIcon sets its image, visibility and click listener.
     */
    private void initFavoriteView()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:initFavoriteView() invoked. Contact: " + contact);
        favoriteIcon = findViewById(R.id.contact_details_favorite_icn);
    }

    /**
     * Runs from initToolbar and again after an import, since refreshUiContent only swaps the
     * drawable and never re-checks the icon's visibility.
     */
    private void initEditContactView()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:initEditContactView() invoked. Contact: " + contact);

        editIcon = findViewById(R.id.contact_details_edit_contact);

        if(isShowEditButton()) {
            updateEditIcon();
            editIcon.setVisibility(View.VISIBLE);
            editIcon.setOnClickListener(this::onEditContactClicked);
        }
        else {
            editIcon.setVisibility(View.GONE);
        }
    }

    private void onEditContactClicked(View view) {
        onEditContactButtonClicked();
    }

    /**
     * The result arrives in onActivityResult under IMPORT_CONTACT_REQUEST_CODE; contact is
     * non-null here because the icon is shown only for a native contact.
     */
    private void onImportContactClicked(View view) {
        ImportContactTransparentActivity.startForResult(this, contact.getLookupKey(), IMPORT_CONTACT_REQUEST_CODE);
    }

    /**
     * Start path with a contact, the number in use and a recent group; the last-call card stays
     * off. Because a contact is passed, retrieveContact leaves contactPhoneNumber null and only
     * phoneNumber receives the number.
     */
    public static void startWithContactAndNumber(Context context, Contact contact, String contactPhoneNumber, String recentGroupId)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:start() invoked with contact: " + contact + "numberInUse: " +contactPhoneNumber +"recentGroupId: " + recentGroupId);
        Intent intent = new Intent(context, ContactDetailsActivity.class);
        intent.putExtra(EXTRA_CONTACT_OBJECT_HASH, contact);
        intent.putExtra(EXTRA_CONTACT_PHONE_NUMBER,contactPhoneNumber);
        intent.putExtra(EXTRA_CONTACT_RECENT_GROUP_ID, recentGroupId);

        context.startActivity(intent);
    }

    /**
     * Depends on contact, so it runs after retrieveContact.
     */
    private void initEmailsCard()
    {
        emailsCard = findViewById(R.id.emails_card);
        refreshEmailsAndAddresses();
    }

    /**
     * Start path with only a number; retrieveContact looks the contact up by that number.
     */
    public static void startWithPhoneNumber(Context context, String contactPhoneNumber)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:start() invoked with phoneNumber: " + contactPhoneNumber);
        Intent intent = new Intent(context, ContactDetailsActivity.class);
        intent.putExtra(EXTRA_CONTACT_PHONE_NUMBER, contactPhoneNumber);

        context.startActivity(intent);
    }

    @Override
    public void onDeleteCancelled(Contact contactForDelete) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onDeleteCancelButtonClicked() invoked.");
    }

    /**
     * Starts the delete chain: the contact is queued on the upload adapter and that adapter is
     * synced. handleUploadComplete then syncs the directory, and handleSyncComplete finishes the
     * screen because deleteRequested is set.
     */
    @Override
    public void onDeleteConfirmed(Contact contactForDelete) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onDeleteOkButtonClicked() invoked.");
        deleteRequested = true;
        contactUploader.addContactToDelete(contactForDelete);
        SyncContactsManager.getInstance().syncOneSyncAdapter(contactUploader);
        showProgressBar(true);

        reportDeleteContactScreen();
    }

    /**
     * Only number rows start a call; email and address rows share this listener and are ignored
     * here.
     */
    @Override
    public void onContactDataSelected(ContactData contactData)
    {
        if (contactData.getDataType().equals(ContactData.DataType.Number)) {
            openContactActions(contactData);
        }
    }

    /**
     * Offers a single copy action for any data row, including emails and addresses, and returns
     * true to report the long press as handled.
     */
    @Override
    public boolean onContactDataLongPressed(final ContactData contactData) {
        List<ActionItem> list = new ArrayList<>(1);
        list.add(new ActionItem(R.drawable.ic_copy, R.string.contact_details_long_click_copy, 0));
        ActionOptionAdapter optionsAdapter = new ActionOptionAdapter(this, R.layout.action_option_cell, list);

        AlertDialog.Builder optionsDialog = new AlertDialog.Builder(this);
        optionsDialog.setAdapter(optionsAdapter, (dialog, which) -> copyPhoneNumber(contactData, dialog, which));
        optionsDialog.show();
        return true;
    }

    /**
     * The list has one item, so which is never consulted; the row's raw data goes to the clipboard
     * under a localized label.
     */
    private void copyPhoneNumber(ContactData contactData, DialogInterface dialog, int which) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.call_cell_long_click_copy_number_clip_number), contactData.getData());
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Routes by loader id: the recent-group cursor feeds both the notes query and the call-details
     * card, the notes cursor goes to its card, and any other id is treated as the last-call
     * cursor.
     */
    @Override
    public void onLoadFinished(Loader<CursorWrapper> loader, CursorWrapper data) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onLoadFinished() invoked");
        switch (loader.getId())
        {
            case LOADER_ID_RECENT_GROUPS:
            {
                // loadNotes runs first and rewinds the cursor to its first row, which
                // handleCallDetailsLoadFinish then reads for the app-center call id.
                loadNotes((RecentCallCursor) data);
                handleCallDetailsLoadFinish((RecentCallCursor) data);
                break;
            }
            case LOADER_ID_CONTACTS_NOTES:
            {
                handleLanvoRixLoadFinish((LanvoRixCursor) data);
                break;
            }
            default:
            {
                handleLastCallLoadFinish((RecentCallCursor) data);
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<CursorWrapper> loader) {

    }

    @Override
    public void onPositiveClicked(String dialogTag, String action, Bundle data) {

    }

    @Override
    public void onNegativeClicked(String dialogTag, String action, Bundle data) {

    }

    /**
     * recentGroupVisible is set only when the screen was opened with a recent group id, so only
     * those starts report the call-details source.
     */
    public void trackScreen() {
        if (recentGroupVisible) {
            StartCallReporter.reportStartCall(StartCallReporter.StartCallSource.CALL_DETAILS);
        } else {
            StartCallReporter.reportStartCall(StartCallReporter.StartCallSource.CONTACT_DETAILS_HEADER);
        }
    }

    public String getMessageButtonSource() {
        return getIntent().getStringExtra("messageButtonClickedSourceKey");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onActivityResult() invoked. Req Code: " + requestCode + ", result code: "+ resultCode + ", intent: "  + intent);

        // The editor and the add-to-existing screen both return under
        // PICK_CONTACT_FOR_LOGGED_CALL; for result codes 2 and 3 the new contact is read from
        // "resultContact", and a null one leaves the screen unchanged.
        if ((PICK_CONTACT_FOR_LOGGED_CALL == requestCode) && ((3 == resultCode) || (2 == resultCode)))
        {
            Contact updatedContact = (Contact) intent.getSerializableExtra("resultContact");

            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onActivityResult() updatedContact: " +updatedContact);
            if (updatedContact != null)
            {
                contact = updatedContact;
                refreshUiContent();
            }
            else
            {
                LoggerProvider.getLogger().logWarning(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onActivityResult() updatedContact is null. Req code: " + requestCode + ", result code: "+ resultCode);
            }
        }
        else if (IMPORT_CONTACT_REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            // The imported contact replaces the native one; initEditContactView runs again because
            // refreshUiContent does not re-check the edit icon's visibility.
            contact = (Contact) intent.getSerializableExtra("EXTRA_CONTACT");
            refreshUiContent();
            headerPresenter.updateHeader(contact, contactPhoneNumber, displayName);
            initEditContactView();
        }
    }

    /**
     * Order matters: retrieveContact sets contact, contactPhoneNumber and displayName, which every
     * later init step reads; the sync adapters exist before the toolbar wires clicks to them;
     * callDetailsCard is looked up before refreshNoInfoView reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onCreate() + super invoked.");
        setContentView(R.layout.activity_contact_details);
        setTitle("");

        retrieveContact();

        initPhoneNumbersCard();
        initEmailsCard();

        initSyncAdapters();

        initUiElements();

        initCallDetailsCard();
        initLastCallCard();
        refreshNoInfoView();

        // Registered only after the views exist, since the bus handlers update them; onDestroy
        // removes the registration.
        AppSingleton.getInstance().getBus().register(this);

        callActions = callActionsProvider.read();

        //Show tooltips only on the first creation, not after a state restore.
        if (savedInstanceState == null) {
            showTooltips();
        }
    }

    /**
     * args is non-null for every id because each restartLoader call passes a bundle.
     */
    @Override
    public Loader<CursorWrapper> onCreateLoader(int id, Bundle args) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onCreateLoader() with id = " + id);

        switch (id)
        {
            case LOADER_ID_RECENT_GROUPS:
            {
                // The card stays hidden while the group loads; handleCallDetailsLoadFinish shows
                // it only when rows come back.
                callDetailsCard.setVisibility(View.GONE);

                String recentGroupId = args.getString(RECENT_GROUP_ID_FOR_LOADER);
                return new ContactsLoader(this, recentGroupId);
            }

            case LOADER_ID_CONTACTS_NOTES:
            {
                String[] recentCallsIds = args.getStringArray(RECENT_CALLS_ID_FOR_LOADER);
                return new LanvoRixLoader(this, recentCallsIds);
            }
            default:
            {
                ArrayList<String> contactNumbers = args.getStringArrayList(SHOW_CONTACT_NUMBERS_FOR_LOADER);
                return new LastCallLoader(this, contactNumbers, 1);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onDestroy() + super invoked.");
        // Matches the register call in onCreate so the bus stops delivering to a destroyed
        // activity.
        AppSingleton.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void onFavoriteComplete(final UploadFavoritesSyncAdapter.UploadFavoritesSyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onFavoriteComplete() invoked. Notification: " + notification);
        // runOnUiThread moves the handling onto the UI thread, where the handler touches views and
        // dialogs; the other two subscribers below do the same.
        runOnUiThread(() -> handleFavoriteComplete(notification));
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "ContactDetailsActivity:onResume() - sending to Analytics screen: " + "Contact Detail");
        // Logged on every resume, so returning from the editor or the import screen counts as a
        // new screen view.
        AnalyticsTracker.getInstance().logScreen("Contact Detail");
    }

    @Override
    protected void onStart()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onStart() invoked.");
        super.onStart();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up in the toolbar behaves exactly like back.
        onBackPressed();
        return true;
    }

    @Subscribe
    public void onSyncComplete(final CompanyDirectorySyncAdapter.CompanyDirectorySyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onSyncComplete() invoked. Notification: " + notification);
        runOnUiThread(() -> handleSyncComplete(notification));
    }

    @Subscribe
    public void onUploadComplete(final UploadContactsSyncAdapter.UploadContactsSyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onUploadComplete() invoked. Notification: " + notification);
        runOnUiThread(() -> handleUploadComplete(notification));
    }

    public boolean isRecentGroupVisible() {
        return recentGroupVisible;
    }

    /**
     * Test entry point taking the catalog and manager as arguments; loadAppCenterApps passes the
     * singletons. The card appears only with at least one app for the call-log location and a
     * non-null call id, so two apps with a null id show nothing.
     */
    @VisibleForTesting
    void loadAppCenterAppsWith(String uuid, AppCenterCatalog catalog, AppCenterManager manager) {
        List<AppCenterApplicationData> applications =
                catalog.getAppsForLocation(AppLocation.CALL_LOG_VIEW, manager);

        if (applications.size() > 0 && uuid != null) {
            showAppCenterCard(applications, uuid, catalog);
        }
    }

    
    /**
     * Second step of both chains; only notifications with this screen's syncUuid and coming from a
     * sync() call count. Success after a delete finishes the screen, success after a favorite
     * toggle reloads the contact so the star updates. On failure deleteRequested is cleared only
     * on the delete path.
     */
    private void handleSyncComplete(CompanyDirectorySyncAdapter.CompanyDirectorySyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:run() onSyncComplete runnable invoked.");
        if (syncUuid.equals(notification.getSyncAdapterUuid())) {
            if (notification.isSync()) {
                showProgressBar(false);
                if (notification.isSuccess()) {
                    if (deleteRequested) {
                        onDeletionCompleted();
                    } else {
                        onFavoriteActionCompleted();
                    }
                } else {
                    if (deleteRequested) {
                        deleteRequested = false;
                        showErrorDialog(getString(R.string.contact_details_upload_error_msg), getString(R.string.contact_details_upload_error_title));
                    } else {
                        showErrorDialog(getString(R.string.contact_details_favorite_action_failed_msg), getString(R.string.contact_details_favorite_action_failed_title));
                    }
                }
            } else {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:run() notification did not originate from sync() method");
            }
        } else {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:run() Notification does not have the correct uuid. Correct UUID: " + syncUuid);
        }
    }

    /**
     * First step of the delete chain. The uploader queue is cleared whether or not the upload
     * succeeded; success hands over to the directory sync, and the progress dialog stays up until
     * handleSyncComplete hides it.
     */
    private void handleUploadComplete(UploadContactsSyncAdapter.UploadContactsSyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:run() onUploadComplete runnable invoked.");
        if (uploadUuid.equals(notification.getUdid())) {
            contactUploader.clear();

            if (notification.getSuccess()) {
                SyncContactsManager.getInstance().syncOneSyncAdapter(directorySyncAdapter);
            } else {
                deleteRequested = false;

                showProgressBar(false);
                showErrorDialog(getString(R.string.contact_details_upload_error_msg), getString(R.string.contact_details_upload_error_title));
            }
        } else {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:run() onUploadComplete. Notification does not have the correct UUID. Correct UUID: " + uploadUuid);
        }
    }

    private void onDeleteIconClicked(View view) {
        onDeleteButtonClicked();
    }

    private void onFavoriteIconClicked(View view) {
        toggleFavorite();
    }

    /**
     * which is the tapped row index and list.get(which).id its ActionItem id: the second row gives
     * CREATE_CONTACTS_REQ_CODE (0) and opens AddToExistingContactActivity, the first gives
     * ADD_CONTACTS_REQ_CODE (1) and opens the editor in add mode. Any other id throws.
     */
    private void onAddContactOptionSelected(List<ActionItem> list, DialogInterface dialog, int which) {

        // The last-call loader is destroyed before leaving; loadLastCall restarts it through
        // refreshUiContent when a contact comes back.
        getSupportLoaderManager().destroyLoader(LOADER_ID_LAST_CALL);

        int requestCode = list.get(which).id;
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DialogInterface:OnClickListener() invoked with requestCode - " + requestCode);
        switch (requestCode) {
            case ADD_CONTACTS_REQ_CODE: {
                ContactEditorActivity.startForResultAtAddMode(this, contactPhoneNumber, PICK_CONTACT_FOR_LOGGED_CALL);
                break;
            }
            case CREATE_CONTACTS_REQ_CODE: {
                AddToExistingContactActivity.startForResult(this, contactPhoneNumber, PICK_CONTACT_FOR_LOGGED_CALL);
                break;
            }
            default: {
                throw new IllegalArgumentException("Edit Contact dialog - Request Code is illegal");
            }
        }
    }

    /**
     * Used as the error dialog's dismiss listener; it is static because it needs no activity
     * state.
     */
    private static void dismissErrorDialog(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onDismiss() of error dialog clicked.");
    }

    /**
     * Collects every non-null call id in the group, so rows with ids a, null, b give [a, b]. The
     * notes loader restarts only if at least one id was found, so a group with no ids leaves the
     * notes card unchanged.
     */
    private void loadNotes(RecentCallCursor data) {
        if (data == null) {
            return;
        }

        List<String> recentCallsId = new ArrayList<>();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:loadNotes()");
        for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
            if (data.getCallId() != null) {
                recentCallsId.add(data.getCallId());
            }
        }
        // Walking the rows leaves the cursor past the end; rewinding lets the caller and the
        // call-details adapter start at the first row.
        data.moveToFirst();
        Bundle bundle = new Bundle();
        bundle.putStringArray(RECENT_CALLS_ID_FOR_LOADER, recentCallsId.toArray(new String[0]));
        if (recentCallsId.size() > 0) {
            getSupportLoaderManager().restartLoader(LOADER_ID_CONTACTS_NOTES, bundle, this);
        }
    }

    private void onDeleteButtonClicked() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onDeleteButtonClicked() Contact: " + contact);
        showDeleteDialog();
    }

    /**
     * Reached only after a successful directory sync that followed a confirmed delete.
     */
    private void onDeletionCompleted() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onDeletionCompleted() invoked.");
        finish();
    }


    /**
     * With a contact, opens the editor in edit mode; without one, offers creating a new contact or
     * adding the number to an existing one.
     */
    private void onEditContactButtonClicked() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onEditContactButtonClicked() Phone num: " + contactPhoneNumber + ", Contact: " + contact);

        if (contact != null) {
            getSupportLoaderManager().destroyLoader(LOADER_ID_LAST_CALL);

            ContactEditorActivity.startForResultAtEditMode(this, "", contact, PICK_CONTACT_FOR_LOGGED_CALL);
        } else {
            showCreateOrAddDialog();
        }
    }

    /**
     * Reloads the contact by hash through contactLoaderCallbacks; forceLoad starts the fetch right
     * away. contact is non-null here, since the favorite icon is shown only for a contact.
     */
    private void onFavoriteActionCompleted() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onFavoriteActionCompleted() invoked.");
        Bundle data = new Bundle();
        data.putString("ContactHashLoaderKey", contact.getContactHash());
        getSupportLoaderManager().restartLoader(LOADER_ID_CONTACTS, data, contactLoaderCallbacks).forceLoad();
    }

    /**
     * Starts the favorite chain on favoriteManager; clearing deleteRequested makes a later
     * directory sync success reload the contact instead of finishing the screen.
     */
    private void toggleFavorite() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:onFavoriteIconClicked() invoked.");

        deleteRequested = false;

        favoriteManager.addContactToSwitchFavoriteStatus(contact);
        SyncContactsManager.getInstance().syncOneSyncAdapter(favoriteManager);
        showProgressBar(true);
    }

    /**
     * An empty or missing group id leaves recentGroupVisible false and the call-details card as it
     * was laid out.
     */
    private void loadRecentGroup() {
        String recentGroupId = getIntent().getStringExtra(EXTRA_CONTACT_RECENT_GROUP_ID);
        if (!StringUtils.isEmpty(recentGroupId)) {
            recentGroupVisible = true;
            Bundle data = new Bundle();
            data.putString(RECENT_GROUP_ID_FOR_LOADER, recentGroupId);
            getSupportLoaderManager().restartLoader(LOADER_ID_RECENT_GROUPS, data, this);
        }
    }

    private void refreshDeleteIcon() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:refreshDeleteIcon() invoked.");

        if (isShowDeleteButton()) {
            deleteIcon.setVisibility(View.VISIBLE);
            deleteIcon.setOnClickListener(this::onDeleteIconClicked);
        } else {
            deleteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden for no contact or a social one; otherwise emails and then addresses are merged into
     * one list, so 2 emails and 1 address give 3 rows with the emails first. Both lists empty or
     * null hide the card.
     */
    private void refreshEmailsAndAddresses() {
        if (contact == null || contact.isSocial()) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:refreshEmailsAndAddressesList() contact is null");
            emailsCard.setVisibility(View.GONE);
            return;
        }
        List<ContactData> emailsList = ContactsUtils.extractContactDataByType(contact, ContactData.DataType.Email);
        List<ContactData> addresses = ContactsUtils.extractContactDataByType(contact, ContactData.DataType.Address);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:refreshEmailsAndAddressesList() emailsList=" + emailsList + " addresses=" + addresses);
        if ((null==emailsList || emailsList.size()==0 ) && (null==addresses||addresses.size()==0)) {
            emailsCard.setVisibility(View.GONE);
        } else {
            emailsCard.setVisibility(View.VISIBLE);
            RecyclerView emailsRecyclerView = (RecyclerView) findViewById(R.id.emails);
            emailsRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            });
            emailsRecyclerView.setNestedScrollingEnabled(false);
            List<ContactData> emails = new ArrayList<>();
            if(emailsList!=null)
                emails.addAll(emailsList);
            if(addresses!=null)
                emails.addAll(addresses);

            ContactDataAdapter emailAdapter = new ContactDataAdapter(emails, this);
            emailsRecyclerView.setAdapter(emailAdapter);
        }
    }

    /**
     * Runs on every refresh, so after the favorite chain reloads the contact the star switches
     * between the full and empty image.
     */
    private void refreshFavoriteIcon()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:refreshFavoriteIcon() invoked. ");

        // Hidden for no contact, bots, social peers and native contacts.
        if ((contact == null) || (contact.isBot()) || contact.isSocial() || (!isShowFavoriteButton()))
        {
            favoriteIcon.setVisibility(View.GONE);
            favoriteIcon.setOnClickListener(null);
        }
        else
        {
            favoriteIcon.setVisibility(View.VISIBLE);
            if (contact.isFavorite())
            {
                favoriteIcon.setImageResource(R.drawable.ic_rate_star_full);
            }
            else
            {
                favoriteIcon.setImageResource(R.drawable.ic_rate_star_empty);
            }
            favoriteIcon.setOnClickListener(this::onFavoriteIconClicked);
        }
    }

    /**
     * Hides the card first so an earlier result does not stay visible. Only a contact opened with
     * EXTRA_SHOW_LAST_CALL and having at least one number queries the loader, and
     * handleLastCallLoadFinish shows the card again only when a row comes back.
     */
    private void loadLastCall()
    {
        lastCallCard.setShown(false);
        if (contact == null)
        {
            return;
        }
        boolean showLastCall = getIntent().getBooleanExtra(EXTRA_SHOW_LAST_CALL, false);
        if (!showLastCall)
        {
            return;
        }
        ArrayList<String> phoneNumbers = getPhoneNumbers();
        if (phoneNumbers != null && phoneNumbers.size() != 0) {
            Bundle data = new Bundle();
            data.putStringArrayList(SHOW_CONTACT_NUMBERS_FOR_LOADER, phoneNumbers);
            getSupportLoaderManager().restartLoader(LOADER_ID_LAST_CALL, data, this);
        }
    }

    /**
     * Lazily creates the three cards that may not exist yet; callDetailsCard has no such check and
     * must already be set. The no-info panel appears only when all four sections are hidden: no
     * numbers, no emails or addresses, no group rows and no last call.
     */
    private void refreshNoInfoView()
    {
        if (phoneNumbersCard == null)
        {
            initPhoneNumbersCard();
        }
        if (emailsCard == null)
        {
            initEmailsCard();
        }
        if (lastCallCard == null)
        {
            initLastCallCard();
        }
        if (phoneNumbersCard.getVisibility() == View.GONE && emailsCard.getVisibility() == View.GONE && callDetailsCard.getVisibility() == View.GONE && !lastCallCard.isShown())
        {
            showContactDetailsGeneralInfo();
        }
        else
        {
            findViewById(R.id.contact_details_no_info).setVisibility(View.GONE);
        }
    }

    /**
     * With a contact, lists its numbers unless it is social, in which case the list stays null and
     * the card hides. Without one, it shows a single row for contactPhoneNumber, labelled with the
     * unknown title, or with displayName when that equals the suspected-spam string.
     */
    private void refreshNumbersList()
    {
        //Local Variables

        List<ContactData> phoneNumbers = null;
        String contactsVisibleDisplayName = getString(R.string.contact_details_title_unknown);

        //If contact !=null
        if (contact != null)
        {
            if (!contact.isSocial())
            {
                phoneNumbers = ContactsUtils.extractContactDataByType(contact, ContactData.DataType.Number);
            }
        }
        else
        {
            if (displayName!=null &&displayName.equals(getString(R.string.call_suspected_spam))){
                contactsVisibleDisplayName=displayName;
            }

            ContactData contactData = new ContactData(contactPhoneNumber, ContactData.DataType.Number, contactsVisibleDisplayName, null);
            phoneNumbers = new ArrayList<>();
            phoneNumbers.add(contactData);
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:refreshNumbersList() phoneNumbers=" + phoneNumbers);
        if ((phoneNumbers == null || phoneNumbers.size() == 0) )
        {
            phoneNumbersCard.setVisibility(View.GONE);

        }
        else
        {
            phoneNumbersCard.setVisibility(View.VISIBLE);

            RecyclerView callNumbers = (RecyclerView) findViewById(R.id.phone_numbers);
            callNumbers.setLayoutManager(new LinearLayoutManager(this)
            {
                @Override
                public boolean canScrollVertically()
                {
                    return true;
                }
            });

            callNumbers.setNestedScrollingEnabled(false);
            // contactType stays null for the synthetic unknown-number row.
            ContactType contactType = null;

            if(contact!=null)
                contactType = contact.getContactType();
            ContactDataAdapter contactNumbersAdapter = new ContactDataAdapter(contactType, phoneNumbers, getRecentGroupIdForNumbers(), this);
            callNumbers.setAdapter(contactNumbersAdapter);
        }
    }

    /**
     * Precondition: contact is non-null, which loadLastCall ensures before calling. Only the raw
     * number strings are kept, in the contact's order.
     */
    private ArrayList<String> getPhoneNumbers() {
        ArrayList<ContactData> numbers = ContactsUtils.extractContactDataByType(contact, ContactData.DataType.Number);

        ArrayList<String> phoneNumbers = new ArrayList<>();
        for (ContactData number : numbers)
        {
            phoneNumbers.add(number.getData());
        }
        return phoneNumbers;
    }

    /**
     * Must follow any change of contact. loadLastCall and refreshNoInfoView come after the card
     * refreshes, since the no-info check reads the visibility those refreshes set.
     */
    private void refreshUiContent()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:refreshUiContent() invoked.");

        headerPresenter.updateHeader(contact, contactPhoneNumber, displayName);

        refreshFavoriteIcon();
        refreshDeleteIcon();
        initUploadContactView();

        refreshNumbersList();
        refreshEmailsAndAddresses();
        loadLastCall();
        refreshNoInfoView();
        updateEditIcon();
    }

    /**
     * Returns the first number whose label is non-empty, or null if there is none; an unlabeled A
     * followed by a labeled B returns B.
     */
    @Nullable
    private String getPrimaryNumber() {
        for (ContactData contactData : contact.getData()) {
            if (contactData.getDataType().equals(ContactData.DataType.Number)) {
                if (!StringUtils.isEmpty(contactData.getDataLabel())) {
                    return contactData.getData();
                }
            }
        }
        return null;
    }

    private void reportDeleteContactScreen() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallActivity:reportInCallScreen() - sending to Analytics screen: " + "Delete Contact");
        AnalyticsTracker.getInstance().logScreen("Delete Contact");
    }

    /**
     * Gives the adapter phoneNumber when the screen was opened with a recent group id, and null
     * otherwise.
     */
    private String getRecentGroupIdForNumbers() {
        String recentGroupId = getIntent().getStringExtra(EXTRA_CONTACT_RECENT_GROUP_ID);
        if (StringUtils.isEmpty(recentGroupId)) {
            return null;
        }
        return phoneNumber;
    }

    /**
     * Picks the contact in priority order: a serialized Contact extra, then a "ContactHashKey"
     * resolved through the reader, then a lookup by the number extra. Only the last path sets
     * contactPhoneNumber and displayName.
     */
    private void retrieveContact() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:retrieveContact() invoked. ");
        final Intent startIntent = getIntent();

        Serializable contactByHash = startIntent.getSerializableExtra(EXTRA_CONTACT_OBJECT_HASH);
        if (contactByHash != null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:retrieveContact() Contact has been assigned to the intent. Contact: " + contactByHash);
            contact = (Contact) contactByHash;
        } else {
            String contactHashKey = startIntent.getStringExtra("ContactHashKey");
            if (contactHashKey != null) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:retrieveContact() contact hash has been assigned to the intent. Hash: " + contactHashKey);
                contact = readerProvider.readWithContext(this).getContactByContactHash(contactHashKey);

                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:retrieveContact() after getContactByContactHash: " + contact);

            } else {
                // This local shadows the field; the field is assigned explicitly below, and the
                // later null check reads the local.
                String contactPhoneNumber = startIntent.getStringExtra(EXTRA_CONTACT_PHONE_NUMBER);
                if (contactPhoneNumber != null) {
                    this.contactPhoneNumber = contactPhoneNumber;
                    contact = ContactLookup.getInstance().findByPhoneNumber(contactPhoneNumber);
                } else {
                    this.contactPhoneNumber = "";
                }

                // Plus signs are stripped from both the name and the number before the choice, so
                // "+123" becomes "123"; a missing extra stays null.
                String unknownNumberDisplayName  = getIntent().getStringExtra(EXTRA_DISPLAY_NAME_OF_UNKNOWN_NUMBER);
                unknownNumberDisplayName = (unknownNumberDisplayName==null)?null:unknownNumberDisplayName.replace("+","");
                String numberIn = (contactPhoneNumber!=null)?contactPhoneNumber.replace("+",""):null;
                displayName = CallsViewHelper.nameOrUnknown(this,unknownNumberDisplayName,numberIn);
            }
        }
    }

    /**
     * Shows the card only for a non-empty group, then re-checks the no-info panel, binds the
     * cursor and loads app-center apps for the call id at the cursor's current row.
     */
    private void handleCallDetailsLoadFinish(RecentCallCursor recentCallCursor)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:handleCallDetailsLoadFinish() invoked");
        if (recentCallCursor != null && recentCallCursor.getCount() > 0)
        {
            callDetailsCard.setVisibility(View.VISIBLE);
            refreshNoInfoView();

            RecyclerView callDetailsPhoneNumber = (RecyclerView) findViewById(R.id.call_details);
            callDetailsPhoneNumber.setLayoutManager(new LinearLayoutManager(this)
            {
                @Override
                public boolean canScrollVertically()
                {
                    return true;
                }
            });
            callDetailsPhoneNumber.setNestedScrollingEnabled(false);
            callDetailsPhoneNumber.setAdapter(new CallDetailsAdapter(recentCallCursor));
            loadAppCenterApps(recentCallCursor.getCallId());
        }
    }

    /**
     * Analytics event carrying the opened app id and a fixed call-log source.
     */
    private void trackAppOpened(String appId) {
        Map<String, Object> params = new HashMap<>();
        params.put("App", appId);
        params.put("Source", "Call Log");
        AnalyticsTracker.getInstance().logEventWithParams("My Apps", params);
    }

    /**
     * First step of the favorite chain, in the same shape as handleUploadComplete: the queue is
     * cleared either way, success moves on to the directory sync, and failure hides the progress
     * dialog and reports the error.
     */
    private void handleFavoriteComplete(UploadFavoritesSyncAdapter.UploadFavoritesSyncAdapterNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:run() onFavoriteComplete runnable invoked. ");
        if (favoriteUuid.equals(notification.getSyncAdapterUuid())) {
            favoriteManager.clearFavorites();
            if (notification.getSuccess()) {
                SyncContactsManager.getInstance().syncOneSyncAdapter(directorySyncAdapter);
            } else {
                deleteRequested = false;

                showProgressBar(false);
                showErrorDialog(getString(R.string.contact_details_favorite_action_failed_msg), getString(R.string.contact_details_favorite_action_failed_title));
            }
        } else {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:run() onFavoriteComplete. Notification does not have the correct UUID. Correct UUID: " + favoriteUuid);
        }
    }

    /**
     * A null or empty cursor leaves the card hidden, as loadLastCall set it.
     */
    private void handleLastCallLoadFinish(RecentCallCursor cursor)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:handleLastCallLoadFinish() invoked.");
        if (cursor != null && cursor.getCount() > 0)
        {
            lastCallCard.setShown(true);
            lastCallCard.bind(cursor);
            refreshNoInfoView();
            loadAppCenterApps(cursor.getCallId());
        }
    }

    /**
     * Add-user drawable for a contactless screen, edit drawable otherwise; the icon's visibility
     * is decided in initEditContactView.
     */
    private void updateEditIcon() {
        if (contact == null) {
            editIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_icn_add_user));
        } else {
            editIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_edit));
        }
    }

    /**
     * moveToFirst returns false on an empty cursor, which hides the notes card; the adapter is
     * bound either way.
     */
    private void handleLanvoRixLoadFinish(final LanvoRixCursor data) {
        int visibility = View.VISIBLE;
        final boolean hasNotes = data.moveToFirst();
        if (!hasNotes) {
            visibility = View.GONE;
        }
        LanvoRixAdapter lanvoRixAdapter = new LanvoRixAdapter(data);
        RecyclerView lanvoRix = (RecyclerView) findViewById(R.id.notes_card_list);
        lanvoRix.setNestedScrollingEnabled(false);
        lanvoRix.setLayoutManager(new LinearLayoutManager(this));
        lanvoRix.setAdapter(lanvoRixAdapter);
        findViewById(R.id.notes_card).setVisibility(visibility);
    }

    /**
     * Bots get an image in place of the text, with the whole details container hidden; any other
     * case gets the text.
     */
    private void showContactDetailsGeneralInfo() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:showContactDetailsGeneralInfo() invoked.");
        findViewById(R.id.contact_details_no_info).setVisibility(View.VISIBLE);

        if ((contact != null) && (contact.isBot())) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:showContactDetailsGeneralInfo() BOT.");

            findViewById(R.id.contact_details_container).setVisibility(View.GONE);
            findViewById(R.id.contact_details_no_info_text).setVisibility(View.GONE);
            findViewById(R.id.contact_details_no_info_image).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.contact_details_no_info_image)).setImageResource(R.drawable.img_contact_details_vee);
        } else {
            findViewById(R.id.contact_details_no_info_text).setVisibility(View.VISIBLE);
        }
    }

    /**
     * When hasNativeContact is true the primary labeled number is dialled rather than the tapped
     * one.
     */
    private void openContactActions(ContactData contactData) {
        String phoneNumberForClick = hasNativeContact() ? getPrimaryNumber() : contactData.getData();
        DialogCancelAction cancelAction = new DialogCancelAction(this);
        // With no contact, an empty display name is passed.
        String name = contact != null ? contact.getDisplayName() : "";
        callActions.executeCall(this, phoneNumberForClick, name, "", cancelAction);
        StartCallReporter.reportStartCall(StartCallReporter.StartCallSource.CONTACT_DETAILS_LIST);
    }

    /**
     * Row order matters to onAddContactOptionSelected, which reads the ActionItem id of the tapped
     * row.
     */
    private void showCreateOrAddDialog() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:showCreateOrAddDialog() invoked.");

        List<ActionItem> list = new ArrayList<ActionItem>(2);
        list.add(new ActionItem(R.drawable.ic_icn_add_user_black, R.string.call_cell_dialog_add_contact, ADD_CONTACTS_REQ_CODE));
        list.add(new ActionItem(R.drawable.ic_icn_addressbook, R.string.call_cell_dialog_add_existing_contact, CREATE_CONTACTS_REQ_CODE));
        ActionOptionAdapter optionsAdapter = new ActionOptionAdapter(this, R.layout.action_option_cell, list);

        AlertDialog.Builder optionsDialog = new AlertDialog.Builder(this);
        optionsDialog.setAdapter(optionsAdapter,
                (dialog, which) -> onAddContactOptionSelected(list, dialog, which));
        optionsDialog.show();
    }

    /**
     * The dialog reports back through onDeleteConfirmed or onDeleteCancelled.
     */
    private void showDeleteDialog() {
        DeleteContactDialog.newInstance(contact).show(getSupportFragmentManager(), "deleteContactDialog");
    }

    /**
     * Sets a new adapter on each call, so when both the call-details and the last-call loads find
     * apps, the list shows those from the later result.
     */
    private void showAppCenterCard(List<AppCenterApplicationData> applications, String callId,
                                  AppCenterCatalog catalog) {
        LinearLayout card = findViewById(R.id.app_center_card);
        RecyclerView cardList = findViewById(R.id.app_center_card_list);
        card.setVisibility(View.VISIBLE);
        findViewById(R.id.app_center_separator).setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        cardList.setNestedScrollingEnabled(false);
        cardList.setLayoutManager(layoutManager);
        AppCenterAdapter adapter = new AppCenterAdapter(
                (position) -> onAppCenterItemClicked(applications, catalog, callId, position),
                applications, false);
        cardList.setAdapter(adapter);
    }

    /**
     * Framework dialog with a single OK button whose null listener just closes it;
     * dismissErrorDialog logs the dismissal.
     */
    private void showErrorDialog(String msg, String title) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:showErrorMsg() Msg: " + msg + ", Title: " + title);

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(ContactDetailsActivity.this, android.app.AlertDialog.THEME_HOLO_LIGHT);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setTitle(title);
        dialogBuilder.setPositiveButton(R.string.contact_details_ok_text, null);
        android.app.AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.setOnDismissListener(ContactDetailsActivity::dismissErrorDialog);
        alertDialog.show();
    }


    private void loadAppCenterApps(String uuid) {
        loadAppCenterAppsWith(uuid, AppCenterCatalog.Companion.getInstance(), AppCenterManager.getInstance());
    }

    /**
     * Keeps at most one dialog on screen: any previous one is dismissed first, and show=false only
     * dismisses.
     */
    private void showProgressBar(boolean show) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsActivity:showProgressBar() invoked. Show: " + show);

        //Stops previous progress dialog
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (show) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.contact_details_please_wait));
        }
    }

    /**
     * Shows at most one tooltip, in the order presence header, favorite, upload; each show call
     * returns true when it displayed something, which ends the chain. Nothing is shown for no
     * contact or for bots.
     */
    private void showTooltips() {
        if ((contact == null) || (contact.isBot())) {
            return;
        }
        TooltipManager tooltipManager = new TooltipManager(this);

        if (hasNativeContact()) {
            if (tooltipManager.showForView(TOOLTIP_ID_HEADER_PRESENCE, findViewById(R.id.avatar_view), TooltipManager.TooltipPosition.BOTTOM, R.string.tooltip_text_tip_id_contact_details_presence, R.style.ToolTip)) {
                return;
            }
        }

        // Relies on refreshFavoriteIcon having run during onCreate, so the visibility check
        // reflects the current contact.
        if (ContactType.BUSINESS_CONTACT.equals(contact.getContactType()) && !contact.isFavorite() && (favoriteIcon.getVisibility() == View.VISIBLE)) {
            if (tooltipManager.showAnchored(TOOLTIP_ID_FAVORITE, favoriteIcon, TooltipManager.TooltipPosition.BOTTOM, R.string.tooltip_text_tip_id_contact_details_favorite, R.style.ToolTip)) {
                return;
            }
        }

        if (uploadIcon.getVisibility() == View.VISIBLE) {
            tooltipManager.showAnchored(TOOLTIP_ID_UPLOAD_TO_PHONEBOOK, uploadIcon, TooltipManager.TooltipPosition.BOTTOM, R.string.tooltip_text_tip_id_contact_details_upload, R.style.ToolTip);
        }
    }

    /**
     * Draws one random UUID at construction and returns that same value on every load.
     */
    private static class UuidSupplier extends OverridableLoader<String> {
        private final String uuid = UUID.randomUUID().toString();
        @Override
        public String load() { return uuid; }
    }
}
