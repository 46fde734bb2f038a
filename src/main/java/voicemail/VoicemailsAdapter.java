/*
 * Backs a sectioned RecyclerView list of voicemails read from a VoicemailCursor; each row shows
 * the caller, a subtitle and a time, and can expand into a card with the transcription and
 * playback controls. Per-voicemail UI state is kept in cardStatuses, keyed by voicemail id, so it
 * survives rebinding and can be exported through getCardStatuses. Download and delete results from
 * VoicemailManager are posted to the main thread, written into that map, and followed by a notify
 * call, so onBindViewHolder and setMediaPlayerUI redraw from the stored state. At most one
 * VoicemailMediaPlayer is held at a time, and playingViewHolder marks the row that shows its
 * controls. Long clicks go through VoicemailLongClickHandler, which calls back into the call,
 * contact, block, meeting, copy and delete methods here.
 */
package voicemail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.contacts.editor.ContactEditorActivity;
import com.solvidor.timetocall.ui.AvatarView;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.contacts.AddToExistingContactActivity;

import account.AccountManager;

import analytics.StartCallReporter;
import analytics.VoicemailUiActionsReporter;

import app.chat.ActivityUtils;
import app.chat.ContactsUtils;
import app.chat.OverridableReader;
import app.features.FeaturesProvider;
import app.launch.CallLauncher;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.ui.HeaderViewHolder;
import app.ui.SectionHeaderAdapter;
import app.util.StringUtils;

import menu.ActionItem;
import menu.ActionOptionAdapter;

import contacts2.Contact;

import lookup.ContactLookup;

import voicemail2.VoicemailCursor;
import voicemail2.VoicemailManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements the long-click callbacks so the row menu can act on voicemails, and the download and
 * delete callbacks so VoicemailManager reports its results back to this adapter.
 */
