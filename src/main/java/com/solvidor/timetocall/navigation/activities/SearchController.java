package com.solvidor.timetocall.navigation.activities;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vocalocity.Administration.R;

import app.databinding2.SearchBarBinding2;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import kotlin.Unit;

/**
 * Search on the main screen: while a page searches, the toolbar holds the search bar, the query
 * goes to the host as it is typed, and the bottom navigation and FAB step aside when the page
 * shows its results in a view of its own.
 */
public class SearchController {

    /**
     * The screen that searches: it filters its pages and restores its toolbar when search ends.
     */
    public interface SearchHost {
        Context getContext();

        void performSearch(int type, String query);

        boolean hasSecondaryView();

        void onSearchFinished(int mode);
    }

    private final long animationDuration;
    private final AppBarLayout appBar;
    private final Toolbar toolbar;
    private final AHBottomNavigation bottomNavigation;
    private final FloatingActionButton fab;
    private final SearchHost host;
    private boolean searching;
    private int mode;
    private boolean fabWasShown;

    public SearchController(long animationDuration, AppBarLayout appBar, Toolbar toolbar,
                            AHBottomNavigation bottomNavigation, FloatingActionButton fab, SearchHost host) {
        this.animationDuration = animationDuration;
        this.appBar = appBar;
        this.toolbar = toolbar;
        this.bottomNavigation = bottomNavigation;
        this.fab = fab;
        this.host = host;
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Replaces the toolbar content with the search bar; the mode is the searching page's position.
     */
    public void startSearch(int mode) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SearchController:startSearch() mode: " + mode);
        this.mode = mode;
        searching = true;
        toolbar.getMenu().clear();
        toolbar.removeAllViews();
        SearchBarBinding2 searchBar = DataBindingUtil.inflate(LayoutInflater.from(host.getContext()), R.layout.main_navigation_search_toolbar, toolbar, true);
        searchBar.backButton.setOnClickListener(view -> exitSearch(true));
        searchBar.searchBar.setSearchQueryListener(query -> {
            host.performSearch(this.mode, query);
            return Unit.INSTANCE;
        });
        searchBar.getRoot().setAlpha(0f);
        searchBar.getRoot().animate().alpha(1f).setDuration(animationDuration);
        appBar.setExpanded(true, true);
        if (host.hasSecondaryView()) {
            bottomNavigation.hideBottomNavigation(true);
        }
        fabWasShown = fab.isOrWillBeShown();
        fab.hide();
    }

    /**
     * Removes the search bar and gives the toolbar back to the host.
     */
    public void exitSearch(boolean animate) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "SearchController:exitSearch() mode: " + mode);
        searching = false;
        toolbar.removeAllViews();
        bottomNavigation.restoreBottomNavigation(animate);
        if (fabWasShown) {
            fab.show();
        }
        host.onSearchFinished(mode);
    }
}
