/*
 * Builds the drawer's inbox cell from BIXDataManager's current state and opens the inbox list when
 * the cell is tapped. The constructor works out the selected cell's title and whether any cell has
 * a badge above zero. It hands both to the binding, together with the cell list. This class
 * computes the title and the unread flag only once, in the constructor.
 */
package com.solvidor.timetocall.navigation.drawer;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.solvidor.timetocall.messaging.businessnumber.SelectFromAllBIXActivity;

import java.util.HashMap;
import java.util.Map;

import app.analytics2.AnalyticsTracker;
import app.databinding2.InboxFilterBinding2;
import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * The drawer's inbox cell: shows the selected inbox and whether an inbox has unread messages, and
 * opens the list of all inboxes when tapped.
 */
public class DrawerBIXController implements View.OnClickListener {

    private final DrawerController drawerController;
    private final ObservableField<String> title = new ObservableField<>();
    private final ObservableBoolean showUnread = new ObservableBoolean();

    public DrawerBIXController(@NonNull DrawerController drawerController, @NonNull InboxFilterBinding2 binding) {
        this.drawerController = drawerController;
        BIXDataManager manager = BIXDataManager.getInstance();
        title.set(manager.getSelectedCell().getTitle());
        boolean unread = false;
        for (InboxFilterCellData cell : manager.getCells()) {
            // This ORs the result over every cell. One cell with badge 3 among cells at 0 gives
            // true, and an empty cell list leaves the flag false.
            unread |= cell.badgeCount.get() > 0;
        }
        showUnread.set(unread);
        binding.setTitleField(title);
        binding.setShowUnread(showUnread);
        binding.setFilterCells(manager.getCells());
    }

    /**
     * Reports the inbox the user picked to filter the conversations by.
     */
    public static void reportToAnalytics(@NonNull InboxFilterCellData cellData) {
        Map<String, Object> params = new HashMap<>();
        // The business flag is tested first, so a cell marked both business and personal is
        // reported as a business inbox. A cell with neither flag is reported as all inboxes.
        params.put("Inbox Type", cellData.isBix() ? "Business Inbox" : cellData.isPersonalInboxCell() ? "Personal Inbox" : "All Inboxes");
        AnalyticsTracker.getInstance().logEventWithParams("Inbox Selected", params);
    }

    @Override
    public void onClick(View view) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DrawerBIXController:onClick() opening the inbox list");
        // The intent goes to the drawer controller rather than being started here.
        drawerController.navigateAfterClose(new Intent(view.getContext(), SelectFromAllBIXActivity.class));
    }
}
