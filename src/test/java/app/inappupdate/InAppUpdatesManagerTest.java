/*
 * Drives Play's fake update manager through a flexible update that the app starts, and checks that
 * the downloaded observer hears it once. Afterwards the manager's process-wide downloaded state is
 * put back to never set.
 */
package app.inappupdate;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A flexible update's download as the install-state listener hears it. */
@RunWith(RobolectricTestRunner.class)
public class InAppUpdatesManagerTest
{
    @Test
    public void aFlexibleUpdateStartedFromTheAppIsHeardUntilDownloaded() throws Exception
    {
        // A real activity is both the fake's context and the lifecycle owner the observer is tied
        // to.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FakeAppUpdateManager play = new FakeAppUpdateManager(activity);
        play.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        InAppUpdatesManager.INSTANCE.setAppUpdateManager(play);
        // The manager's static latestUpdateInfo is set by reflection to the fake's current info,
        // which is the available flexible update.
        Field info = InAppUpdatesManager.class.getDeclaredField("latestUpdateInfo");
        info.setAccessible(true);
        info.set(null, play.getAppUpdateInfo().getResult());
        List<Boolean> downloaded = new ArrayList<>();
        InAppUpdatesManager.INSTANCE.observeDownloaded(activity, downloaded::add);

        InAppUpdatesManager.INSTANCE.startAppUpdateFlexible(activity, 673);
        // The fake steps through the user's acceptance, the start of the download and its
        // completion.
        play.userAcceptsUpdate();
        play.downloadStarts();
        play.downloadCompletes();

        // Exactly one value, true: the earlier install states deliver nothing to the observer.
        assertEquals(List.of(true), downloaded);
    }

    /** A new process has heard of no download: the next test's main screen offers none. */
    @After
    public void forgetTheDownload() throws Exception
    {
        Field downloaded = InAppUpdatesManager.class.getDeclaredField("updateDownloaded");
        Field data = LiveData.class.getDeclaredField("mData");
        Field version = LiveData.class.getDeclaredField("mVersion");
        Field notSet = LiveData.class.getDeclaredField("NOT_SET");
        for (Field field : new Field[] {downloaded, data, version, notSet})
            field.setAccessible(true);
        // NOT_SET and version -1 are LiveData's state before any value is set, so an observer
        // added later receives nothing.
        data.set(downloaded.get(null), notSet.get(null));
        version.set(downloaded.get(null), -1);
    }
}
