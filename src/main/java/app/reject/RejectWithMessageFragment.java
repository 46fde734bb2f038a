/*
 * Shows a dialog of canned reject messages for an incoming call. newInstance stores the caller's
 * and the other party's numbers, the on-net flag and a strategy id in the fragment's arguments.
 * onCreateDialog reads them back through loadArguments and resolves the strategy id with
 * RejectStrategyFactory. Tapping a message passes its text and the stored values to the strategy's
 * rejectWithMessage and then closes the dialog.
 */
package app.reject;

import app.callreject.RejectStrategy;
import app.callreject.RejectStrategyFactory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class RejectWithMessageFragment extends DialogFragment {

    private static final String KEY_STRATEGY = "strategy";
    private static final String KEY_MY_NUMBER = "my_number";
    private static final String KEY_IS_ONNET = "is_onnet";
    private static final String KEY_DESTINATION_NUMBER = "destination_number";

    private String myNumber;
    private String destinationNumber;
    private RejectStrategy strategy;
    private boolean isOnnet;

    /**
     * Needs the Bundle set by newInstance. A fragment made any other way has no arguments, and
     * reading a key then fails on null. An absent key yields 0, false or null.
     */
    private void loadArguments() {
        Bundle arguments = this.getArguments();
        int strategyValue = arguments.getInt(KEY_STRATEGY);
        this.strategy = RejectStrategyFactory.getStrategy(strategyValue);
        this.myNumber = arguments.getString(KEY_MY_NUMBER);
        this.isOnnet = arguments.getBoolean(KEY_IS_ONNET);
        this.destinationNumber = arguments.getString(KEY_DESTINATION_NUMBER);
    }

    /**
     * Stores every value in the arguments Bundle rather than in fields, so the dialog can be
     * rebuilt from it after the fragment is recreated.
     */
    public static RejectWithMessageFragment newInstance(@NonNull String myNumber, @NonNull String destinationNumber, boolean isOnnet, int strategyId) {
        final Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(LogCategory.ACTIVITIES, "RejectWithMessageNewFragment:newInstance() Des: , My num: " + myNumber + ", isOnnet: " + isOnnet + ", Strategy: " + strategyId);

        Bundle bundle = new Bundle();
        bundle.putString(KEY_MY_NUMBER, myNumber);
        bundle.putBoolean(KEY_IS_ONNET, isOnnet);
        bundle.putInt(KEY_STRATEGY, strategyId);
        bundle.putString(KEY_DESTINATION_NUMBER, destinationNumber);

        RejectWithMessageFragment fragment = new RejectWithMessageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "RejectWithMessageNewFragment:onCreateDialog() invoked.");
        // Fields are filled here, before the listener can run, because onCreateDialog also runs on
        // a recreated fragment whose fields start empty.
        loadArguments();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SolvidorAlertDialogStyle);

        builder.setItems(R.array.reject_with_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "RejectWithMessageNewFragment:onClick() Index: " + which);
                // The same array supplies the dialog items, so index which is the text of the
                // tapped row.
                String[] messages = getResources().getStringArray(R.array.reject_with_message);
                getStrategy(RejectWithMessageFragment.this).rejectWithMessage(getMyNumber(RejectWithMessageFragment.this), getDestinationNumber(RejectWithMessageFragment.this), isOnnet(RejectWithMessageFragment.this), messages[which]);
                // Dismissed only after rejectWithMessage returns.
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Static readers that take the fragment instance; the click listener uses them to read the
     * loaded fields.
     */
    static String getDestinationNumber(RejectWithMessageFragment outterClass) {
        return outterClass.destinationNumber;
    }

    static boolean isOnnet(RejectWithMessageFragment outterClass) {
        return outterClass.isOnnet;
    }

    static String getMyNumber(RejectWithMessageFragment outterClass) {
        return outterClass.myNumber;
    }

    static RejectStrategy getStrategy(RejectWithMessageFragment outterClass) {
        return outterClass.strategy;
    }

}
