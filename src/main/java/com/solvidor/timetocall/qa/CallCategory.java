/*
 * Lists the five categories shown in the database selection dialog, each with a list position and
 * a label; getNames returns the labels ordered by position.
 */
package com.solvidor.timetocall.qa;

/**
 * Categories offered in the database selection dialog
 */
enum CallCategory
{
    CALLS(0, "Calls"),
    CONTACTS(1, "Contacts"),
    VOICEMAILS(2, "Voicemails"),
    MESSAGING(3, "Messaging"),
    MEETINGS(4, "Meetings");

    int position;
    String name;
    String fileName;

    CallCategory(int position, String name)
    {
        this.position = position;
        this.name = name;
    }

    public static String[] getNames()
    {
        // Each label is stored at its position index, so positions must be distinct and cover 0 to
        // count minus one.
        String[] names = new String[CallCategory.values().length];
        for (CallCategory category : CallCategory.values())
        {
            names[category.position] = category.name;
        }
        return names;
    }
}
