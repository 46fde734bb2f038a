/*
 * Checks the launcher badge total. Each setBadgeCount stores a count per kind and broadcasts their
 * sum, which shownCount reads from the last broadcast intent Robolectric captured.
 */
package unread.badges;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import unread.badges.ApplicationBadgeManager.BadgeType;

/** The launcher badge shows the sum of the unread kinds; each kind's count replaces its last one. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationBadgeManagerTest
{
    /**
     * Reads only the most recent broadcast; it fails on an empty list, and -1 means the
     * badge_count extra was missing.
     */
    private static int shownCount()
    {
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(ApplicationBadgeManager.ACTION_BADGE_COUNT_UPDATE, last.getAction());
        return last.getIntExtra("badge_count", -1);
    }

    @Test
    public void theBadgeIsTheSumOfTheKindsAndSignOutClearsIt()
    {
        ApplicationBadgeManager.setBadgeCount(BadgeType.MISSED_CALLS, 2);
        ApplicationBadgeManager.setBadgeCount(BadgeType.VOICE_MAILS, 3);
        assertEquals(5, shownCount());
        // Setting missed calls to 1 replaces the earlier 2, so the sum goes from 2 + 3 = 5 to 1 +
        // 3 = 4.
        ApplicationBadgeManager.setBadgeCount(BadgeType.MISSED_CALLS, 1);
        assertEquals(4, shownCount());

        ApplicationBadgeManager.reset();
        assertEquals(0, shownCount());
        // refresh after reset still broadcasts and the total stays 0, showing that reset cleared
        // the stored counts and not just the shown badge.
        ApplicationBadgeManager.refresh();
        assertEquals(0, shownCount());
    }
}
