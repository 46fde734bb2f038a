package com.solvidor.timetocall.navigation.pages;

/**
 * The pages of the main screen's bottom navigation, in tab order. The position is the tab index
 * and the page index of the view pager, and it is what "EXTRA_SELECTED_PAGE_POSITION" carries.
 */
public enum MainPage {
    CONVERSATIONS(0),
    MEETINGS(1),
    CALLS(2),
    CONTACTS(3),
    APPS_CENTER(4);

    private final int position;

    MainPage(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
