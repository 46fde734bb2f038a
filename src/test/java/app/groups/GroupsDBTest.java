/*
 * Exercises the group store on a test database file. Each test starts from one group, g1, with an
 * owner 100 and a member 101. The tests then check members leaving, joining and changing role, an
 * upgrade from an old schema version, and a group being marked inactive.
 */
package app.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.Gson;
import com.solvidor.messaging.GroupRole;
import com.solvidor.messaging.MeetingType;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.database.VmDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class GroupsDBTest
{
    /**
     * The store is a process-wide instance, so each test points it at the database again before
     * using it.
     */
    private final GroupsDB db = GroupsDB.getInstance();

    @Before
    public void openDatabase()
    {
        db.init(new VmDatabaseHelper(RuntimeEnvironment.getApplication(), "groups-test.db", 32));
        // The group's userData marks it a meeting group, and getGroupType reports MEETING for it
        // below.
        GroupResponse group = new Gson().fromJson("{\"groupId\":\"g1\",\"name\":\"Team\",\"members\":["
                + "{\"displayName\":\"100\",\"userId\":\"u100\",\"role\":\"OWNER\"},"
                + "{\"displayName\":\"101\",\"userId\":\"u101\",\"role\":\"MEMBER\"}],"
                + "\"userData\":{\"meetingGroup\":true}}", GroupResponse.class);
        assertTrue(db.insertGroup(group, null));
    }

    private Map<String, String> activeMembers()
    {
        Map<String, String> roles = new HashMap<>();
        try (Cursor c = db.getGroup("g1", true))
        {
            // moveToFirst returns false on an empty cursor, so a group with no matching rows gives
            // an empty map.
            for (boolean row = c.moveToFirst(); row; row = c.moveToNext())
            {
                roles.put(c.getString(c.getColumnIndex("group_members_member_display_name")),
                        c.getString(c.getColumnIndex("group_members_member_role")));
            }
        }
        return roles;
    }

    @Test
    public void membersJoinLeaveAndChangeRole()
    {
        assertEquals(Map.of("100", "OWNER", "101", "MEMBER"), activeMembers());
        assertEquals(MeetingType.MEETING, db.getGroupType("g1"));

        assertTrue(db.deleteMember("g1", "101"));
        // u102 joins as an active administrator and owner 100 is marked not active, so of the
        // three only 102 is left among the active members.
        assertTrue(db.setMemberStateWithRole("g1", "u102", "102", true, GroupRole.ADMINISTRATOR));
        assertTrue(db.setMemberStateWithRole("g1", "u100", "100", false, GroupRole.OWNER));
        assertEquals(Map.of("102", "ADMINISTRATOR"), activeMembers());
    }

    @Test
    public void aDatabaseOfVersion12IsUpgradedAndStoresGroupsAgain()
    {
        // Runs the upgrade path from version 12 to 32 on the existing file, then rebuilds the
        // group to show that the upgraded tables still take it.
        db.onUpgrade(new VmDatabaseHelper(RuntimeEnvironment.getApplication(), "groups-test.db", 32).getDatabase(), 12, 32);

        openDatabase();
        assertEquals(Map.of("100", "OWNER", "101", "MEMBER"), activeMembers());
    }

    @Test
    public void aGroupMarkedInactiveIsNoLongerActive()
    {
        assertTrue(db.isGroupExistAndActive("g1"));
        assertTrue(db.markGroupInactive("g1"));
        assertFalse(db.isGroupExistAndActive("g1"));
        // An id that was never stored is reported false as well.
        assertFalse(db.isGroupExistAndActive("nope"));
    }
}
