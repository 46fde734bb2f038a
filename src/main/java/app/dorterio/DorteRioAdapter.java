/*
 * Shows the parked calls held by PelveRiaManager in a RecyclerView. Each row is a
 * ParkedCallViewHolder with the caller name, park spot, who parked it, a running timer and a
 * retrieve button. Tapping retrieve syncs the manager, removes the call from its list, animates
 * the row out and starts an outgoing call to the retrieve number through CallLauncher. If the call
 * is already gone, or the launcher returns a no-connection dialog, a toast tells the user the call
 * can no longer be retrieved.
 */
package app.dorterio;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.calls.visual_call_park.server.ParkedCall;
import com.solvidor.timetocall.ui.ToastHelper;

import app.chat.ContactsUtils;
import app.launch.CallLauncher;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import pelveria.PelveRiaManager;

/**
 * Rows are read straight from the PelveRiaManager singleton. There is no local copy, so
 * count and positions always reflect the manager's current list.
 */
public class DorteRioAdapter extends RecyclerView.Adapter {

    /**
     * Used for its fragment manager when a no-connection dialog has to be shown.
     */
    private Fragment fragment;
    private Context context;
    private CallLauncher callLauncher;

    DorteRioAdapter(Fragment fragment) {
        this.fragment = fragment;
        // Read once at construction; DorteRioFragment builds the adapter in onCreateView, when the
        // fragment is attached, so this is the host context for every later bind and toast.
        this.context = fragment.getContext();
        callLauncher = new CallLauncher();
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it finds an Activity. Returns
     * null when the chain ends without one, for example when the context is the application
     * context.
     */
    private Activity findActivity() {
        Context rootContext = context;

        while (rootContext instanceof ContextWrapper)  {
            if (rootContext instanceof Activity){
                return (Activity) rootContext;
            }

            rootContext = ((ContextWrapper)rootContext).getBaseContext();
        }

        return null;
    }


    /**
     * Unpacks the tapped row's ParkedCall into the three values that retrieveCall needs.
     */
    private void onRetrieveClicked(ParkedCall call, View _v) {
        retrieveCall(
            call.getRetrieveNumber(),
            call.getParkedNumber(),
            call.getCallId()
        );
    }

    private void retrieveCall(
            String retrieveNumber,
            String parkedNumber,
            String callId
    ) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                "DorteRioAdapter:onRetrieveButtonClicked() invoked. retrieve number: "
                        + retrieveNumber);

        /*
         * 1. Sync parked calls so that our parked call is up to date.
         */
        PelveRiaManager.getInstance().syncDorteRio();

        /*
         * 2. Check if the call still parked according to our sync
         */
        if (!PelveRiaManager.getInstance().hasParkedCall(callId)) {
            showNotRetrievable();
            return;
        }

        /*
         * 3. Try to remove the call and get the position to notify the recyclerView
         */
        int parkedCallPosition = PelveRiaManager.getInstance().removeParkedCall(callId);
        if (parkedCallPosition == -1) {
            /*
             * 4. If position is -1, the call is gone. Tell the user it is no longer retrievable.
             */
            showNotRetrievable();
        } else {
            // Uses the manager's own index, so the removal animation matches getItemCount, which
            // is read live. For example, removing index 2 from 4 calls leaves a count of 3.
            notifyItemRemoved(parkedCallPosition);

            /*
             * 5. Execute the retrieve call
             */
            DialogFragment dialog = callLauncher.executeCall(
                    findActivity(), retrieveNumber, parkedNumber, "",
                    null);

            /*
             * 6. Handle connectivity errors
             */
            if (dialog != null) {
                // The row was already removed above. On this path only the dialog and the toast
                // tell the user that retrieval did not go through.
                dialog.show(fragment.getFragmentManager(), "NO_CONNECTION");
                showNotRetrievable();
            }
        }
    }

    /**
     * Fills a possibly recycled row with a call's data and restarts its timer for that call's park
     * time.
     */
    private void bindParkedCall(
            ParkedCallViewHolder holder,
            final ParkedCall call
    ) {
        // Holders are reused. Without this step, the previous call's timer would keep ticking on
        // this row with the old park time.
        holder.stopTimer();
        String displayName = ContactsUtils.getDisplayName(context, call.getParkedNumber());
        String parkedBy = ContactsUtils.getDisplayName(context, call.getParkedBy());

        holder.displayName.setText(displayName);
        holder.extension.setText(context.getString(R.string.parked_call_cell_parked_at) + " " + call.getParkedSpot());
        holder.parkedBy.setText(context.getString(R.string.parked_call_cell_parked_by) + " " + parkedBy);
        holder.retrieveButton.setText(context.getString(R.string.parked_call_cell_retrieve_button_text));
        // The lambda captures the call bound here, and each rebind replaces the listener.
        holder.retrieveButton.setOnClickListener((v) -> onRetrieveClicked(call, v));

        holder.startTimer(context, call.getParkedTime());
    }

    /**
     * Shared feedback for three cases: the call is not parked after sync, removal returned -1, or
     * a no-connection dialog was shown.
     */
    private void showNotRetrievable() {
        ToastHelper.makeToastWithText(
                context, R.drawable.ic_vlt_icon_info, "This parked call is no longer retrievable",
                Toast.LENGTH_SHORT);
    }

    @Override
    public int getItemCount() {
        // This must equal the size of getDorteRio(), or get(position) in onBindViewHolder goes
        // out of range.
        return PelveRiaManager.getInstance().getParkedCount();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                "DorteRioAdapter:onBindViewHolder() invoked. Position: " + position);

        // onCreateViewHolder only creates ParkedCallViewHolder, so this cast holds for every row.
        ParkedCallViewHolder cell = (ParkedCallViewHolder) holder;
        // Indexes the manager's current list directly. There is no snapshot, so a change between
        // count and bind shifts which call is shown.
        final ParkedCall call = PelveRiaManager.getInstance().getDorteRio().get(position);

        bindParkedCall(cell, call);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View cellView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.parked_call_cell, parent, false);

        return new ParkedCallViewHolder(cellView);
    }
}
