/*
 * Lists the two pages of an active meeting screen. Each page carries a fixed position plus string
 * and drawable resource ids for its tab title, its normal icon and its selected icon.
 */
package com.solvidor.timetocall.meetings.active;

import com.vocalocity.Administration.R;

public enum MeetingPageType {
    PARTICIPANTS(
            0,
            R.string.meetings_participants_tab_title,
            R.drawable.meetings_participants_tab_icon,
            R.drawable.meetings_participants_tab_icon_selected
    ),
    MEETING(
            1,
            R.string.meetings_meeting_tab_title,
            R.drawable.meetings_meeting_tab_icon,
            R.drawable.meetings_meeting_tab_icon_selected
    );

    /**
     * Stored explicitly rather than taken from ordinal(), so reordering the constants does not
     * move a page.
     */
    private final int position;
    private final int titleResId;
    private final int iconResId;
    private final int selectedIconResId;

    MeetingPageType(int position, int titleResId, int iconResId, int selectedIconResId) {
        this.position = position;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.selectedIconResId = selectedIconResId;
    }

    public final int getIconResId() {
        return iconResId;
    }

    public final int getPosition() {
        return position;
    }

    public final int getSelectedIconResId() {
        return selectedIconResId;
    }

    public final int getTitleResId() {
        return titleResId;
    }

    @Override
    public String toString()
    {
        // Gives a debug label; MEETING prints "ePageType{ position=1 name=MEETING}".
        return "ePageType{ position=" + position + " name=" + name() + "}";
    }
}
