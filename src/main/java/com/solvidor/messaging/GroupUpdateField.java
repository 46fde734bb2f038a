/*
 * Kinds of group change. GroupManager converts between these names and Strings.
 */
package com.solvidor.messaging;

public enum GroupUpdateField {
    NAME,
    DESCRIPTION,
    MEMBERS,
    PHOTO_REMOVED,
    PHOTO_EDIT,
    NAME_DESCRIPTION
}
