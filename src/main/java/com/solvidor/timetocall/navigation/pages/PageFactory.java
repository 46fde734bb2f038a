package com.solvidor.timetocall.navigation.pages;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Makes the page of each bottom-navigation position (see {@link MainPage}).
 */
public class PageFactory {

    private PageFactory() {
    }

    /**
     * The page at the position, with the arguments its fragment is opened with (null for none).
     */
    public static Page createPage(int position, Page.UnreadBadgeListener unreadBadgeListener, @Nullable Bundle savedState, Page.SearchListener searchListener) {
        Page page;
        if (position == MainPage.MEETINGS.getPosition()) {
            page = new MeetingsPage(position, unreadBadgeListener, searchListener);
        } else if (position == MainPage.CALLS.getPosition()) {
            page = new CallsPage(position, unreadBadgeListener, searchListener);
        } else if (position == MainPage.CONTACTS.getPosition()) {
            page = new ContactsPage(position, unreadBadgeListener, searchListener);
        } else if (position == MainPage.APPS_CENTER.getPosition()) {
            page = new AppCenterPage(position, unreadBadgeListener, searchListener);
        } else {
            page = new ConversationsPage(position, unreadBadgeListener, searchListener);
        }
        page.setData(savedState);
        return page;
    }
}
