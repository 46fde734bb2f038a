package profilepicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.AccountManager;
import app.account2.UserAccount;
import app.network.RetrofitFactory;
import stubserver.StubServer;

/** Changing the profile picture: the cropped bitmap is uploaded, then set on the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureUpdaterTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static UserAccount signedIn(String userId) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("vbs_account", Context.MODE_PRIVATE).edit()
                .putString("USER_ID_KEY", userId).putString("ACCESS_TOKEN_KEY", "token-7").commit();
        AccountManager.getInstance().init(app);
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        return AccountManager.getInstance().getSession();
    }

    @Test
    public void uploadedPictureIsScaledStoredAndSetOnTheProfile() {
        UserAccount user = signedIn("u77");
        Bitmap picked = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);

        String url = ProfilePictureUpdater.uploadAndUpdateProfilePicture2(RuntimeEnvironment.getApplication(), user, picked);

        assertTrue(url, url.startsWith(server.baseUrl()));
        assertEquals(url, server.store.map("profile.urls").get("u77"));
        byte[] png = (byte[]) server.store.map("profile.pictures").values().iterator().next();
        Bitmap stored = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(250, stored.getWidth());
        assertEquals(250, stored.getHeight());

        assertTrue(ProfilePictureUpdater.deleteProfilePicture2(RuntimeEnvironment.getApplication(), user));
        assertEquals("", server.store.map("profile.urls").get("u77"));
    }

    @Test
    public void failedUploadGivesNoUrl() {
        UserAccount user = signedIn("u78");
        StubServer gone = StubServer.start();
        gone.stop();
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, gone.baseUrl() + "/");
        Bitmap picked = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        assertNull(ProfilePictureUpdater.uploadAndUpdateProfilePicture2(RuntimeEnvironment.getApplication(), user, picked));
    }
}
