/*
 * Shows the user's permitted apps as a three-column grid of tiles that can be filtered by a search
 * term. The fragment owns a MyAppsTabAdapter and asks it to rebuild its list on several triggers.
 * These are resume, a new search term, a permission-change event from the event bus, and a change
 * in the manager's live set of new app ids. Tile clicks come back through onAppClicked, which runs
 * the app's action and reports analytics.
 */
package app.valnoria.myapps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.apps_center.AppClickListener;
import com.solvidor.timetocall.apps_center.ValnoRiaAnalyticsHelper;
import com.solvidor.timetocall.apps_center.BaseValnoRiaFragment;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterActionHandler;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;

import account.ValnoRiaPermissionManager;

import app.databinding2.MyAppsBinding;
import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.ui.grid.GridSpacingDecoration;

import java.util.List;

import com.squareup.otto.Subscribe;

public class MyAppsFragment extends BaseValnoRiaFragment implements AppClickListener {

    private MyAppsBinding binding;
    private MyAppsTabAdapter adapter;

    /**
     * The incoming id list is not used. The adapter rereads the ids from the live data itself and
     * rebuilds with the inherited searchTerm field, so new apps move to the top and their badges
     * refresh.
     */
    private void onNewAppsChanged(List<String> apps) {
        if (adapter != null) {
            // The null check covers observer delivery before onCreateView has created the adapter.
            adapter.updateAppsList(searchTerm);
        }
    }

    private void refreshTiles() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaMyAppsFragment:refreshTiles invoked.");

        adapter.updateAppsList(searchTerm);
    }

    @Override
    protected boolean isResultsEmpty() {
        // Relies on the adapter being created in onCreateView; calling this before the view exists
        // throws a NullPointerException.
        return adapter.getItemCount() == 0;
    }

    /**
     * Callback for when an App is clicked.
     */
    @Override
    public void onAppClicked(AppCenterApplicationData appData) {
        // The context is cast to AppCompatActivity, so the fragment must be hosted by one or this
        // throws a ClassCastException.
        AppCenterActionHandler.getInstance().handleAppAction(appData, (AppCompatActivity) getContext(), "My Apps");

        ValnoRiaAnalyticsHelper.reportMyAppsTabAppClick(appData);

        // The result count reported is the size of the currently filtered list, not of all
        // permitted apps.
        reportSearchResults("My Apps", adapter.getItemCount());
    }

    /**
     * If we get a notification about a change in permissions, refresh the app list.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onValnoRiaPermissionNotification(ValnoRiaPermissionManager.PermissionResult valnoRiaPermissionNotification) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaMyAppsFragment:onValnoRiaPermissionNotification invoked. valnoRiaPermissionNotification = " + valnoRiaPermissionNotification);

        // Bus events can arrive any time after registration in onCreate, which may be before
        // onCreateView has built the adapter.
        if (adapter != null) {
            adapter.updateAppsList(searchTerm);
            updateVisibility();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaMyAppsFragment:onCreate invoked.");

        // Registration happens here and is undone in onDestroy, so the two must stay paired across
        // the same lifecycle span.
        AppSingleton.getInstance().getBus().register(this);

        // If the new apps change, update the badges
        AppCenterManager.getInstance().getAppIdsLiveData().observe(this, this::onNewAppsChanged);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaMyAppsFragment:onCreateView invoked.");

        // recyclerView and emptyView are inherited fields, presumably used by updateVisibility, so
        // they must be set before any visibility update runs.
        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_apps_center_my_apps_tab, container, false);
        recyclerView = binding.recyclerView;
        emptyView = binding.emptyView;

        // The span count of 3 must match the GridLayoutManager's span count below, or spacing will
        // be computed for the wrong number of columns.
        final GridSpacingDecoration itemDecoration = new GridSpacingDecoration(
                3,
                getResources().getDimensionPixelSize(R.dimen.apps_center_tile_margin),
                true);
        recyclerView.addItemDecoration(itemDecoration);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        // Set up the adapter, which loads all the items.
        adapter = new MyAppsTabAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        return binding.getRoot();
    }

    @Override
    protected void applySearchTerm(String searchTerm) {
        // Runs on every search change and rebuilds the filtered, reordered list from the manager's
        // permitted apps.
        adapter.updateAppsList(searchTerm);
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the register call in onCreate, so the bus stops delivering
        // events to a destroyed fragment.
        AppSingleton.getInstance().getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume picks up permission or app changes that happened while the
        // fragment was not visible.
        refreshTiles();
    }

}
