/*
 * Feeds a RecyclerView a flat, mixed list of category header strings and app items, built from the
 * app-center manager. With no search term, apps are grouped under their category headers. With a
 * search term, matching apps are listed without headers. updateList rebuilds the whole list and
 * notifies the view. getItemViewType picks a header or an app from each entry's runtime class, and
 * view creation and binding follow that type. The card listener is held weakly and handed to every
 * app view holder.
 */
package apps.center.tab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.apps_center.AppViewHolder;
import com.solvidor.timetocall.apps_center.AppViewHolder.AppListItem;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;

import app.databinding2.AppCenterApplicationBinding;
import app.databinding2.TextViewBinding;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppsTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any entry whose class is not exactly AppListItem is given the header type.
     */
    private static int VIEW_TYPE_HEADER = 1;
    private static int VIEW_TYPE_APP = 2;

    private Context context;
    /**
     * Held weakly, so the adapter does not keep its listener alive. Each AppViewHolder receives
     * this same reference.
     */
    private WeakReference<AppCardListener> listener;
    /**
     * Holds String headers and AppListItem entries in display order.
     */
    private List<Object> items;

    AppsTabAdapter(Context context, AppCardListener listener) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AppsTabAdapter:AppsTabAdapter invoked.");

        this.items = new ArrayList<>();
        this.context = context;
        this.listener = new WeakReference<>(listener);

        // Fills the list at construction with an empty term, so the grouped view is what first
        // appears.
        updateList("");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses exact class equality, so a subclass of AppListItem would be typed as a header.
        return (items.get(position).getClass() == AppListItem.class ? VIEW_TYPE_APP : VIEW_TYPE_HEADER);
    }

    void updateList(String searchTerm) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AppsTabAdapter:updateList(searchTerm) invoked. searchTerm: " + searchTerm);

        items.clear();
        // Titles are looked up by enum ordinal. The string array must therefore follow the
        // AppCenterCategory declaration order and have at least as many entries.
        String[] categories = context.getResources().getStringArray(R.array.apps_categories);

        if (StringUtils.isEmpty(searchTerm)) {
            for (AppCenterApplicationData.AppCenterCategory category : AppCenterApplicationData.AppCenterCategory.values()) {
                List<AppCenterApplicationData> apps = AppCenterManager.getInstance().getAppsByCategory(category);
                // A category with no apps gets no header row.
                if (apps.size() > 0) {
                    items.add(categories[category.ordinal()]);
                    for (AppCenterApplicationData appData : apps) {
                        items.add(new AppListItem(category, appData));
                    }
                }
            }
        } else {

            for (AppCenterApplicationData appData : AppCenterManager.getInstance().getAvailableApps().values()) {
                // Matching is a case-insensitive substring test, with both sides uppercased under
                // Locale.US so the result does not depend on the device locale. For example,
                // "mail" matches a title "Gmail Tools". Apps with no categories are left out, and
                // search items carry a null category.
                if (appData.getAppCenterCategories() != null && appData.getAppCenterCategories().length > 0 &&
                        appData.getTitle().toUpperCase(Locale.US).contains(searchTerm.toUpperCase(Locale.US))) {
                    items.add(new AppListItem(null, appData));
                }
            }
        }

        // The whole list has been replaced, so the view gets a full refresh rather than item-level
        // notifications.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            CategoryHeaderViewHolder categoryHeaderViewHolder = (CategoryHeaderViewHolder) holder;
            categoryHeaderViewHolder.bind(items.get(position).toString());
        } else if (getItemViewType(position) == VIEW_TYPE_APP) {
            AppListItem item = (AppListItem) items.get(position);
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            appViewHolder.bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Every view type other than the header gets an app holder.
        if (viewType == VIEW_TYPE_HEADER) {
            TextViewBinding headerBinding = DataBindingUtil.inflate(layoutInflater, R.layout.app_center_apps_tab_category_header_item, parent, false);
            return new CategoryHeaderViewHolder(headerBinding);
        } else {
            AppCenterApplicationBinding appBinding = DataBindingUtil.inflate(layoutInflater, R.layout.app_center_apps_tab_app_item, parent, false);
            return new AppViewHolder(appBinding, listener);
        }
    }

    class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextViewBinding binding;

        CategoryHeaderViewHolder(TextViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(String categoryTitle) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AppsTabAdapter:CategoryHeaderViewHolder:bind invoked. header = " + categoryTitle);
            binding.textView.setText(categoryTitle);
        }
    }
}
