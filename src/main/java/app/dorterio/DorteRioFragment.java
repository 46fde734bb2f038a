/*
 * Hosts the parked-calls list and drives PelveRiaManager polling from the lifecycle. It builds a
 * RecyclerView backed by a DorteRioAdapter and shows an empty-state placeholder instead of the
 * list when no calls are parked. Two observers on the manager's parked-count LiveData are bound to
 * the view lifecycle: one rebinds the whole adapter, and the other toggles placeholder versus
 * list. Polling starts in onCreateView, in onStart and when the page becomes visible, and stops in
 * onStop and when it is hidden. Subclasses can override the protected getters to supply their own
 * placeholder view, list view, image and tag.
 */
package app.dorterio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;

import app.databinding2.InboxListBinding;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import scrolling.ContactsListScrollListener;

import pelveria.PelveRiaManager;

public class DorteRioFragment extends Fragment {

    protected InboxListBinding binding;
    protected DorteRioAdapter adapter;

    private RecyclerView recyclerView;
    private TextView placeHolderView;

    public static DorteRioFragment newInstance() {
        return new DorteRioFragment();
    }

    /**
     * The count value is ignored. Any change triggers a full rebind, because the adapter reads its
     * rows live from the manager.
     */
    private void onDorteRioChanged (Number c) {
        adapter.notifyDataSetChanged();
    }

    private void onCallCountChanged(Number count) {
        // A count of zero or less shows the placeholder; for example, 0 shows it and 3 shows the
        // list.
        boolean showPlaceHolder = count.intValue() <= 0;
        showPlaceHolder(showPlaceHolder);
    }

    /**
     * True when the adapter's count, which is the manager's current parked count, is zero or less.
     */
    protected boolean isListEmpty () {
        return adapter.getItemCount() <= 0;
    }

    protected void showPlaceHolder(boolean show) {
        View placeHolderView = getPlaceHolderView();
        // Returns early when no placeholder exists, for example before onCreateView has assigned
        // it; the list visibility is then left unchanged too.
        if (null == placeHolderView) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS,
                    "DorteRioFragment:showPlaceHolder() invoked with getPlaceHolderView() == null");
            return;
        }
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS,
                "DorteRioFragment:showPlaceHolder() invoked with shouldShow=" + show);
        // The placeholder and the list are always set to opposite visibilities, so exactly one of
        // them shows.
        placeHolderView.setVisibility(show ? View.VISIBLE : View.GONE);
        View listView = getListView();
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS,
                "DorteRioFragment:onCreateView() invoked.");

        // Polling begins before the view is built; onStart and setUserVisibleHint call
        // startPolling again later.
        PelveRiaManager.getInstance().startPolling();

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_recycler_view, container, false);
        adapter = new DorteRioAdapter(this);

        // setup list view
        recyclerView = binding.list;
        // Tells RecyclerView that its own size does not change with adapter content, which lets it
        // skip layout passes on item changes.
        recyclerView.setHasFixedSize(true);
        // create linear layout for list
        LinearLayoutManager lm = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(lm);

        // attach adapter
        recyclerView.setAdapter(adapter);

        recyclerView.setBackgroundColor(
                ContextCompat.getColor(requireActivity(), R.color.navigation_fragment_bg));
        // disable item change animation
        recyclerView.setItemAnimator(null);
        // set background color of the loading container
        binding.loadingContainer.setBackgroundColor(
                ContextCompat.getColor(requireActivity(), R.color.navigation_fragment_bg));

        // setup place holder view
        placeHolderView = binding.emptyText;
        placeHolderView.setText(R.string.parked_call_empty_state);

        placeHolderView
                .setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireActivity(),
                        getPlaceHolderDrawableRes()), null, null);

        // First observer: refreshes every row whenever the parked count changes.
        PelveRiaManager.getInstance().getParkedCountLiveData().observe(
            getViewLifecycleOwner(), this::onDorteRioChanged
        );

        binding.list.addOnScrollListener(new ContactsListScrollListener());

        // set place holder view tag
        placeHolderView.setTag(getPlaceHolderTag());

        // monitor count change event, show/hide place holder view when needed
        PelveRiaManager.getInstance().getParkedCountLiveData().observe(
            getViewLifecycleOwner(), this::onCallCountChanged
        );

        // Sets the initial visibility right away, because LiveData only dispatches to these
        // observers once the view lifecycle reaches STARTED.
        showPlaceHolder(isListEmpty());

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS,
                "DorteRioFragment:onStart() invoked.");
        PelveRiaManager.getInstance().startPolling();
    }

    @Override
    public void onStop() {
        super.onStop();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS,
                "DorteRioFragment:onStop() invoked.");
        // Polling pauses whenever the fragment is no longer started, and onStart resumes it.
        PelveRiaManager.getInstance().stopPolling();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS,
                "DorteRioFragment:setUserVisibleHint() invoked with isVisibleToUser=" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            PelveRiaManager.getInstance().startPolling();
        } else {
            PelveRiaManager.getInstance().stopPolling();
        }
    }

    protected View getPlaceHolderView() {
        return placeHolderView;
    }

    protected View getListView() {
        return recyclerView;
    }

    protected int getPlaceHolderDrawableRes() {
        return R.drawable.img_empty_parked_calls;
    }

    protected String getPlaceHolderTag() {
        return "parked_calls_ph_tag";
    }
}
