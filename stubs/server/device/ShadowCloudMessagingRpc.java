// Stand-in for the device's Google Play services token source (com.google.android.gms, which this host lacks), as the
// Firebase libraries reach it through play-services-cloud-messaging's Rpc.send: Play services issues this device a
// push token of its own (one for the app, kept until it is deleted or renewed) and answers a delete request. Start and
// the tests install it (src/test/resources/robolectric.properties); newToken() is Play services renewing the device's token.
package device;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.UUID;

@Implements(className = "com.google.android.gms.cloudmessaging.Rpc", isInAndroidSdk = false)
public class ShadowCloudMessagingRpc
{
    private static String token;

    @Implementation
    protected Task<Bundle> send(Bundle request)
    {
        Bundle answer = new Bundle();
        synchronized (ShadowCloudMessagingRpc.class)
        {
            if (request.containsKey("delete"))
            {
                token = null;
                answer.putString("unregistered", request.getString("sender"));
            }
            else
            {
                answer.putString("registration_id", token == null ? newToken() : token);
            }
        }
        return Tasks.forResult(answer);
    }

    /** Play services issues this device a new token; the one it held no longer reaches it. */
    public static synchronized String newToken()
    {
        token = "device-" + UUID.randomUUID();
        return token;
    }

    /** Each test is a fresh install: the device holds no token for it yet. */
    @Resetter
    public static synchronized void reset()
    {
        token = null;
    }
}
