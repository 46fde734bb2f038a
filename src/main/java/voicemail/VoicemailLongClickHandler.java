/*
 * Builds the long-press option menus for voicemail rows and passes the chosen option to a
 * LongClickCallbacks implementation. The constructor fills one fixed ActionItem list per caller
 * category. getLongClickListener then picks a category from the caller's address (company contact,
 * other contact, invalid number, blocked or unblocked number). It pairs that list with a
 * SparseArray of argument Bundles keyed by the same request codes the items carry.
 * getCopyLongClickListener does the same for copying a transcription, and onOptionSelected reads
 * back the bundle keys written by the matching put*Args helper and calls the corresponding
 * callback.
 */
package voicemail;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.vocalocity.Administration.R;

import java.util.ArrayList;

import account.AccountManager;
import app.account2.CallBlockManager;
import app.chat.ContactsUtils;
import menu.ActionItem;
import menu.ContactLongClickListener;
import lookup.ContactLookup;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import contacts2.Contact;

class VoicemailLongClickHandler implements ContactLongClickListener.OptionSelectedListener {

    /**
     * The item lists are built once in the constructor and shared by every listener this handler
     * creates; the listener factories only add fresh argument bundles for each row.
     */
    private final ArrayList<ActionItem> copyItems = new ArrayList<>();
    private final ArrayList<ActionItem> contactItems = new ArrayList<>();
    /**
     * Used for valid numbers with no matching contact that are not blocked; this list offers block
     * (code 5).
     */
    private final ArrayList<ActionItem> unknownCallerItems = new ArrayList<>();
    /**
     * Used for valid numbers with no matching contact that are currently blocked; this list offers
     * unblock (code 6) instead of block.
     */
    private final ArrayList<ActionItem> BlockedCallerItems = new ArrayList<>();
    private final ArrayList<ActionItem> deleteOnlyItems = new ArrayList<>();
    /**
     * This is the only list whose contents depend on a constructor flag: the meeting item (code 7)
     * is present only when meetings are enabled.
     */
    private final ArrayList<ActionItem> meetingItems = new ArrayList<>();
    private final LongClickCallbacks callbacks;
    
    
    /**
     * meetingsEnabled is read only here, so a different setting needs a new handler.
     */
    VoicemailLongClickHandler(LongClickCallbacks callbacks, boolean meetingsEnabled) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailLongClickHandler:VoicemailLongClickHandler() invoked.");

        this.callbacks = callbacks;

