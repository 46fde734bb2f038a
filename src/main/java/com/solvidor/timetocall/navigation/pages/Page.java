package com.solvidor.timetocall.navigation.pages;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * One page of the main screen's bottom navigation: it makes the page's fragment and sets up the
 * shared FAB and toolbar while the page is shown.
 */
public abstract class Page {

    /**
     * Receives the unread count of a page, for its tab badge.
     */
    public interface UnreadBadgeListener {
        void onUnreadCountChanged(int page, int count);
    }

    /**
     * Receives a page's request to search; the mode is the page's position.
     */
    public interface SearchListener {
        void onSearchRequested(int mode);
    }

    protected final int position;
    protected final UnreadBadgeListener unreadBadgeListener;
    protected final SearchListener searchListener;
    protected final String name;
    /**
     * The fragment in use for this page, set when the page makes it and when the pager hands back
     * an existing one.
     */
    @Nullable
    protected Fragment fragment;
    /**
     * Arguments for the page's fragment (the "extra_fragment_args" of the intent that opened it).
     */
    @Nullable
    private Bundle data;

    protected Page(int position, UnreadBadgeListener unreadBadgeListener, SearchListener searchListener, String name) {
        this.position = position;
        this.unreadBadgeListener = unreadBadgeListener;
        this.searchListener = searchListener;
        this.name = name;
    }

    /**
     * Makes a new fragment for this page and keeps it in {@link #fragment}.
     */
    protected abstract Fragment getFragment2();

    protected abstract void setupFab(FloatingActionButton fab);

    public abstract void setTitle(Toolbar toolbar);

    protected abstract void setupToolbar(Toolbar toolbar);

    public abstract void release();

    protected abstract void handleFabMenuItemClicked2(@NonNull Intent data);

    /**
     * A new fragment, with the page's arguments when the page was opened with some.
     */
    public Fragment getFragment() {
        Fragment created = getFragment2();
        if (data != null) {
            created.setArguments(data);
        }
        return created;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(@Nullable Bundle data) {
        this.data = data;
    }

    public void show(ViewPager viewPager, FloatingActionButton fab, Toolbar toolbar, boolean isReSelected) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "Page:show() " + name + ", isReSelected: " + isReSelected);
        // The first page appears in place; later selections scroll to the page.
        viewPager.setCurrentItem(position, isReSelected);
        setupFab(fab);
        setupToolbar(toolbar);
    }

    public void hide() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "Page:hide() " + name);
    }

    public void handleRepeatedClick() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "Page:handleRepeatedClick() " + name);
    }

    public void handleFabMenuItemClicked(@NonNull Intent data) {
        handleFabMenuItemClicked2(data);
    }

    /**
     * New arguments for the page's fragment: kept for the next fragment, and given to the current
     * one while it can still take them.
     */
    public void updateWithData(@NonNull Bundle data) {
        this.data = data;
        if (fragment != null && !fragment.isStateSaved()) {
            fragment.setArguments(data);
        }
    }
}
