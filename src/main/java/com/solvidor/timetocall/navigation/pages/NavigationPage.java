package com.solvidor.timetocall.navigation.pages;

import android.content.Context;

/**
 * The host side of the main screen's pages.
 */
public interface NavigationPage {

    /**
     * Implemented by the activity hosting the pages: pages ask it for search and for a context.
     */
    interface NavigationListener extends Page.SearchListener {
        Context getContext();
    }
}
