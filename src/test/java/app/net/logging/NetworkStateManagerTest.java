package app.net.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvidor.timetocall.JobTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's network probe connects to the host and port its setting names (here the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateManagerTest extends JobTestBase
{
    @Test
    public void theNetworkIsAvailableOnlyWhileTheProbedHostAnswers()
    {
        NetworkStateManager manager = NetworkStateManager.getInstance();
        assertTrue(manager.isNetworkAvailable());
        System.setProperty("network.probe", "127.0.0.1:1");
        try
        {
            assertFalse(manager.isNetworkAvailable());
        }
        finally
        {
            System.setProperty("network.probe", "127.0.0.1:" + server.port());
        }
    }
}
