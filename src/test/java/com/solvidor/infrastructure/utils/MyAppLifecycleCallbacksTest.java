package com.solvidor.infrastructure.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solvidor.infrastructure.utils.MyAppLifecycleEvent.MyApplicationStatusEnum;
import com.solvidor.timetocall.SolvidorMobile;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.events.AppSingleton;

/**
 * The application counts its started activities: the app bus hears when the app becomes visible,
 * comes to the foreground and goes out of sight, and isAppInForeground follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppLifecycleCallbacksTest
{
    private final List<MyApplicationStatusEnum> events = new ArrayList<>();

    @Subscribe
    public void onLifecycle(MyAppLifecycleEvent event)
    {
        events.add(event.getMyApplicationStatusEnum());
    }

    @Test
    public void twoActivitiesMakeOneVisibleSpan()
    {
        MyAppLifecycleCallbacks callbacks = SolvidorMobile.getInstance().getLifecycleCallbacks();
        AppSingleton.getInstance().getConfig().register(this);
        try
        {
            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            first.pause().stop();
            assertTrue(callbacks.isAppInForeground());

            second.pause().stop();
            assertFalse(callbacks.isAppInForeground());
            assertEquals(List.of(MyApplicationStatusEnum.VISIBLE, MyApplicationStatusEnum.FOREGROUND,
                    MyApplicationStatusEnum.INVISIBLE), events);
        }
        finally
        {
            AppSingleton.getInstance().getConfig().unregister(this);
        }
    }
}
