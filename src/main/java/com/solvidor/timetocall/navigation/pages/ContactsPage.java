package com.solvidor.timetocall.navigation.pages;

import android.content.Intent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solvidor.timetocall.navigation.fragments.tablayout.ContactsFragment;
import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * The contacts tab; it has no FAB.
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
        toolbar.getMenu().clear();
    }

    @Override
    public void release() {
    }

    @Override
    protected void handleFabMenuItemClicked2(@NonNull Intent data) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsPage:handleFabMenuItemClicked() " + data);
    }
}
