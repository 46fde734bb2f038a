/*
 * Bottom-navigation page for conversations. It makes a MessagesFragment, shows the shared FAB as a
 * plus button that starts NewMessageActivity for a result, and sets the toolbar title and a search
 * item. The search item forwards this page's position to searchListener. handleFabMenuItemClicked2
 * only logs the intent it receives.
 */
package com.solvidor.timetocall.navigation.pages;

import android.content.Intent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import app.messages.MessagesFragment;
import com.solvidor.timetocall.ui.NewMessageActivity;
import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * The conversations tab: the messages, with a FAB that starts a new message.
 */
public class ConversationsPage extends Page {

    /**
     * This request code is handed to NewMessageActivity.startForResult, which receives the
     * fragment's activity rather than the fragment.
     */
    private static final int NEW_MESSAGE_REQUEST_CODE = 674;

    public ConversationsPage(int position, UnreadBadgeListener unreadBadgeListener, SearchListener searchListener) {
        super(position, unreadBadgeListener, searchListener, "Conversations Tab");
    }

    @Override
    protected Fragment getFragment2() {
        // The fragment is kept in the inherited field so the FAB listener can reach its activity.
        fragment = new MessagesFragment();
        return fragment;
    }

    @Override
    protected void setupFab(FloatingActionButton fab) {
        fab.setImageDrawable(ContextCompat.getDrawable(fab.getContext(), R.drawable.ic_vlt_icon_plus_bold));
        fab.setOnClickListener(view -> {
            // The start is skipped while no fragment exists or it is detached, since an activity
            // is needed to start for a result.
            if (fragment != null && fragment.getActivity() != null) {
                NewMessageActivity.startForResult(fragment.getActivity(), NEW_MESSAGE_REQUEST_CODE);
            }
        });
        // The FAB is shown explicitly, since the previous page may have hidden it.
        fab.show();
    }

    @Override
    public void setTitle(Toolbar toolbar) {
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.conversations_page_title);
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        setTitle(toolbar);
        // Whatever another page put in the shared toolbar menu is cleared before this menu is
        // inflated.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.main_page_search_menu);
        toolbar.getMenu().findItem(R.id.main_page_search_button).setOnMenuItemClickListener(item -> {
            // position is this page's index and serves as the search mode.
            searchListener.onSearchRequested(position);
            return true;
        });
    }

    @Override
    public void release() {
    }

    @Override
    protected void handleFabMenuItemClicked2(@NonNull Intent data) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationsPage:handleFabMenuItemClicked() " + data);
    }
}
