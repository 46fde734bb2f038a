/*
 * Shows the voicemail list in a RecyclerView backed by a VoicemailsAdapter and acts as that
 * adapter's VoicemailView host. It supplies the loader, the loader id, the list and the
 * placeholder through overridden hooks, and it receives loaded cursors in bindCursor, which swaps
 * them into the adapter. Card states from the adapter are saved in onSaveInstanceState and handed
 * to a new adapter in onCreateView. Pausing and destroying the fragment pause or release the
 * adapter's player, and visibility changes are forwarded to the adapter. A one-time options
 * tooltip is shown on the first row after layout completes.
 */
package voicemail;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.navigation.fragments.data.calls.BlockNumberTransparentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.databinding2.InboxListBinding;
import app.loader.BusListeningAsyncTaskLoader;
import app.loader.BusObserver;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.observers.VoiceMailsObserver;
import app.meetings.start.StartMeetingHandler;
import app.tooltip.TooltipManager;
import app.ui.RecyclerViewFragment;
import voicemail2.VoicemailCursor;
import voicemail2.VoicemailManager;

public class VoicemailsFragment extends RecyclerViewFragment implements VoicemailView {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private InboxListBinding binding;

    private RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity()) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // The tooltip check runs after every layout pass, and all conditions must hold:
                // the list is not empty, the fragment is visible to the user, the tooltip was not
                // shown before, this is the exact class rather than a subclass, and position 0
                // already has a holder. That holder is cast to VoicemailViewHolder so the tooltip
                // can be anchored to its minView.
                TooltipManager tooltipManager = new TooltipManager(getActivity());
                // 110 is the id of the voicemail options tooltip
                if (VoicemailsFragment.getRecyclerViewOf(VoicemailsFragment.this).getAdapter().getItemCount() > 0
                        && getUserVisibleHint()
                        && !tooltipManager.wasShown(110)
                        && VoicemailsFragment.class.equals(VoicemailsFragment.this.getClass())
                        && getRecyclerViewOf(VoicemailsFragment.this).findViewHolderForAdapterPosition(0) != null) {

                    tooltipManager.showAnchoredNoClick(
                            110,
                            ((VoicemailViewHolder) getRecyclerViewOf(VoicemailsFragment.this).findViewHolderForAdapterPosition(0)).minView,
                            TooltipManager.TooltipPosition.BOTTOM,
                            R.string.tooltip_text_tip_id_voice_mail_options,
                            R.style.ToolTip);
                }
            }
        };
    }

    /**
     * Uses the application context, so the toast does not depend on the fragment being attached.
     */
    private static void showToast(String messageText) {
        Toast.makeText(
                SolvidorMobile.getInstance().getApplicationContext(),
                messageText,
                Toast.LENGTH_LONG).show();
    }

    private void applyBottomPadding() {
        float bottomPadding = getResources().getDimension(R.dimen.rv_bottom_padding);
        binding.setAlpha(bottomPadding);
    }

    /**
     * Posting to the main looper lets this be called from any thread, since a Toast must be
     * created on a looper thread.
     */
    private void showToastOnMainThread(final String message) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailsFragment:showToastCallingMainThread() app is not shown - showing toast instead.");

        new Handler(Looper.getMainLooper()).post(() -> VoicemailsFragment.showToast(message));
    }

    /**
     * The cast relies on the adapter set in onCreateView, and notifyDataSetChanged redraws every
     * row after the swap.
     */
    @Override
    protected void bindCursor(Cursor cursor) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailsFragment:setCursor() invoked.");
        VoicemailsAdapter voicemailsAdapter = (VoicemailsAdapter) recyclerView.getAdapter();
        voicemailsAdapter.swapCursor((VoicemailCursor) cursor);
        voicemailsAdapter.notifyDataSetChanged();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Committing a fragment transaction after the state is saved throws IllegalStateException. In
     * that case, or when there is no FragmentManager, the message is shown as a toast instead of
     * the dialog.
     */
    @Override
    public void showErrorDialog(Fragment dialog, String errorMessage, String tag) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailsFragment:showErrorDialog() invoked.");

        FragmentManager fm = getFragmentManager();
        if (!isStateSaved() && fm != null) {
            fm.beginTransaction().add(dialog, tag).commit();
        } else {
            showToastOnMainThread(errorMessage);
        }
    }

    /**
     * Wraps the single hash in a list and passes the fixed string "Voicemails" along with it to
     * StartMeetingHandler.
     */
    @Override
    public void startMeeting(String contactHash) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailsFragment:startMeeting() invoked with contactHash: " + contactHash);

        List<String> contactHashList = new ArrayList<>();
        contactHashList.add(contactHash);

        new StartMeetingHandler(getActivity(), contactHashList, "Voicemails").startMeeting();
    }

    @Override
    public void unblockNumber(String phoneNumber) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailsFragment:unblockNumber() invoked with phoneNumber: " + phoneNumber);

        BlockNumberTransparentActivity.start(getContext(), BlockNumberTransparentActivity.CallBlockingFunctionality.UNBLOCK, phoneNumber);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        int layout = R.layout.fragment_recycler_view;
        binding =  DataBindingUtil.inflate(inflater, layout, container, false);
        binding.setAlpha(getResources().getDimension(R.dimen.rv_bottom_padding));

        recyclerView = binding.list;
        recyclerView.setHasFixedSize(true);
        // Without an item animator, adapter updates are applied to rows without change animations.
        recyclerView.setItemAnimator(null);

        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        // we pass the saved states (if any) to the adapter
        HashMap savedInstance = null != savedInstanceState
                ? (HashMap) savedInstanceState.getSerializable("adapter_state_key")
                : null;
        // savedInstance is null on first creation; otherwise it is the map stored under
        // adapter_state_key by onSaveInstanceState. The adapter starts with a null cursor, which
        // bindCursor replaces later.
        VoicemailsAdapter voicemailAdapter = new VoicemailsAdapter(null, this, savedInstance);
        recyclerView.setAdapter(voicemailAdapter);

        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.navigation_fragment_bg));
        recyclerView.setTag("voicemails_fragment_rv_tag");

        emptyView = binding.emptyText;
        applyBottomPadding();

        binding.loadingContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.navigation_fragment_bg));
        emptyView.setText(getString(R.string.voicemail_fragmet_no_voicemails_placeholder));
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.img_empty_voicemails), null, null);

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's media player; the null checks cover a fragment whose view was
        // never created.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ((VoicemailsAdapter)recyclerView.getAdapter()).releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here stops audio whenever the fragment is paused.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ((VoicemailsAdapter)recyclerView.getAdapter()).pausePlayback();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only when the view exists, and getCardStatuses must return a Serializable
        // map, which onCreateView reads back as a HashMap.
        if (recyclerView != null) {
            outState.putSerializable("adapter_state_key", ((VoicemailsAdapter)recyclerView.getAdapter()).getCardStatuses());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility hints can arrive before onCreateView, while recyclerView is still null; those
        // calls are not forwarded to the adapter.
        if (recyclerView != null) {

            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailsFragment:setUserVisibleHint() invoked. recycleView != null" +
                    ", isVisibleToUser: " + isVisibleToUser);

            VoicemailsAdapter voicemailsAdapter = (VoicemailsAdapter)recyclerView.getAdapter();
            voicemailsAdapter.onVisibilityChanged(isVisibleToUser);
        }
    }

    @Override
    protected AsyncTaskLoader<Cursor> createLoader(Bundle args) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailsFragment:getLoader() invoked.");

        // Each call builds a fresh loader with its own VoiceMailsObserver.
        return new VoicemailsLoader(getContext(), new VoiceMailsObserver());
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected View getPlaceholderView() {
        return emptyView;
    }

    @Override
    public void blockNumber(String phoneNumber) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailsFragment:blockNumber() invoked with phoneNumber: " + phoneNumber);

        BlockNumberTransparentActivity.start(getContext(), BlockNumberTransparentActivity.CallBlockingFunctionality.BLOCK, phoneNumber);
    }

    @Override
    protected int getLoaderId() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailsFragment:getLoaderId() ");
        return 3011;
    }

    /**
     * A tiny Loader class.
     * We override loadInBackground to load the voicemails and move to the first item.
     */
    private static class VoicemailsLoader extends BusListeningAsyncTaskLoader<Cursor> {

        VoicemailsLoader(@NonNull Context context, @NonNull BusObserver observer) {
            super(context, observer);
        }

        /**
         * This runs on a background thread. When there are no voicemails, moveToFirst returns
         * false and the empty cursor is still returned.
         */
        @Override
        public Cursor loadInBackground() {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailsFragment:loadInBackground() Loading...");

            Cursor cursor = VoicemailManager.getInstance().getAllVoicemails();
            cursor.moveToFirst();
            return cursor;
        }
    }

    /**
     * Static accessor that the anonymous layout manager in createLayoutManager uses to reach the
     * list field.
     */
    static RecyclerView getRecyclerViewOf(VoicemailsFragment voicemailsFragment) {
        return voicemailsFragment.recyclerView;
    }
}
