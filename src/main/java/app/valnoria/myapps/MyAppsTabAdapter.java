/*
 * Adapts the App Center manager's permitted apps into RecyclerView tiles. updateAppsList builds
 * the list to display, filtered by a case-insensitive title match, and moves apps whose ids are in
 * the manager's live "new" set to the front. Each view holder binds one app, shows a "new" badge
 * when the app's id is in that same set, and on click forwards to the listener before marking the
 * app seen. The constructor loads the unfiltered list, so apps is never null once built.
 */
package app.valnoria.myapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvidor.timetocall.apps_center.AppClickListener;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;

import app.databinding2.MyAppsTileBinding;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class MyAppsTabAdapter extends RecyclerView.Adapter<MyAppsTabAdapter.AppViewHolder> {

    private Context context;
    /**
     * A weak reference keeps the adapter from holding the fragment alive; clicks are silently not
     * forwarded once the listener has been collected.
     */
    private WeakReference<AppClickListener> listenerRef;
    /**
     * This holds the list currently displayed, already filtered and reordered. Positions in
     * onBindViewHolder index straight into it.
     */
    List<AppCenterApplicationData> apps;

    /**
     * Constructor, storing the context and click listener and loading the initial app list.
     */
    MyAppsTabAdapter(Context context, AppClickListener listener) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MyAppsTabAdapter:MyAppsTabAdapter invoked.");

        this.context = context;
        this.listenerRef = new WeakReference<>(listener);

        // The empty term takes the copy branch, which also initialises apps before the filtering
        // branch ever calls clear() on it.
        updateAppsList("");
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }


    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        AppCenterApplicationData theApp = apps.get(position);

        // Set item views based on your views and data model
        holder.bind(theApp);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The inflater comes from the stored context rather than the parent, so the theme is that
        // of the context passed to the constructor.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MyAppsTileBinding binding = MyAppsTileBinding.inflate(inflater, parent, false);

        return new AppViewHolder(binding);
    }

    /**
     * Updates the adapter with the specified list of apps.
     */
    void updateAppsList(String searchTerm) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MyAppsTabAdapter:updateAppsList invoked. searchTerm = " + searchTerm);

        // The permitted list is copied into a new ArrayList, so the later remove/add reordering
        // never modifies the manager's own list.
        if (StringUtils.isEmpty(searchTerm)) {
            apps = new ArrayList<>(AppCenterManager.getInstance().getPermittedApps());
        } else {
            apps.clear();
            List<AppCenterApplicationData> allApps = AppCenterManager.getInstance().getPermittedApps();

            for (AppCenterApplicationData app : allApps) {
                // Both sides are upper-cased with Locale.US for a locale-stable, case-insensitive
                // substring match. For example, the term "mail" matches the title "Webmail".
                if (app.getTitle().toUpperCase(Locale.US).contains(searchTerm.toUpperCase(Locale.US))) {
                    apps.add(app);
                }
            }
        }

        Collection<String> appIds = AppCenterManager.getInstance().getAppIdsLiveData().getValue();

        // Do not reorder if list of appIds is empty
        int numToMove = 0;
        // Matching apps are pulled to the front in their existing order. For example, with [A, B,
        // C] where B and C are new: at i=1, B moves to index 0, giving [B, A, C]; at i=2, C moves
        // to index 1, giving [B, C, A]. Since the insert index never exceeds i, the next unvisited
        // item stays at i+1 and none is skipped.
        if (appIds != null && appIds.size() > 0) {
            // Add the applications with new flags exactly to the top of the list
            for (int i = 0; i < apps.size(); i++) {
                if (appIds.contains(apps.get(i).getAppId())) {
                    AppCenterApplicationData appToMove = apps.remove(i);
                    apps.add(numToMove, appToMove);
                    numToMove++;
                }
            }
        }

        // A full rebind is needed because both the contents and the order may have changed, which
        // also refreshes every badge.
        notifyDataSetChanged();
    }

    /**
     * Implementation of RecyclerView.ViewHolder.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        private final MyAppsTileBinding binding;
        private AppCenterApplicationData app;

        AppViewHolder(final MyAppsTileBinding binding) {
            super(binding.getRoot());

            this.binding = binding;

            binding.iconCard.setOnClickListener(
                    (view) -> onItemClicked(view));
        }

        /**
         * app is set in bind(), which runs before the tile can be clicked. The app is marked seen
         * even if the listener has been collected.
         */
        private void onItemClicked(View view) {
            if (listenerRef.get() != null) {
                listenerRef.get().onAppClicked(app);
            }

            AppCenterManager.getInstance().markAppSeen(app.getAppId());
        }

        /**
         * Update the visibility of the "new" badge.
         */
        private void updateBadge() {
            Collection<String> oldAppIds = AppCenterManager.getInstance().getAppIdsLiveData().getValue();

            LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES,
                    "AppDataCenterViewHolder:updateBadge appId=%s newApps=%s", app.getAppId(), oldAppIds);

            // GONE rather than INVISIBLE removes the badge from layout, and a null live-data value
            // is treated as no new apps.
            if (oldAppIds != null && oldAppIds.contains(app.getAppId())) {
                binding.badge.setVisibility(View.VISIBLE);
            } else {
                binding.badge.setVisibility(View.GONE);
            }
        }

        public void bind(AppCenterApplicationData theApp) {
            Logger2 logger = LoggerProvider.getLogger();
            logger.logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AppDataCenterViewHolder:bind invoked.");

            this.app = theApp;
            updateBadge();
            binding.title.setText(theApp.getTitle());
            // The icon resource is resolved against the adapter's context, so it follows that
            // context's resources and configuration.
            binding.icon.setImageResource(theApp.getCardIconResId(context));
        }
    }
}
