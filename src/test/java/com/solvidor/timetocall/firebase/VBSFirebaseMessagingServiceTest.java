/*
 * Builds the app's messaging service under Robolectric and feeds it a data message whose "message"
 * key holds JSON. After signing in, the test counts server requests whose text contains
 * "/voicemails?" and waits until a voicemail push raises that count.
 */
package com.solvidor.timetocall.firebase;

import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;
import com.solvidor.timetocall.JobTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.AccountManager;

/** A push message reaches the app's messaging service and is handled: a voicemail push syncs the voicemails. */
@RunWith(RobolectricTestRunner.class)
public class VBSFirebaseMessagingServiceTest extends JobTestBase
{
    private static long voicemailRequests()
    {
        return server.requests().stream().filter(r -> r.toString().contains("/voicemails?")).count();
    }

    private static void push(String message)
    {
        // A fresh service is made for each push; create() runs its onCreate before the message is
        // delivered.
        VBSFirebaseMessagingService service = Robolectric.buildService(VBSFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("test@fcm.googleapis.com").addData("message", message).build());
    }

    @Test
    public void aVoicemailPushSyncsTheVoicemails()
    {
        signIn();
        assertTrue(AccountManager.getInstance().getSession().isLoggedIn());
        long before = voicemailRequests();
        push("{\"type\":\"voicemail\"}");
        // The count is compared with the baseline taken before the push, so requests made by the
        // sign-in itself are not counted.
        until(() -> voicemailRequests() > before);
    }
}
