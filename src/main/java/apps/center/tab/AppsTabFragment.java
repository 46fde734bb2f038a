/*
 * Shows the app-center apps list inside the base search fragment and handles card callbacks from
 * it. From onCreate it observes the manager's category LiveData; on each change it rebuilds the
 * adapter with the current search term and refreshes empty-state visibility. Search changes coming
 * from the base class also rebuild the list. A card click opens the app's card screen and reports
 * analytics, and operations are delegated to the app-center action handler.
 */
package apps.center.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.apps_center.ValnoRiaAnalyticsHelper;
import com.solvidor.timetocall.apps_center.BaseValnoRiaFragment;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterActionHandler;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;
import com.solvidor.timetocall.apps_center.card.ValnoRiaCardViewActivity;

import app.databinding2.AppsListBinding;
import app.listeners.ListScrollListener;

import java.util.Map;

public class AppsTabFragment extends BaseValnoRiaFragment implements AppCardListener {
    private AppsListBinding binding;
    private AppsTabAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LiveData delivers only while its lifecycle owner is at least started, which comes after
        // onCreateView has created the adapter that this callback uses.
        AppCenterManager.getInstance().getCategoriesLiveData().observe(AppsTabFragment.this, categories -> onAppCentersChanged(categories));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_app_center_apps_tab, container, false);

        setupRecyclerView();

        // emptyView and recyclerView are inherited from BaseValnoRiaFragment, which uses them
        // for empty-state visibility.
        emptyView = binding.emptyView;

        return binding.getRoot();
    }

    private void setupRecyclerView() {
        // Assigns the inherited field that the base class uses for empty-state visibility.
        recyclerView = binding.appsRecyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The fragment is passed as the card listener. The adapter holds it weakly, while the
        // fragment holds the adapter strongly.
        adapter = new AppsTabAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new ListScrollListener());
    }

    /**
     * Rebuilds from the manager's current data using the inherited search term, then updates which
     * of the list and the empty view is shown.
     */
    private void onAppCentersChanged(Map categories) {
        adapter.updateList(searchTerm);
        updateVisibility();
    }

    @Override
    protected boolean isResultsEmpty() {
        // Empty means no rows at all, neither headers nor apps.
        return adapter.getItemCount() == 0;
    }

    @Override
    protected void applySearchTerm(String s) {
        adapter.updateList(s);
    }

    @Override
    public void onAppCardClicked(AppCenterApplicationData app, AppCenterApplicationData.AppCenterCategory category) {
        ValnoRiaCardViewActivity.start(getContext(), app.getAppId(), ValnoRiaAnalyticsHelper.getCategoryName(category));
        ValnoRiaAnalyticsHelper.reportAppsTabAppClick(app, category);
        // The reported count is the adapter's row count, which includes header rows when no search
        // term is set.
        reportSearchResults("Apps", adapter.getItemCount());
    }

    @Override
    public void onAppDialThrough(AppCenterApplicationData app, AppCenterApplicationData.AppCenterCategory category, AppCenterActionHandler.AppOperation operation) {
        // The hosting activity is cast to AppCompatActivity, and "All Apps" is passed as the
        // source label.
        AppCenterActionHandler.getInstance().executeAction(operation, app, (AppCompatActivity) getActivity(), "All Apps");
        ValnoRiaAnalyticsHelper.reportAppClick(app, category, operation);
    }
}
