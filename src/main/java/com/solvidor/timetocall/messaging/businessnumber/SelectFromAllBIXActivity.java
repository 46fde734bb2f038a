/*
 * Lists every inbox cell from BIXDataManager and, in normal mode, opens the main navigation
 * filtered to the tapped cell. The menu button reveals a mute option that switches to selection
 * mode, where taps on business-inbox cells toggle their checkbox and queue numbers in pending mute
 * and unmute lists. Done sends the queued numbers to MessagingManager, while Cancel and Back throw
 * them away. Checked state lives on the cell objects themselves, so resetSelections restores every
 * cell from computeInitialChecked whenever the mode changes or the screen closes. Between onCreate
 * and onDestroy the activity listens on the app event bus and redraws a cell when a mute
 * notification names its number.
 */
package com.solvidor.timetocall.messaging.businessnumber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.databinding2.BixSelectionBinding;
import app.events.AppSingleton;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.messaging.MessagingUtils;

import syrabex.SyraBexAdapter;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.netwotk.mutenotifications.MuteConversationRequest;
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;
import com.solvidor.timetocall.navigation.drawer.BIXDataManager;
import com.solvidor.timetocall.navigation.drawer.DrawerBIXController;
import com.solvidor.timetocall.navigation.drawer.InboxFilterCellData;
import com.solvidor.timetocall.navigation.fragments.tablayout.ConversationsFragment;

import java.util.ArrayList;
import java.util.Collection;

import messaging.events.MessageIdHolder;

import com.squareup.otto.Subscribe;

import app.drawer.CellListener;

/**
 * Many BIXs are given, and selectively mute some of them.
 */
public class SelectFromAllBIXActivity extends AppCompatActivity implements CellListener {

    private SyraBexAdapter adapter;
    /**
     * The adapter's backing list; indexOf and findCellIndex turn cells into row positions using
     * it.
     */
    private ArrayList<InboxFilterCellData> inboxCells;
    /**
     * When true, cell taps toggle checkboxes instead of navigating.
     */
    private boolean selectionMode;

    private TextView cancelButton;
    private TextView doneButton;
    private TextView muteButton;

    private ImageButton menuButton;

    /**
     * Plus-prefixed numbers queued for muting when Done is tapped.
     */
    private final ArrayList<String> pendingMuteIds = new ArrayList<>();
    /**
     * Plus-prefixed numbers queued for unmuting when Done is tapped.
     */
    private final ArrayList<String> pendingUnmuteIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SelectFromAllBIXActivity:onCreate() invoked.");

        selectionMode = false;
        inboxCells = BIXDataManager.getInstance().getCells();

        // Paired with getBus().unregister(this) in onDestroy.
        AppSingleton.getInstance().getBus().register(this);

        // set up the initial view
        BixSelectionBinding mBinding = DataBindingUtil.setContentView(this, R.layout.activity_select_from_all_bix);
        cancelButton = mBinding.selectAllBiCancel;
        doneButton = mBinding.selectAllBiDone;
        muteButton = mBinding.muteInboxCell;

        cancelButton.setOnClickListener(this::onCancelClicked);
        doneButton.setOnClickListener(this::onDoneClicked);
        muteButton.setOnClickListener(this::onMuteClicked);

        setupToolbar();

        // initially populate top BIXs
        adapter = new SyraBexAdapter(inboxCells, this::onCellClicked);
        mBinding.bixAllRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size tells the RecyclerView that item changes do not resize the list itself.
        mBinding.bixAllRecyclerView.setHasFixedSize(true);
        mBinding.bixAllRecyclerView.setAdapter(adapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupBackButton(toolbar);
        setupMenuButton(toolbar);
    }

    private void setupBackButton(Toolbar toolbar) {
        View backButton = toolbar.findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    private void setupMenuButton(Toolbar toolbar) {
        menuButton = toolbar.findViewById(R.id.menu_options_button);
        menuButton.setOnClickListener(v -> onMenuClicked(v));
    }

    /**
     * Leaves without sending anything queued and restores every cell's checked state first.
     */
    private void onBackClicked(View v) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SelectFromAllBIXActivity:onClick() toolbar back clicked.");
        pendingMuteIds.clear();
        pendingUnmuteIds.clear();
        resetSelections();
        finish();
    }

    private void onMenuClicked(View v) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SelectFromAllBIXActivity:onClick() toolbar menu options clicked.");
        // Toggles the mute option each time the menu is tapped.
        muteButton.setVisibility(muteButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void onCancelClicked(View v) {
        // setSelectionMode flips the stored flag whatever is passed, and uses the argument only
        // for the Cancel, Done and menu button states.
        setSelectionMode(false);
    }

    private void onDoneClicked(View v) {
        // Both lists are sent before setSelectionMode, which clears them.
        for (String id : pendingMuteIds)
            MessagingManager.getInstance().muteConversation(id, new MuteConversationRequest());
        for (String id : pendingUnmuteIds)
            MessagingManager.getInstance().clearTelneLixMute(id);

        setSelectionMode(false);
    }

    private void onMuteClicked(View v) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SelectFromAllBIXActivity:onClick() Mute Inbox Cell clicked.");
        // Entering selection mode shows Cancel and Done, dims the menu and starts with empty
        // pending lists.
        setSelectionMode(true);
    }

