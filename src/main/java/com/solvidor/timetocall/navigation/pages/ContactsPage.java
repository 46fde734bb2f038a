/*
 * Bottom-navigation page for contacts. It makes a ContactsFragment, hides the shared FAB, and sets
 * the toolbar title with a search item. Unlike the calls, conversations and app center pages, its
 * search item does not go through searchListener. It starts ContactSearchActivity from the
 * toolbar's context, so the host's in-place search never receives this page's position.
 */
package com.solvidor.timetocall.navigation.pages;

import android.content.Intent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solvidor.timetocall.navigation.fragments.tablayout.ContactsFragment;
import com.solvidor.timetocall.ui.contacts.ContactSearchActivity;
import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * The contacts tab; it has no FAB. Its search opens the contact search screen (the main screen's
 * in-place search has no contacts mode).
 */
public class ContactsPage extends Page {

    public ContactsPage(int position, UnreadBadgeListener unreadBadgeListener, SearchListener searchListener) {
        super(position, unreadBadgeListener, searchListener, "Contacts Tab");
    }

    @Override
    protected Fragment getFragment2() {
        fragment = new ContactsFragment();
        return fragment;
    }

    @Override
    protected void setupFab(FloatingActionButton fab) {
        // The listener left by the page shown before is dropped, since the FAB view is shared, and
        // then the FAB is hidden.
        fab.setOnClickListener(null);
        fab.hide();
    }

    @Override
    public void setTitle(Toolbar toolbar) {
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.contacts_page_title);
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        setTitle(toolbar);
        // The previous page's items are cleared before inflating, because the toolbar is shared.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.main_page_search_menu);
        toolbar.getMenu().findItem(R.id.main_page_search_button).setOnMenuItemClickListener(item -> {
            // The contact search screen is started directly with the toolbar's context, and true
            // is returned to mark the click handled.
            toolbar.getContext().startActivity(new Intent(toolbar.getContext(), ContactSearchActivity.class));
            return true;
        });
    }

    @Override
    public void release() {
    }

    @Override
    protected void handleFabMenuItemClicked2(@NonNull Intent data) {
        // Only logs, since the page shows no FAB.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsPage:handleFabMenuItemClicked() " + data);
    }
}
