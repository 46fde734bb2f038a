/*
 * Shows call recordings in a paged list and switches between the list and an empty-state
 * placeholder each time the view model emits a page. On view creation the adapter gets back any
 * per-item playback states from the saved bundle. Restoring the saved scroll position waits until
 * the layout manager finishes a layout pass. A confirmed delete dialog removes the recording
 * through the repository and shows a snackbar. Lifecycle callbacks tell the adapter when it is
 * hidden or detached and send the hardware volume keys to the voice-call stream while resumed. On
 * destroy the fragment reports whether the user scrolled, using a static flag it shares with the
 * view holders.
 */
package app.callrecording;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.vocalocity.Administration.R;
import com.solvidor.callRecording.database.CallRecording;
import com.solvidor.timetocall.apps_center.ValnoRiaAnalyticsHelper;
import com.solvidor.timetocall.ui.GeneralDialogFragment;

import java.util.HashMap;

import app.databinding2.InboxListBinding;

import app.logging.LoggerProvider;

import recordings.RecordingRepository;

public class CallRecordingFragment extends Fragment implements GeneralDialogFragment.DialogClickListener {

    private InboxListBinding binding;
    private RecyclerView recyclerView;
    TextView placeholderView;
    private Parcelable savedRecyclerState;
    /**
     * Casts whatever adapter is set, so callers must first make sure recyclerView exists and has
     * an adapter, as hasListAdapter checks.
     */
    private CallRecordingAdapter getListAdapter() { return (CallRecordingAdapter) recyclerView.getAdapter(); }
    private boolean hasListAdapter() { return recyclerView != null && recyclerView.getAdapter() != null; }

    /**
     * An empty page (size 0) shows the placeholder and hides the list. Otherwise the list is
     * shown. Both views are assigned in onCreateView, which must run first.
     */
    private void submitRecordings(PagedList<CallRecording> recordings) {
        showPlaceholder(recordings.size() == 0);
        getListAdapter().submitList(recordings);
    }

    @Override
    public void onPositiveClicked(String tag, String category, Bundle args) {
        // Only the delete dialog's tag is acted on, and any other tag is ignored. The recording to
        // delete travels in the dialog arguments as a Serializable.
        if ("TAG_DELETE_CALL_RECORDING_DIALOG".equals(tag)) {
            CallRecording callRecording = (CallRecording)args.getSerializable("KEY_CALL_RECORDING");
            RecordingRepository.getInstance().deleteRecording(callRecording);

            // Relies on the fragment's view still existing when the dialog callback arrives.
            Snackbar.make(getView(), R.string.call_recording_fragment_call_recording_deleted, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNegativeClicked(String tag, String category, Bundle args) {  }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_recycler_view, container, false);

        binding.setAlpha(getResources().getDimension(R.dimen.rv_bottom_padding));
        binding.emptyText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.empty_state_placeholder_drawable_padding));

        recyclerView = binding.list;
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        // The saved scroll state is applied only after a layout pass completes, so the position
        // lands on laid-out items. Clearing the field afterwards makes it a one-time restore.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);

                if (savedRecyclerState != null) {
                    onRestoreInstanceState(savedRecyclerState);
                    savedRecyclerState = null;
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // The map is null on first creation. Otherwise it holds the playback states that
        // onSaveInstanceState stored under this key.
        HashMap savedPlaybackStates = savedInstanceState == null ? null : (HashMap) savedInstanceState.getSerializable("adapter_state_key");
        recyclerView.setAdapter(new CallRecordingAdapter(savedPlaybackStates, getContext()));
        recyclerView.setBackgroundColor(getResources().getColor(R.color.navigation_fragment_bg, null));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a non-zero vertical distance counts as user interaction. Horizontal-only or
                // zero-distance scroll callbacks leave the flag untouched.
                if (dy != 0) {
                    CallRecordingViewHolder.userInteracted = true;
                }
            }
        });

        placeholderView = binding.emptyText;
        placeholderView.setText(getString(R.string.call_recording_fragment_no_call_recordings_placeholder));
        placeholderView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.img_empty_call_rec), null, null);
        CallRecordingViewModel viewModel = new ViewModelProvider(this).get(CallRecordingViewModel.class);
        // Observing with the view lifecycle owner stops page delivery once this view is destroyed.
        viewModel.recordings.observe(getViewLifecycleOwner(), recordings -> submitRecordings(recordings));
        // Read after the layout manager is created, but it is applied only in that manager's
        // onLayoutCompleted.
        savedRecyclerState = savedInstanceState != null ? savedInstanceState.getParcelable("recycler_view_state_key") : null;

        // The reloaded recordings reach the list through the observer registered above.
        RecordingRepository.getInstance().refresh();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hasListAdapter()) {
            getListAdapter().onDetached();
        }
        // Sends the event name "App CallRecording Open" with "Yes" or "No". The flag is then reset
        // so the next session starts unmarked.
        ValnoRiaAnalyticsHelper.reportEngagedEvent(String.format("App %s Open", "CallRecording"), CallRecordingViewHolder.userInteracted ? "Yes" : "No");
        CallRecordingViewHolder.userInteracted = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if ( hasListAdapter() ) {
            getListAdapter().onHidden();
        }

        // Hands volume keys back to the default stream, undoing the voice-call routing that
        // onResume sets.
        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are written only when an adapter exists. onCreateView reads the same keys
        // back.
        if (hasListAdapter()) {
            outState.putSerializable("adapter_state_key", getListAdapter().getPlaybackStates());
            outState.putParcelable("recycler_view_state_key", recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    protected void showPlaceholder(boolean shouldShow) {
        LoggerProvider.getLogger().logMessage("CallRecordingFragment:showPlaceHolder() invoked. shouldShow=" + shouldShow);
        placeholderView.setVisibility( shouldShow ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility( shouldShow ? View.GONE : View.VISIBLE);
    }
}
