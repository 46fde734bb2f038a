/*
 * Base fragment for a searchable list that shows either the list or an empty-state text.
 * onSearchTermChanged stores the term, passes it to the subclass's applySearchTerm, and then calls
 * updateVisibility, which asks isResultsEmpty. applySearchTerm must therefore finish updating the
 * results before it returns. The subclass must assign recyclerView and emptyView before any search
 * call, since updateVisibility dereferences both.
 */
package com.solvidor.timetocall.apps_center;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.StringUtils;

public abstract class BaseValnoRiaFragment extends Fragment {
    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected String searchTerm = "";

    abstract protected boolean isResultsEmpty();
    abstract protected void applySearchTerm(String term);

    /**
     * After each call exactly one of the two views is visible. GONE also frees the hidden view's
     * layout space.
     */
    protected void updateVisibility() {
        if (isResultsEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void onSearchTermChanged(String searchTerm) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BaseValnoRiaFragment:onSearchTermChanged() invoked. searchTerm: " + searchTerm);
        this.searchTerm = searchTerm;
        applySearchTerm(searchTerm);
        updateVisibility();
    }

    public void reportSearchResults(String source, int resultsCount) {
        // Nothing is reported for an empty term. The term used is the last one stored by
        // onSearchTermChanged.
        if (!StringUtils.isEmpty(searchTerm)) {
            ValnoRiaAnalyticsHelper.reportSearch(source, resultsCount, searchTerm);
        }
    }
}
