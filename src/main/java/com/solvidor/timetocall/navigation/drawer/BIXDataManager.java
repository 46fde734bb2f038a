package com.solvidor.timetocall.navigation.drawer;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.netwotk.bi.TelneLixData;
import com.solvidor.timetocall.SolvidorMobile;

import account.AccountManager;
import com.vocalocity.Administration.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * The inboxes of the drawer's inbox filter: all conversations first, then the personal inbox
 * and the business inboxes of the account, and which one is selected.
 */
public class BIXDataManager {

    private static BIXDataManager instance;

    private final ArrayList<InboxFilterCellData> cells = new ArrayList<>();
    private InboxFilterCellData selectedCell;

    private BIXDataManager() {
        reloadFromConfig();
    }

    public static synchronized BIXDataManager getInstance() {
        if (instance == null) {
            instance = new BIXDataManager();
        }
        return instance;
    }

    public ArrayList<InboxFilterCellData> getCells() {
        return cells;
    }

    @NonNull
    public InboxFilterCellData getSelectedCell() {
        return selectedCell;
    }

    /**
     * Selects the cell that stands for the same inbox as the given one (which may be a copy, e.g.
     * from an intent); an inbox that is gone selects all conversations.
     */
    public void setSelection(InboxFilterCellData cell) {
        int index = cells.indexOf(cell);
        InboxFilterCellData newSelection = cells.get(Math.max(index, 0));
        for (InboxFilterCellData each : cells) {
            each.selected.set(each == newSelection);
        }
        selectedCell = newSelection;
    }

    /**
     * Rebuilds the cells from the account's inboxes and their mute state, keeping the selection
     * when its inbox is still there.
     */
    public void reloadFromConfig() {
        InboxFilterCellData previous = selectedCell;
        cells.clear();
        cells.add(new InboxFilterCellData(SolvidorMobile.getInstance().getString(R.string.inbox), Collections.emptyList(), false, false));
        // The personal inbox (the user's own numbers) comes first, then the business inboxes by name.
        cells.add(new InboxFilterCellData(SolvidorMobile.getInstance().getString(R.string.inbox_personal_numbers),
                AccountManager.getInstance().getSession().getDidList(), false, true));
        List<TelneLixData> inboxes = new ArrayList<>(MessagingManager.getInstance().getGroupCache().getInboxes());
        inboxes.sort((lhs, rhs) -> String.valueOf(lhs.getAutoAttendantName()).compareToIgnoreCase(String.valueOf(rhs.getAutoAttendantName())));
        for (TelneLixData inbox : inboxes) {
            InboxFilterCellData cell = new InboxFilterCellData(inbox.getAutoAttendantName(),
                    inbox.getDids() != null ? Arrays.asList(inbox.getDids()) : Collections.emptyList(), true, false);
            if (!cell.getPhoneNumbers().isEmpty()) {
                cell.setMuted(MessagingManager.getInstance().getConversationStore().isTelneLixMuted(cell.getPhoneNumbers().get(0)));
            }
            cell.setChecked(cell.computeInitialChecked());
            cells.add(cell);
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "BIXDataManager:reloadFromConfig() cells: " + cells.size());
        setSelection(previous);
    }
}