    @Override
    public void onCellClicked(View view, InboxFilterCellData cellData) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SelectFromAllBIXActivity:onBIXClick() invoked. \nselecting cellData:\n"+cellData);

        // -------------------------------------------------------------
        // IN selection mode, we toggle the checkbox, evaluate the I/O
        // -------------------------------------------------------------
        if (selectionMode) {
            // Only business-inbox cells can be muted; other taps are ignored in this mode.
            if (!cellData.isBix())
                return;

            // A cell with no number has no id to mute, so the tap is ignored.
            if (cellData.getPhoneNumbers().size() == 0)
                return;

            // Only the first number of a cell is used as its mute id.
            String number = cellData.getPhoneNumbers().get(0);
            // isChecked is read before the toggle at the end, so it is the state before this tap.
            // Example: an initially checked cell tapped once is still checked here, so its number
            // joins the unmute list and the cell becomes unchecked; a second tap takes the else
            // branch, removes the number and checks it again, leaving nothing pending.
            if (cellData.computeInitialChecked()) {
                if (cellData.isChecked()) {
                    // if starting state was checked, and is still checked, unmute
                    pendingUnmuteIds.add(MessagingUtils.ensurePlusPrefix(number));
                } else {
                    // if starting state was checked, and is no longer checked, do nothing.
                    pendingUnmuteIds.remove(MessagingUtils.ensurePlusPrefix(number));
                }
            } else {
                // Same pattern for an initially unchecked cell: the first tap queues a mute, the
                // second removes it.
                if (cellData.isChecked()) {
                    // if starting state was unchecked, but is now checked, do nothing.
                    pendingMuteIds.remove(MessagingUtils.ensurePlusPrefix(number));
                } else {
                    // if starting state was unchecked, and is still unchecked, mute.
                    pendingMuteIds.add(MessagingUtils.ensurePlusPrefix(number));
                }
            }
            // commit
            cellData.setChecked(!cellData.isChecked());
            // Redraws only this row to show the new checkbox state.
            adapter.notifyItemChanged(inboxCells.indexOf(cellData));
        }
        else {
            // OUTSIDE selection mode, navigates into the chat view.

            // we navigate upwards through the nav layers
            finish();

            // display top level chat view with current inbox cell selected
            Intent i = new Intent(view.getContext(), MainNavigationActivity.class);
            // Filter arguments and analytics are added only for a non-null cell; otherwise the
            // main screen opens unfiltered.
            if (cellData != null) {
                i.putExtras(ConversationsFragment.createFilterArguments(cellData));
                DrawerBIXController.reportToAnalytics(cellData);
            }
            startActivity(i);
        }
    }

    /**
     * Flips this.selectionMode, so Cancel and Done leave the mode only while it is active.
     */
    private void setSelectionMode(boolean selectionMode) {
        // toggle mode
        this.selectionMode = !this.selectionMode;

        // set checkboxes
        adapter.setCheckable(this.selectionMode);
        // Every row is redrawn so checkboxes appear or disappear together.
        adapter.notifyItemRangeChanged(0, inboxCells.size());

        // set toolbar modes
        cancelButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // The mute option is hidden on every mode change; the menu button brings it back.
        muteButton.setVisibility(View.GONE);

        // The menu is disabled and dimmed to 0.1 alpha while selecting, and fully visible
        // otherwise.
        menuButton.setClickable(!selectionMode);
        menuButton.setEnabled(!selectionMode);
        menuButton.setAlpha(selectionMode ? 0.1f : 1.0f);

        // clear states
        pendingMuteIds.clear();
        pendingUnmuteIds.clear();
        resetSelections();
    }

    private void resetSelections() {
        // Reads the cells again from BIXDataManager and resets each one's checked flag to its
        // computed initial value.
        Collection<InboxFilterCellData> cells = BIXDataManager.getInstance().getCells();
        for (InboxFilterCellData data : cells) {
            data.setChecked(data.computeInitialChecked());
        }
    }

    /**
     * Called by the event bus with the message id of the muted or unmuted conversation.
     */
    @Subscribe
    public void onTelneLixMuteNotification(MessageIdHolder i) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SelectFromAllBIXActivity:onTelneLixMuteNotification() " + i);

        // get the cell associated with this business number
        adapter.setCheckable(false);
        adapter.notifyItemChanged(findCellIndex(i.getMessageId()));
    }

    /**
     * Matches only business-inbox cells whose number list contains the id exactly.
     */
    private int findCellIndex(String businessNumber) {
        for (int i = 0; i < inboxCells.size(); i++) {
            InboxFilterCellData bd = inboxCells.get(i);
            if (bd.isBix() && bd.getPhoneNumbers().contains(businessNumber)) {
                return i;
            }
        }

        // default in case we don't find it
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SelectFromAllBIXActivity:onStop() ");

        // Paired with getBus().register(this) in onCreate.
        AppSingleton.getInstance().getBus().unregister(this);

        // Restores the shared cells so another screen does not see half-finished selections.
        pendingMuteIds.clear();
        pendingUnmuteIds.clear();
        resetSelections();
    }
}