        initCopyItems();
        initAddContactItems();
        initBlockItems();
        initUnblockItems();
        initDeleteItems();
        initMeetingItems(meetingsEnabled);
    }

    /**
     * Chooses the menu by caller. A matched company contact gets call, the optional meeting item
     * and delete. Any other matched contact gets call and delete. An unmatched address that the
     * call-block manager rejects as invalid gets add contact, call and delete. A valid unmatched
     * address gets add contact, call, delete and either unblock or block, depending on its current
     * block state. Contact lookup runs first, so a number that matches a contact is never offered
     * block or unblock.
     */
    @NonNull
    ContactLongClickListener getLongClickListener(long voicemailId, long voicemailBoxId, String address) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailLongClickHandler:getLongClickListener() invoked.");

        Contact contact = ContactLookup.getInstance().findContactByNumber(address);
        CallBlockManager callBlockManager = AccountManager.getInstance().getCallBlockManager();

        if (contact != null) {
            if (ContactsUtils.isCompanyContact(contact)) {
                return createMeetingListener(voicemailId, voicemailBoxId, address, contact);
            } else {
                return createDeleteOnlyListener(voicemailId, voicemailBoxId, address);
            }

        } else if (!callBlockManager.isValidNumber(address)) {
            return createAddContactListener(voicemailId, voicemailBoxId, address);

        } else if (callBlockManager.isNumberBlocked(address)) {
            return createUnblockListener(voicemailId, voicemailBoxId, address);

        } else {
            return createBlockListener(voicemailId, voicemailBoxId, address);
        }
    }

    /**
     * Blocked caller: this adds bundles for add contact (0), call (1), delete (3) and unblock (6),
     * matching the four items in BlockedCallerItems.
     */
    @NonNull
    private ContactLongClickListener createUnblockListener(long voicemailId, long voicemailBoxId, String address) {
        SparseArray<Bundle> contactBundleMap = new SparseArray<>();
        putAddContactArgs(contactBundleMap, address);
        putCallNumberArgs(contactBundleMap, address);
        putVoicemailArgs(contactBundleMap, voicemailId, voicemailBoxId);
        putUnblockNumberArgs(contactBundleMap, address);

        return new ContactLongClickListener(BlockedCallerItems, contactBundleMap, this);
    }

    /**
     * Unblocked valid caller: these are the same bundles as the unblock case, except that code 5
     * carries the number for blocking.
     */
    @NonNull
    private ContactLongClickListener createBlockListener(long voicemailId, long voicemailBoxId, String address) {       
        SparseArray<Bundle> contactBundleMap = new SparseArray<>();
        putBlockNumberArgs(contactBundleMap, address);
        putAddContactArgs(contactBundleMap, address);
        putVoicemailArgs(contactBundleMap, voicemailId, voicemailBoxId);
        putCallNumberArgs(contactBundleMap, address);

        return new ContactLongClickListener(unknownCallerItems, contactBundleMap, this);
    }

    /**
     * Invalid number: no block or unblock bundle is added, matching contactItems, which has no
     * such item.
     */
    @NonNull
    private ContactLongClickListener createAddContactListener(long voicemailId, long voicemailBoxId, String address) {
        SparseArray<Bundle> contactBundleMap = new SparseArray<>();
        putAddContactArgs(contactBundleMap, address);
        putCallNumberArgs(contactBundleMap, address);
        putVoicemailArgs(contactBundleMap, voicemailId, voicemailBoxId);

        return new ContactLongClickListener(contactItems, contactBundleMap, this);
    }

    /**
     * Company contact: the meeting bundle (7) carries the contact hash rather than the number. It
     * is added whether or not meetingItems holds a code-7 item.
     */
    @NonNull
    private ContactLongClickListener createMeetingListener(long voicemailId, long voicemailBoxId, String address, Contact contact) {
        SparseArray<Bundle> contactBundleMap = new SparseArray<>();
        putCallNumberArgs(contactBundleMap, address);
        putVoicemailArgs(contactBundleMap, voicemailId, voicemailBoxId);
        putContactHashArgs(contactBundleMap, contact.getContactHash());

        return new ContactLongClickListener(meetingItems, contactBundleMap, this);
    }

    /**
     * Non-company contact: only call and delete arguments are added, matching deleteOnlyItems.
     */
    @NonNull
    private ContactLongClickListener createDeleteOnlyListener(long voicemailId, long voicemailBoxId, String address) {
        SparseArray<Bundle> contactBundleMap = new SparseArray<>();
        putCallNumberArgs(contactBundleMap, address);
        putVoicemailArgs(contactBundleMap, voicemailId, voicemailBoxId);

        return new ContactLongClickListener(deleteOnlyItems, contactBundleMap, this);
    }

    /**
     * Builds a single-item menu for the transcription text. The text is stored under code 4, the
     * same code as the copy ActionItem, and onOptionSelected reads it back from
     * voicemail_transcription_key.
     */
    @NonNull
    ContactLongClickListener getCopyLongClickListener(String transcription) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailLongClickHandler:getCopyLongClickListener() invoked.");

        SparseArray<Bundle> contactBundleMap = new SparseArray<>();
        Bundle bundle = new Bundle();
        bundle.putString("voicemail_transcription_key", transcription);
        contactBundleMap.put(4, bundle);

        return new ContactLongClickListener(copyItems, contactBundleMap, this);
    }

    /**
     * Each case reads the key that the corresponding put*Args helper wrote; for example, code 3
     * reads voicemail_id_key and voicemail_box_id_key from putVoicemailArgs. Any other code,
     * including 2, throws IllegalArgumentException.
     */
    @Override
    public void onOptionSelected(int requestCode, Bundle data) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailLongClickHandler:onCellLongClicked() invoked." +
                " requestCode: " + requestCode + ", data: " + data);

        String phoneNumber;
        long voicemailId;
        long voicemailBoxId;
        String transcription;
        String contactHash;

        // request codes: 0 add contact, 1 call, 3 delete, 4 copy, 5 block, 6 unblock, 7 meeting
        switch (requestCode) {
            case 0:
                phoneNumber = data.getString("phone_number_key");
                callbacks.addContact(phoneNumber);
                break;
            case 1:
                phoneNumber = data.getString("phone_number_key");
                callbacks.callNumber(phoneNumber);
                break;
            case 4:
                transcription = data.getString("voicemail_transcription_key");
                callbacks.copyTranscription(transcription);
                break;
            case 3:
                voicemailId = data.getLong("voicemail_id_key");
                voicemailBoxId = data.getLong("voicemail_box_id_key");
                callbacks.onDeleteVoicemail(voicemailId, voicemailBoxId);
                break;
            case 5:
                phoneNumber = data.getString("phone_number_key");
                callbacks.blockNumber(phoneNumber);
                break;
            case 6:
                phoneNumber = data.getString("phone_number_key");
                callbacks.unblockNumber(phoneNumber);
                break;
            case 7:
                contactHash = data.getString("contact_hash_key");
                callbacks.openMeeting(contactHash);
                break;
            default:
                throw new IllegalArgumentException("The request code " + requestCode + " is not supported");
        }
    }
    
    /**
     * The order of the add calls is the menu order: call, then meeting when enabled, then delete.
     */
    private void initMeetingItems(boolean meetingsEnabled) {
        meetingItems.add(new ActionItem(R.drawable.icn_phone_black, R.string.voicemail_fragment_dialog_call_number, 1));
        if (meetingsEnabled) {
            meetingItems.add(new ActionItem(R.drawable.icn_meeting_call, R.string.voicemail_fragment_dialog_meeting, 7));
        }
        meetingItems.add(new ActionItem(R.drawable.ic_icn_delete_dark, R.string.voicemail_fragmet_dialog_delete_option, 3));
    }

    private void initDeleteItems() {
        deleteOnlyItems.add(new ActionItem(R.drawable.icn_phone_black, R.string.voicemail_fragment_dialog_call_number, 1));
        deleteOnlyItems.add(new ActionItem(R.drawable.ic_icn_delete_dark, R.string.voicemail_fragmet_dialog_delete_option, 3));
    }

    /**
     * The items are add contact, call, unblock and delete; the unblock item's code 6 pairs with
     * the bundle from putUnblockNumberArgs.
     */
    private void initUnblockItems() {
        BlockedCallerItems.add(new ActionItem(R.drawable.ic_icn_add_user_black, R.string.voicemail_fragment_dialog_add_contact, 0));
        BlockedCallerItems.add(new ActionItem(R.drawable.icn_phone_black, R.string.voicemail_fragment_dialog_call_number, 1));
        BlockedCallerItems.add(new ActionItem(R.drawable.ic_dialogue_block_call, R.string.voicemail_fragment_dialog_long_click_unblock_number, 6));
        BlockedCallerItems.add(new ActionItem(R.drawable.ic_icn_delete_dark, R.string.voicemail_fragmet_dialog_delete_option, 3));
    }

    private void initBlockItems() {
        unknownCallerItems.add(new ActionItem(R.drawable.ic_icn_add_user_black, R.string.voicemail_fragment_dialog_add_contact, 0));
        unknownCallerItems.add(new ActionItem(R.drawable.icn_phone_black, R.string.voicemail_fragment_dialog_call_number, 1));
        unknownCallerItems.add(new ActionItem(R.drawable.ic_dialogue_block_call, R.string.voicemail_fragment_dialog_long_click_block_number, 5));
        unknownCallerItems.add(new ActionItem(R.drawable.ic_icn_delete_dark, R.string.voicemail_fragmet_dialog_delete_option, 3));
    }
    
    /**
     * Used when the address is not a valid number; this list offers no block or unblock item.
     */
    private void initAddContactItems() {
        contactItems.add(new ActionItem(R.drawable.ic_icn_add_user_black, R.string.voicemail_fragment_dialog_add_contact, 0));
        contactItems.add(new ActionItem(R.drawable.icn_phone_black, R.string.voicemail_fragment_dialog_call_number, 1));
        contactItems.add(new ActionItem(R.drawable.ic_icn_delete_dark, R.string.voicemail_fragmet_dialog_delete_option, 3));
    }

    private void initCopyItems() {
        copyItems.add(new ActionItem(R.drawable.ic_copy, R.string.voicemail_fragmet_dialog_copy_option, 4));
    }

    private void putUnblockNumberArgs(SparseArray<Bundle> contactBundleMap, String address) {
        Bundle unblockBundle = new Bundle();
        unblockBundle.putString("phone_number_key", address);
        contactBundleMap.put(6, unblockBundle);
    }

    private void putContactHashArgs(SparseArray<Bundle> contactBundleMap, String contactHash) {
        Bundle contactHashBundle = new Bundle();
        contactHashBundle.putString("contact_hash_key", contactHash);
        contactBundleMap.put(7, contactHashBundle);
    }

    /**
     * Both ids go into one bundle under code 3, so the delete callback receives them together.
     */
    private void putVoicemailArgs(SparseArray<Bundle> contactBundleMap, long voicemailId, long voicemailBoxId) {
        Bundle deleteBundle = new Bundle();
        deleteBundle.putLong("voicemail_id_key", voicemailId);
        deleteBundle.putLong("voicemail_box_id_key", voicemailBoxId);
        contactBundleMap.put(3, deleteBundle);
    }

    private void putBlockNumberArgs(SparseArray<Bundle> contactBundleMap, String address) {
        Bundle blockBundle = new Bundle();
        blockBundle.putString("phone_number_key", address);
        contactBundleMap.put(5, blockBundle);
    }

    private void putAddContactArgs(SparseArray<Bundle> contactBundleMap, String address) {
        Bundle addContactBundle = new Bundle();
        addContactBundle.putString("phone_number_key", address);
        contactBundleMap.put(0, addContactBundle);
    }

    /**
     * The add contact, call, block and unblock bundles all store the number under
     * phone_number_key; they differ only in their SparseArray key, which is the request code.
     */
    private void putCallNumberArgs(SparseArray<Bundle> contactBundleMap, String address) {
        Bundle callBundle = new Bundle();
        callBundle.putString("phone_number_key", address);
        contactBundleMap.put(1, callBundle);
    }

    /**
     * Receives the actions dispatched by onOptionSelected, with one method for each supported
     * request code.
     */
    interface LongClickCallbacks {
        void addContact(String address);
        void callNumber(String address);
        void onDeleteVoicemail(long voicemailId, long voicemailBoxId);
        void copyTranscription(String transcription);
        void blockNumber(String address);
        void unblockNumber(String address);
        void openMeeting(String contactHash);
    }
}