class VoicemailsAdapter extends SectionHeaderAdapter implements VoicemailLongClickHandler
        .LongClickCallbacks, VoicemailManager.DownloadCallback, VoicemailManager.DeleteCallback {

    private static final String TAG = "VoicemailsAdapter";
    /**
     * Fragment tag passed to the host when it shows the dialog for a failed call.
     */
    private static final String CALL_FAILED_TAG = "call_failed_fragment";

    /**
     * Supplies the CallLauncher, which is read once per adapter in the constructor and then reused
     * for every call.
     */
    private static final OverridableReader<CallLauncher> CALL_LAUNCHER_FACTORY =
            new OverridableReader<CallLauncher>() {
                @Override
                public CallLauncher read() {
                    return new CallLauncher();
                }
            };

    /**
     * Builds a new player each time playback starts on a row that is not already the playing row.
     */
    private static final OverridableReader<VoicemailMediaPlayer> PLAYER_FACTORY =
            new OverridableReader<VoicemailMediaPlayer>() {
                @Override
                public VoicemailMediaPlayer readPlayback(VoicemailMediaPlayer.PlaybackListener listener, long voicemailId, String path, boolean speakerOn, int position, Context context) {
                    return new VoicemailMediaPlayer(listener, voicemailId, path, speakerOn, position, context);
                }
            };

    /**
     * Supplies the activity and shows dialogs, and handles block, unblock and meeting requests.
     */
    private final VoicemailView host;

    /**
     * Menu entries for the add-contact dialog; their ids, 0 and 1, are the values matched by the
     * switch in addContact.
     */
    private final ArrayList<ActionItem> clickOptions = new ArrayList<>();
    private ActionOptionAdapter optionsAdapter;
    /**
     * Shared, position-based cursor: binding methods move it and then read the current row, so
     * every getter depends on the last moveToPosition call.
     */
    private VoicemailCursor cursor;
    private final VoicemailLongClickHandler longClickHandler;
    /**
     * Card state keyed by voicemail id; entries are created on demand by getCardStatus and are
     * read and written on the UI thread.
     */
    private final HashMap<Long, AudioCardState> cardStatuses;
    /**
     * Null until the first play; it is replaced when a different voicemail is played, and released
     * and nulled when its own voicemail is deleted.
     */
    private VoicemailMediaPlayer mediaPlayer;
    /**
     * Row currently showing the player's controls and receiving progress updates; it is cleared on
     * recycle, completion and delete so updates never land on a row that now shows another
     * voicemail.
     */
    private VoicemailViewHolder playingViewHolder;

    /**
     * Static, so it is shared by all adapters; it is only read in the constructor to get the
     * meeting flag.
     */
    private static FeaturesProvider provider = new FeaturesProvider();
    private CallLauncher callLauncher;

    /**
     * host is assigned before buildClickOptions because that method calls getActivity. A non-null
     * map is used as given, not copied, so card state passed in from an earlier adapter carries
     * over.
     */
    @SuppressLint("UseSparseArrays")
    VoicemailsAdapter(VoicemailCursor cursor, VoicemailView host,
                      HashMap<Long, AudioCardState> cardStatuses) {
        this.cursor = cursor;
        this.host = host;
        if (cardStatuses == null) {
            this.cardStatuses = new HashMap<>();
        } else {
            this.cardStatuses = cardStatuses;
        }
        callLauncher = CALL_LAUNCHER_FACTORY.read();

        buildClickOptions();
        // The meeting flag is read only once here, so a later change in features does not reach
        // this handler.
        longClickHandler = new VoicemailLongClickHandler(this, provider.getFeatures().isMeetingEnabled());
    }

    /**
     * Called once from the constructor; the list is only appended to, so a second call would add
     * duplicate entries.
     */
    private void buildClickOptions() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                TAG + ":buildClickOptionsForAddContact() invoked.");

        clickOptions.add(new ActionItem(R.drawable.ic_icn_add_user_black, R.string
                .voicemail_fragment_dialog_create_new_contact, 0));
        clickOptions.add(new ActionItem(R.drawable.ic_icn_addressbook, R.string
                .voicemail_fragment_dialog_add_to_existing_contact, 1));
        // The adapter is bound to the host activity at construction, and every add-contact dialog
        // reuses it.
        optionsAdapter = new ActionOptionAdapter(getActivity(), R.layout.action_option_cell,
                clickOptions);
    }

    /**
     * Returns a row's controls to their starting state: play shown, elapsed 00:00, remaining equal
     * to the full length. Example: boundTime 65000 gives a remaining time of "01:05".
     */
    private void resetCard(final VoicemailViewHolder viewHolder) {
        viewHolder.playButton.setVisibility(View.VISIBLE);
        viewHolder.pauseButton.setVisibility(View.GONE);
        viewHolder.timerUp.setText(formatDuration(0));
        viewHolder.timerDown.setText(formatDuration(viewHolder.boundTime));
        viewHolder.seekBar.setProgress(0);
    }

    /**
     * Dims the row and shows the delete spinner while a delete is pending. The expanded part is
     * hidden while deleting or while the card is closed. The call to getCardStatus creates a state
     * entry if none exists.
     */
    private void updateCardState(final long voicemailId, final VoicemailViewHolder viewHolder,
                                 boolean inDelete) {
        viewHolder.displayName.setAlpha(inDelete ? 0.5f : 1.0f);
        viewHolder.subtitle.setAlpha(inDelete ? 0.5f : 1.0f);

        viewHolder.time.setVisibility(inDelete ? View.INVISIBLE : View.VISIBLE);
        viewHolder.expandedView.setVisibility((inDelete || !getCardStatus(voicemailId).cardOpen)
                ? View.GONE : View.VISIBLE);
        viewHolder.minView.setAlpha(inDelete ? 0.5f : 1.0f);
        viewHolder.deleteProgressBar.setVisibility((inDelete) ? View.VISIBLE : View.GONE);
    }

    /**
     * Tears down the player first if it holds this voicemail, so audio stops before the row goes.
     * The row is marked in-delete and the whole list is rebound to show the spinner.
     * onDeleteResult later clears that flag.
     */
    private void deleteVoicemail(long voicemailId, long voicemailBoxId) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                TAG + ":deleteVoicemail() invoked with voicemailId: " + voicemailId
                        + " voicemailBoxId: "
                        + voicemailBoxId);

        if (mediaPlayer != null && mediaPlayer.getVoicemailId() == voicemailId) {
            mediaPlayer.pause();
            mediaPlayer.release();
            playingViewHolder = null;
            mediaPlayer = null;
        }
        AudioCardState cardStatus = getCardStatus(voicemailId);
        cardStatus.inDeleteProcess = true;
        VoicemailManager.getInstance().deleteVoicemail(voicemailBoxId, voicemailId, this);
        notifyDataSetChanged();
        VoicemailUiActionsReporter.reportVoicemailAction(VoicemailUiActionsReporter
                .VoicemailAction
                .DELETE);
    }

    /**
     * Formats milliseconds as minutes and seconds, with minutes not wrapped into hours. Example:
     * 125000 gives s=5, m=2, so "02:05". 3725000 gives "62:05".
     */
    private String formatDuration(long milliseconds) {
        long s = (milliseconds / 1000) % 60;
        long m = (milliseconds / 1000) / 60;
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Lazily creates state for a voicemail and throws off the main thread. That check is why every
     * VoicemailManager callback posts its work to a main-looper Handler first.
     */
    @UiThread
    private AudioCardState getCardStatus(long voicemailId) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.VOICEMAIL,
                TAG + ":getCardStatus() invoked with voicemailId: " + voicemailId);

        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    TAG + ":getCardStatus() should run only on the UI thread.");
        }
        AudioCardState cardStatus = cardStatuses.get(voicemailId);
        if (cardStatus == null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL,
                    TAG + ":getCardStatus() no status found for voicemailId: " + voicemailId + ", "
                            + "will create a new one.");
            cardStatus = new AudioCardState(getActivity());
            cardStatuses.put(voicemailId, cardStatus);
        }
        return cardStatus;
    }

    /**
     * The label is a fixed type string for a known contact; otherwise it is the CNAM, or the
     * unknown text if the CNAM is empty. It is then combined with the length. Under a minute shows
     * seconds; otherwise only whole minutes. Example: 45000 gives minutes 0, so "45" seconds.
     * 130000 gives minutes 2, and the remaining 10 seconds are dropped.
     */
    private String buildSubtitle(VoicemailCursor cursor) {
        Contact contact = ContactLookup.getInstance().findContact(cursor.getCallerId());
        String res;
        long diff = cursor.getDuration();
        long seconds = (diff / 1000) % 60;
        int minutes = (int) ((diff / 1000) / 60);
        if (contact != null) {
            res = SolvidorMobile.getInstance().getApplicationContext().getString(R.string
                    .voicemail_fragmet_cell_subtitle_type);
        } else {
            res = cursor.getCnam();
            if (StringUtils.isEmpty(res)) {
                res =
                        SolvidorMobile.getInstance().getApplicationContext().getString(R.string
                                .voicemail_fragmet_cell_subtitle_cnam_unknown);
            }
        }

        if (minutes == 0) {
            res = String.format(SolvidorMobile.getInstance().getApplicationContext().getString(R
                            .string.voicemail_fragmet_cell_type),
                    res, String.format(SolvidorMobile.getInstance().getApplicationContext()
                                    .getString(R.string.voicemail_fragmet_cell_subtitle_sec),
                            seconds));
        } else {
            res = String.format(SolvidorMobile.getInstance().getApplicationContext().getString(R
                            .string.voicemail_fragmet_cell_type),
                    res, String.format(
                            SolvidorMobile.getInstance().getApplicationContext().getString(R
                                    .string.voicemail_fragmet_cell_subtitle_min), minutes));
        }

        return res;
    }

    /**
     * Shows only the time of day, using the device's 12 or 24 hour setting.
     */
    private String formatTimestamp(VoicemailCursor cursor) {
        java.text.DateFormat formatter = DateFormat.getTimeFormat(
                SolvidorMobile.getInstance().getApplicationContext());
        return formatter.format(new Date(cursor.getCreateTime().getTimeInMillis()));
    }

    /**
     * Reports the action before opening the picker, so the report is sent even if the activity
     * does not start.
     */
    private void addToExistingContact(String phoneNumber) {
        VoicemailUiActionsReporter.reportVoicemailAction(VoicemailUiActionsReporter
                .VoicemailAction
                .ADD_TO_EXISTING_CONTACT);

        AddToExistingContactActivity.start(getActivity(), phoneNumber);
    }

    /**
     * Reports the action and then opens the contact editor in add mode with the number filled in.
     */
    private void createNewContact(String phoneNumber) {
        VoicemailUiActionsReporter.reportVoicemailAction(VoicemailUiActionsReporter
                .VoicemailAction
                .ADD_CONTACT);

        ContactEditorActivity.startAtAddMode(getActivity(), phoneNumber);
    }

    /**
     * Resets playback position, speaker, open state and error, but keeps path, so reopening the
     * card does not download again. Each getCardStatus call returns the same stored object.
     */
    private void resetCardStatus(long voicemailId) {
        getCardStatus(voicemailId).currentTime = 0;
        getCardStatus(voicemailId).speakerOn = true;
        getCardStatus(voicemailId).cardOpen = false;
        getCardStatus(voicemailId).loadingError = false;
    }

    /**
     * Closes the old cursor only when a different one is passed in. It does not notify observers,
     * so the list redraws only when something else calls notify.
     */
    public void swapCursor(VoicemailCursor cursor) {
        if (this.cursor != cursor) {
            if (this.cursor != null) {
                this.cursor.close();
            }
            this.cursor = cursor;
        }
    }

    public Activity getActivity() {
        return host.getHostActivity();
    }

    /**
     * Returns a new map holding the same AudioCardState objects, so adding or removing keys in it
     * leaves the adapter's map untouched.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Long, AudioCardState> getCardStatuses() {
        return new HashMap<>(cardStatuses);
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same voicemail cell layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voicemail_cell,
                parent, false);
        return new VoicemailViewHolder(view);
    }

    /**
     * Pauses without releasing, so a later play on the same row resumes from where it stopped; it
     * also flips the visible row's buttons back to play.
     */
    void pausePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.pause();
        if (playingViewHolder != null) {
            playingViewHolder.playButton.setVisibility(View.VISIBLE);
            playingViewHolder.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the list becomes hidden and audio is actually playing; becoming visible does
     * not resume playback.
     */
    void onVisibilityChanged(boolean visible) {
        if (!visible) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (playingViewHolder != null) {
                    playingViewHolder.pauseButton.setVisibility(View.GONE);
                    playingViewHolder.playButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A non-null dialog from executeCall means the call did not start. It is handed to the host
     * together with a message and CALL_FAILED_TAG.
     */
    @Override
    public void callNumber(String phoneNumber) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                TAG + ":handleCallRequest() invoked with phone number: " + phoneNumber);

        VoicemailUiActionsReporter.reportVoicemailAction(VoicemailUiActionsReporter
                .VoicemailAction
                .CALL);
        StartCallReporter.reportStartCall(StartCallReporter.StartCallSource.VOICEMAIL_LOG);
        DialogFragment dialog = callLauncher.executeCall(getActivity(), phoneNumber, "",
                "", null);
        if (dialog != null) {
            host.showErrorDialog(dialog,
                    SolvidorMobile.getInstance().getApplicationContext().getString(R.string
                            .voicemail_fragment_dialog_delete_failure_body_no_network),
                    CALL_FAILED_TAG);
        }
    }

    /**
     * Frees the player's resources; it does nothing before the first play.
     */
    void releasePlayer() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.release();
    }

    /**
     * Shows a list dialog built from optionsAdapter. The tapped index picks an entry in
     * clickOptions, whose id chooses the action.
     */
    @Override
    public void addContact(final String phoneNumber) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                TAG + ":handleAddContact() invoked with phone number: " + phoneNumber);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        builder.setAdapter(optionsAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                                TAG + ":onClick() with which: " + which);

                        // Ids 0 and 1 come from buildClickOptions; any other id throws.
                        switch (clickOptions.get(which).id) {
                            case 0:
                                createNewContact(phoneNumber);
                                break;

                            case 1:
                                addToExistingContact(phoneNumber);
                                break;

                            default:
                                throw new IllegalArgumentException("Add Contact dialog - Request " +
                                        "Code is illegal");
                        }
                    }
                });
        builder.show();
    }

    /**
     * May arrive off the main thread, so the card state change is posted. The error dialog is
     * built and handed to the host on the calling thread, whatever errorType is.
     */
    @Override
    public void onDeleteResult(long voicemailId, VoicemailManager.DeleteCallback.ErrorType
            errorType) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                TAG + ":onVoicemailDeletedFailed() invoked with voicemailId = " + voicemailId);
        final long finalVoicemailId = voicemailId;
        // Clearing inDeleteProcess and rebinding restores the row to its normal, undimmed state.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioCardState cardStatus = getCardStatus(finalVoicemailId);
                cardStatus.inDeleteProcess = false;
                notifyDataSetChanged();
            }
        });

        String errorMsg;
        // NETWORK selects the no-network body; every other error type gets the general body.
        switch (errorType) {
            case NETWORK:
                errorMsg = SolvidorMobile.getInstance().getApplicationContext().getString(R.string
                        .voicemail_fragment_dialog_delete_failure_body_no_network);
                break;
            default:
                errorMsg = SolvidorMobile.getInstance().getApplicationContext().getString(R.string
                        .voicemail_fragment_dialog_delete_failure_body_general);
                break;
        }

        // One-button dialog with the failure title, the chosen message and the platform OK label.
        DialogFragment dialog = GeneralDialogFragment.newInstance
                (SolvidorMobile.getInstance().getApplicationContext().getString(R.string
                        .voicemail_fragment_dialog_delete_failure_title), errorMsg, SolvidorMobile
                        .getInstance()
                        .getApplicationContext().getString(android.R.string.ok), null, null);
        host.showErrorDialog(dialog, errorMsg, "delete_voicemail_failed");
    }

    /**
     * Entry from the long-click menu; it takes the same path as the row's delete button.
     */
    @Override
    public void onDeleteVoicemail(long voicemailId, long voicemailBoxId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                TAG + ":onCellLongClicked() delete voicemail clicked " + voicemailId);
        deleteVoicemail(voicemailId, voicemailBoxId);
    }

    /**
     * Posts to the main thread because getCardStatus requires it. It stores the file path, clears
     * any error and rebinds every row, so an open card swaps its spinner for the play button.
     */
    @Override
    public void onDownloadComplete(long voicemailId, final String path) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL,
                TAG + ":onVoicemailDownloaded() for voicemailId: " + voicemailId + ", path: " +
                        path);

        final long finalvoicemailId = voicemailId;

        // path is captured as a final parameter so the posted runnable can read it after this
        // method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioCardState cardStatus = getCardStatus(finalvoicemailId);
                cardStatus.loadingError = false;
                getCardStatus(finalvoicemailId).path = path;
                notifyItemRangeChanged(0, cursor.getCount());
            }
        });
    }

    /**
     * A null cursor gives an empty list.
     */
    @Override
    public int getItemCount() {
        if (cursor == null) {
            return 0;
        }
        return cursor.getCount();
    }

    /**
     * Puts the transcription on the system clipboard as plain text, under a label from resources.
     */
    @Override
    public void copyTranscription(String _transcription) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                TAG + ":onCellLongClicked() copy voicemail clicked transcription:" +
                        _transcription);

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context
                .CLIPBOARD_SERVICE);
        // Creates a new text clip to put on the clipboard
        ClipData clip =
                ClipData.newPlainText(SolvidorMobile.getInstance().getApplicationContext().getString(
                        R.string.voicemail_fragmet_dialog_copy_clipboard_label),
                        _transcription);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Stores an empty path and sets the error flag. On the next bind, setMediaPlayerUI then shows
     * only the retry button, because both showDownload and showPlay come out false.
     */
    @Override
    public void onDownloadFailed(long voicemailId, String path) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, TAG + ":onVoicemailDownloadFailed() invoked. VoicemailId: " + voicemailId + ", Path: " + path);

        final long finalvoicemailId = voicemailId;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioCardState cardStatus = getCardStatus(finalvoicemailId);
                cardStatus.loadingError = true;
                getCardStatus(finalvoicemailId).path = "";
                notifyItemRangeChanged(0, cursor.getCount());
            }
        });
    }


    /**
     * Forwards the number to the host; the adapter keeps no block state itself.
     */
    @Override
    public void unblockNumber(String _destination) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                TAG + ":handleBlockRequest() invoked with phoneNumber: " + _destination);

        host.unblockNumber(_destination);
    }

    /**
     * Forwards the contact hash to the host, which starts the meeting.
     */
    @Override
    public void openMeeting(String contactHash) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                TAG + ":handleMeetingRequest() invoked with contactHash: " + contactHash);

        host.startMeeting(contactHash);
    }

    /**
     * Forwards the number to the host; the blocked icon appears when the row is next bound.
     */
    @Override
    public void blockNumber(String _destination) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                TAG + ":handleBlockRequest() invoked with phoneNumber: " + _destination);

        host.blockNumber(_destination);
    }

    /**
     * Saves and restores the cursor position, so a section-header lookup in the middle of a bind
     * does not leave the cursor on another row.
     */
    @Override
    public long getItemTimestamp(int position) {
        // Keep old position of the cursor.
        int currentPosition = cursor.getPosition();

        // Read timestamp from position and move to it in order to read the timestamp.
        cursor.moveToPosition(position);
        // Example: a lookup for position 7 while binding position 3 reads row 7 and then returns
        // the cursor to 3.
        long timeInMillis = cursor.getCreateTime().getTimeInMillis();

        // Move the cursor back to where it was.
        cursor.moveToPosition(currentPosition);

        return timeInMillis;
    }

    /**
     * The cursor is moved first because every getter below, and the helpers bindAvatar,
     * buildSubtitle and setMediaPlayerUI, read the row at the cursor's current position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        cursor.moveToPosition(position);
        super.onBindViewHolder(holder, position);

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, TAG + ":onBindViewHolder() invoked. Position: " + position);

        final VoicemailViewHolder viewHolder = (VoicemailViewHolder) holder;
        final long voicemailId = cursor.getId();
        final long voicemailBoxId = cursor.getMailboxId();
        final boolean isNotInbox = cursor.isNotInbox();

        final String phoneNumber = cursor.getCallerId();
        bindAvatar(viewHolder.avatar);
        bindNumberLabel(viewHolder.displayName, phoneNumber);
        String subtitle = buildSubtitle(cursor);
        String time = formatTimestamp(cursor);

        viewHolder.subtitle.setText(subtitle);
        viewHolder.time.setText(time);

        viewHolder.boundTime = cursor.getDuration();
        // Inbox voicemails, where isNotInbox is false, are shown bold.
        viewHolder.displayName.setTypeface(null, isNotInbox ? Typeface.NORMAL : Typeface.BOLD);

        // A row being deleted returns before any click listener or player UI is bound.
        if (getCardStatus(voicemailId).inDeleteProcess) {
            updateCardState(voicemailId, viewHolder, true);
            return;
        } else {
            updateCardState(voicemailId, viewHolder, false);
        }

        // A tap marks an inbox voicemail as read and then toggles the card. Opening reports
        // EXPAND. Closing resets the stored state and, if the player holds this voicemail, pauses
        // it and rewinds it to 0.
        viewHolder.minView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                        TAG + ":onClick() cell clicked. vm Id: " + voicemailId);

                if (!isNotInbox) {
                    VoicemailManager.getInstance().markVoicemailAsRead(voicemailBoxId,
                            voicemailId, true);
                }

                if (getCardStatus(voicemailId).toggleCardOpen()) {
                    VoicemailUiActionsReporter.reportVoicemailAction(VoicemailUiActionsReporter
                            .VoicemailAction.EXPAND);
                } else {
                    resetCardStatus(voicemailId);
                    if (mediaPlayer != null && mediaPlayer.getVoicemailId() == voicemailId) {
                        mediaPlayer.pause();
                        mediaPlayer.seekTo(0);
                    }
                }
                // rebind the current item.
                notifyItemChanged(position);
            }
        });
        // The long-click menu gets the id, box id and number so its callbacks can act on this
        // voicemail.
        viewHolder.minView.setOnLongClickListener(
                longClickHandler.getLongClickListener(voicemailId, voicemailBoxId, phoneNumber));

        // Must run while the cursor is still on this row, because setMediaPlayerUI reads the id,
        // duration and transcription from it.
        setMediaPlayerUI(viewHolder, position);

        // Uses the same delete path as the long-click menu.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVoicemail(voicemailId, voicemailBoxId);
            }
        });
    }

    /**
     * Drops the reference when the playing row is recycled, so progress updates stop writing into
     * a view that will show another voicemail.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (playingViewHolder == holder) {
            Logger2 logger = LoggerProvider.getLogger();
            logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MAGIC NULL onViewRecycled");
            playingViewHolder = null;
        }
    }

    /**
     * Sets a null contact when there is no contact id, which clears any avatar left on a recycled
     * view.
     */
    private void bindAvatar(final AvatarView avatarView) {
        Contact contact = ContactLookup.getInstance().findContact(cursor.getCallerId());
        if (contact != null && !StringUtils.isEmpty(contact.getContactId())) {
            avatarView.setContact(contact);
        } else {
            avatarView.setContact(null);
        }
    }

    /**
     * Known contacts show their display name; unknown numbers go through setBlockedLabel.
     */
    private void bindNumberLabel(TextView display, String number) {
        Contact contact = ContactLookup.getInstance().findContact(number);
        if (contact == null) {
            setBlockedLabel(display, number);
        } else {
            setPlainText(display, contact.getDisplayName());
        }
    }

    private void setPlainText(TextView display, String text) {
        display.setText(text);
        // Clears any block icon left over from a previous bind of this view.
        display.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Shows the name from ContactsUtils and puts a block icon at the end of the text when the
     * number is blocked; 0 removes the icon.
     */
    private void setBlockedLabel(TextView display, String number) {
        display.setText(ContactsUtils.getDisplayNameOrBlocked(number, getActivity()));
        int drawable = AccountManager.getInstance().getCallBlockManager().isNumberBlocked(number) ?
                R.drawable.ic_dialogue_block_call : 0;
        display.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * A closed card hides the expanded area and stops there. An open card asks for a download when
     * no path is stored, shows the transcription, and picks exactly one of spinner, play, pause or
     * retry. It then sets the timers and seek bar and binds the button listeners.
     */
    @SuppressLint("SetTextI18n")
    private void setMediaPlayerUI(final VoicemailViewHolder viewHolder, final int position) {
        final long voicemailId = cursor.getId();
        final long voicemailBoxId = cursor.getMailboxId();


        // Reads the map directly rather than through getCardStatus, so closed rows never gain a
        // state entry here.
        boolean isCardOpen = cardStatuses.get(voicemailId) != null && cardStatuses.get(voicemailId).cardOpen;
        boolean playingThisVM = mediaPlayer != null && mediaPlayer.getVoicemailId() == voicemailId;

        viewHolder.expandedView.setVisibility(isCardOpen ? View.VISIBLE : View.GONE);
        if (!isCardOpen) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    TAG + ":setMediaPlayerUI voicemail card is not open , dont populate the UI");
            return;
        }
        final String path = getCardStatus(voicemailId).path;
        final boolean hasPath = !StringUtils.isEmpty(path);
        boolean loadingError = getCardStatus(voicemailId).loadingError;

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                TAG + ":setMediaPlayerUI voicemail card is open. CardStatus: " + cardStatuses.get(Long.valueOf(voicemailId)) + ", Voicemail ID: " + voicemailId + ", voicemailFilePath: " + path);

        // This runs on every bind of an open card without a path, including after a failed
        // download.
        if (!hasPath) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, TAG + ":setMediaPlayerUI download voicemail or get filepath if already downloaded with voicemailBoxId: " + voicemailBoxId + ", voicemailId: " + voicemailId);
            VoicemailManager.getInstance().downloadVoicemail(voicemailBoxId, voicemailId, this);
        }

        String transcription = cursor.getTranscription();
        // The copy long-click is attached only when there is text, and removed otherwise so a
        // recycled view does not copy stale text.
        if (StringUtils.isEmpty(transcription)) {
            viewHolder.transcription.setVisibility(View.GONE);
            viewHolder.expandedView.setOnLongClickListener(null);
        } else {
            viewHolder.transcription.setText(transcription);
            viewHolder.transcription.setVisibility(View.VISIBLE);
            viewHolder.expandedView.setOnLongClickListener(
                    longClickHandler.getCopyLongClickListener(transcription));
        }

        // Example: path set and the player holding another voicemail gives showPause false and
        // showPlay true. No path and no error gives the spinner. An error gives retry only.
        final boolean showDownload = !hasPath && !loadingError;
        final boolean showPause = hasPath && playingThisVM && mediaPlayer.isPlaying();
        final boolean showPlay = !showPause && !showDownload && !loadingError;
        viewHolder.progressBar.setVisibility((showDownload) ? View.VISIBLE : View.GONE);
        viewHolder.playButton.setVisibility((showPlay) ? View.VISIBLE : View.GONE);
        viewHolder.pauseButton.setVisibility((showPause) ? View.VISIBLE : View.GONE);
        viewHolder.retryButton.setVisibility((loadingError) ? View.VISIBLE : View.GONE);

        viewHolder.timerUp.setText(formatDuration(getCardStatus(voicemailId).currentTime));
        // Remaining time is the length minus the stored position. Example: 90000 and 30000 give
        // "01:00".
        viewHolder.timerDown.setText(formatDuration(cursor.getDuration() - getCardStatus
                (voicemailId).currentTime));
        viewHolder.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(voicemailId,
                position));
        // Max and progress are both in milliseconds, so progress values map straight to player
        // seek positions.
        viewHolder.seekBar.setMax((int) cursor.getDuration());
        viewHolder.seekBar.setProgress(getCardStatus(voicemailId).currentTime);

        // Rebinding the row whose voicemail is loaded makes this holder the target of progress
        // updates again.
        if (mediaPlayer != null && voicemailId ==
                mediaPlayer.getVoicemailId()) {
            playingViewHolder = viewHolder;
        }

        final Logger2.LogCategory category = Logger2.LogCategory.ACTIVITIES;
        // Shows the spinner at once and clears the error, then asks for the file again. The result
        // arrives in onDownloadComplete or onDownloadFailed.
        viewHolder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(category, TAG + ":onClick() Retry image button");
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.retryButton.setVisibility(View.GONE);
                getCardStatus(voicemailId).loadingError = false;
                LoggerProvider.getLogger().logDebugMessage(category, TAG + ":setMediaPlayerUI download voicemail or get filepath if already downloaded");
                VoicemailManager.getInstance().downloadVoicemail(voicemailBoxId, voicemailId, VoicemailsAdapter.this);
            }
        });

        // If this holder is the playing row, its existing player resumes with the stored speaker
        // setting. Otherwise the old player is released, its row's buttons are reset, and a new
        // player starts from the stored path and position.
        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(category, TAG + ":onClick() Play image button clicked");

                // When playingViewHolder equals this holder, mediaPlayer is the player for this
                // voicemail, because that is the only case in which the holder was made the
                // playing row.
                if (playingViewHolder == viewHolder) {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, TAG + ":onClick() currentPlayingViewHolder is clicked viewHolder.");

                    mediaPlayer.setSpeakerOn(getCardStatus(voicemailId).speakerOn);
                    mediaPlayer.play();

                } else {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, TAG + ":onClick() currentPlayingViewHolder is not clicked viewHolder.");
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        if (playingViewHolder != null) {
                            playingViewHolder.playButton.setVisibility(View.VISIBLE);
                            playingViewHolder.pauseButton.setVisibility(View.GONE);
                        }
                    }
                    mediaPlayer = PLAYER_FACTORY.readPlayback(new PlayerCallbacks(), voicemailId,
                            path,
                            getCardStatus(voicemailId).speakerOn, getCardStatus(voicemailId)
                                    .currentTime, getActivity());
                    // From here on, progress callbacks update this row.
                    playingViewHolder = viewHolder;
                }
                viewHolder.playButton.setVisibility(View.GONE);
                viewHolder.pauseButton.setVisibility(View.VISIBLE);
                VoicemailUiActionsReporter.reportVoicemailAction(VoicemailUiActionsReporter
                        .VoicemailAction.PLAY);
            }
        });

        // The pause button is shown only after a player exists, either from showPause or from a
        // play click, so mediaPlayer is set when this runs.
        viewHolder.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, TAG + ":onClick() pause button clicked");
                mediaPlayer.pause();
                viewHolder.playButton.setVisibility(View.VISIBLE);
                viewHolder.pauseButton.setVisibility(View.GONE);
            }
        });

        // The entry exists at this point because getCardStatus was already called for this id
        // above, so cardStatuses.get does not return null here.
        viewHolder.speakerButton.setSelected(getCardStatus(voicemailId).speakerOn);
        viewHolder.speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, TAG + ":onClick() speaker button clicked");
                viewHolder.speakerButton.setSelected(!viewHolder.speakerButton.isSelected());
                // The stored flag and the button are toggled together. If the player holds another
                // voicemail, the new flag is applied at the next play.
                cardStatuses.get(voicemailId).speakerOn = !cardStatuses.get(voicemailId).speakerOn;

                if (mediaPlayer != null && mediaPlayer.getVoicemailId() == voicemailId) {
                    mediaPlayer.setSpeakerOn(viewHolder.speakerButton.isSelected());
                }
            }
        });
    }

    /**
     * A new instance goes with each player created in the play listener.
     */
    class PlayerCallbacks implements VoicemailMediaPlayer.PlaybackListener {
        @SuppressLint("SetTextI18n")
        @Override
        public void onProgressUpdated(long voicemailId, int currentTime, int duration) {
            getCardStatus(voicemailId).currentTime = currentTime;
            if (playingViewHolder == null) {
                return;
            }
            playingViewHolder.timerUp.setText(formatDuration(currentTime));
            // The remaining-time field shows the duration argument with a leading minus sign.
            playingViewHolder.timerDown.setText("-" + formatDuration(duration));
            playingViewHolder.seekBar.setProgress(currentTime);
            setVolumeStream(AudioManager.STREAM_VOICE_CALL);
        }

        @Override
        public void onPlaybackCompleted(long voicemailId) {
            getCardStatus(voicemailId).currentTime = 0;
            if (playingViewHolder != null) {
                resetCard(playingViewHolder);
                setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

                playingViewHolder = null;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onPlaybackPaused(long voicemailId) {
            setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        }

        /**
         * Does nothing when no row is bound; the activity is found from the seek bar's context.
         */
        private void setVolumeStream(int streamType) {
            if (playingViewHolder != null) {
                Activity activity = ActivityUtils.findAppCompatActivity(
                        playingViewHolder.seekBar.getContext());
                if (activity != null) {
                    activity.setVolumeControlStream(streamType);
                }
            }
        }
    }

    /**
     * Despite its name, position holds the voicemail id; index is the adapter position used for
     * rebinding.
     */
    private class ProgressSeekListener implements SeekBar
            .OnSeekBarChangeListener {

        private long position = -1;
        private boolean tracking = false;
        private final int index;

        ProgressSeekListener(long position, int index) {
            super();
            this.position = position;
            this.index = index;
        }

        /**
         * Only user drags store the new time and rebind. The setProgress calls made during binding
         * pass fromUser false, so binding does not trigger another rebind. The player seeks only
         * if it holds this voicemail.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                getCardStatus(position).currentTime = progress;
                notifyItemChanged(index);
            }

            if (fromUser && mediaPlayer != null && mediaPlayer.getVoicemailId() == position) {
                mediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mediaPlayer != null && mediaPlayer.getVoicemailId() == position) {
                tracking = mediaPlayer.isPlaying();
                if (tracking) {
                    mediaPlayer.pause();
                }
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (tracking && mediaPlayer.getVoicemailId() == position) {
                mediaPlayer.play();
            }
        }
    }
}
