package app.groups;

import lombok.Builder;

/**
 * Container for extra info on a group.
 */
@Builder
public class GroupInfoChangedData {

    /**
     * Set only through the generated builder. A field left unset there stays null.
     */
    String groupName;

    String groupDescription;

    public String getGroupDescription() {
        return groupDescription;
    }

    public String getGroupName() {
        return groupName;
    }
}
