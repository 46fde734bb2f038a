/*
 * Holds a Context and returns the CallDataDatabase from CallDataDatabase.getInstance on each
 * getDatabase call.
 */
package app.calldata;

import android.content.Context;

import androidx.annotation.NonNull;

import com.solvidor.calls.call_quality_sdk.call_data_db.CallDataDatabase;

public class CallDataDatabaseProvider {
    private Context context;

    public CallDataDatabaseProvider(@NonNull Context context) {
        this.context = context;
    }

    public CallDataDatabase getDatabase() {
        return CallDataDatabase.getInstance(context);
    }
}
