package presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvidor.timetocall.DoNotDisturbLoader;
import com.solvidor.timetocall.JobTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The presence the app fetches shows what the server keeps of the signed-in user (Dana, extension 101). */
@RunWith(RobolectricTestRunner.class)
public class PresenceManagerTest extends JobTestBase
{
    /** The drawer's Mute all devices (do-not-disturb on the extension) shows in her presence; turned off, she is available. */
    @Test
    public void theUsersOwnDoNotDisturbShowsInHerPresence()
    {
        signIn();
        assertTrue(new DoNotDisturbLoader(RuntimeEnvironment.getApplication(), true).loadInBackground());
        assertTrue(PresenceManager.getInstance().fetchPresenceStatus());
        assertEquals(PresenceManager.PresenceStatus.DND, PresenceManager.getInstance().getStatusForExtension("101"));
        assertTrue(new DoNotDisturbLoader(RuntimeEnvironment.getApplication(), false).loadInBackground());
        assertTrue(PresenceManager.getInstance().fetchPresenceStatus());
        assertEquals(PresenceManager.PresenceStatus.AVAILABLE, PresenceManager.getInstance().getStatusForExtension("101"));
    }
}
