/*
 * Background loader that unblocks one phone number through the account's CallBlockManager, calling
 * unblockNumber3, and returns the resulting BlockResult. The number is fixed when the loader is
 * constructed.
 */
package com.solvidor.timetocall.navigation.fragments.data.calls;

import android.content.Context;

import account.AccountManager;
import app.account2.CallBlockManager;
import app.loader.SingleTaskAsyncTaskLoader;
import app.logging.Logger2;
import app.logging.LoggerProvider;

public class UnblockNumberLoader extends SingleTaskAsyncTaskLoader<CallBlockManager.BlockResult> {
    private final String number;

    /**
     * Package-private, so only classes in this package can create it.
     */
    UnblockNumberLoader(Context context, String number) {
        super(context);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "UnblockNumberLoader:BlockNumberLoader() invoked with number: "
            + number);
        this.number = number;
    }

    @Override
    public CallBlockManager.BlockResult loadInBackground() {
        LoggerProvider.getLogger()
            .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "UnblockNumberLoader:loadInBackground() invoked.");
        // Runs on the loader's worker thread and returns the block manager's result unchanged.
        return AccountManager.getInstance().getCallBlockManager().unblockNumber3(number);
    }
}
