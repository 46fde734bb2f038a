package app.groups;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * {@link DataSetObserver} which broadcasts the given intent any time that the underlying data set
 * changes.
 */
public class ChangeBroadcaster extends DataSetObserver {

    private final Context context;
    private final String action;

    public ChangeBroadcaster(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public void onChanged() {
        // Sent through LocalBroadcastManager, so only receivers in this process get it. The intent
        // carries the action and no extras.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

}
