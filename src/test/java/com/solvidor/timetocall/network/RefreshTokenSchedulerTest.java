/*
 * Checks RefreshTokenScheduler against the WorkManager of the Robolectric application, reading
 * back work queued under the unique name "RefreshTokenScheduler". One test queues the refresh and
 * then cancels it. The other queues twice and expects a single entry, so a second schedule
 * replaces work that is still waiting instead of adding a second entry beside it.
 */
package com.solvidor.timetocall.network;

import static org.junit.Assert.assertEquals;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The token refresh is queued on the app's WorkManager (configured by the Application). */
@RunWith(RobolectricTestRunner.class)
public class RefreshTokenSchedulerTest
{
    @Test
    public void scheduleQueuesTheRefreshAndCancelStopsIt() throws Exception
    {
        RefreshTokenScheduler scheduler = new RefreshTokenScheduler();
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());

        // The test asserts only that exactly one item is enqueued, not when it will run.
        scheduler.schedule(60_000L, 0.9f);
        List<WorkInfo> work = workManager.getWorkInfosForUniqueWork("RefreshTokenScheduler").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        scheduler.cancelScheduler();
        work = workManager.getWorkInfosForUniqueWork("RefreshTokenScheduler").get();
        // After cancelling, the unique-work entry is still listed with state CANCELLED, which is
        // why index 0 still exists here.
        assertEquals(WorkInfo.State.CANCELLED, work.get(0).getState());
    }

    @Test
    public void aNewScheduleReplacesTheRefreshThatStillWaits() throws Exception
    {
        RefreshTokenScheduler scheduler = new RefreshTokenScheduler();
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());

        scheduler.schedule(900_000L, 0.9f);
        // If this call were queued beside the first one, the size check below would see 2 instead
        // of 1.
        scheduler.schedule(1L, 1.0f);
        List<WorkInfo> work = workManager.getWorkInfosForUniqueWork("RefreshTokenScheduler").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        scheduler.cancelScheduler();
    }
}
