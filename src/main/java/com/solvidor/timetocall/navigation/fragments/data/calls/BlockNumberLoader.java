/*
 * Background loader that blocks one phone number through the account's CallBlockManager and
 * returns the resulting BlockResult. The number is fixed when the loader is constructed.
 */
package com.solvidor.timetocall.navigation.fragments.data.calls;

import android.content.Context;

import account.AccountManager;
import app.account2.CallBlockManager;
import app.loader.SingleTaskAsyncTaskLoader;
import app.logging.Logger2;
import app.logging.LoggerProvider;

public class BlockNumberLoader extends SingleTaskAsyncTaskLoader<CallBlockManager.BlockResult> {
    private final String number;

    /**
     * Package-private, so only classes in this package can create it.
     */
    BlockNumberLoader(Context context, String number) {
        super(context);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BlockNumberLoader:BlockNumberLoader() invoked with number: "
            + number);
        this.number = number;
    }

    @Override
    public CallBlockManager.BlockResult loadInBackground() {
        LoggerProvider.getLogger()
            .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BlockNumberLoader:loadInBackground() invoked.");
        // Runs on the loader's worker thread and returns whatever the block manager reports.
        return AccountManager.getInstance().getCallBlockManager().blockNumber(number);
    }
}
