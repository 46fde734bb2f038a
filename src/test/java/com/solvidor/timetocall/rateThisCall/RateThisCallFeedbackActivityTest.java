/*
 * Opens RateThisCallFeedbackActivity with a trace id extra and clicks its thumbs buttons. A
 * dislike must start FeedbackSubmitActivity with the same HDAP_TRACE_ID. Likes start nothing until
 * the sixth in a row, which starts RateUsOnPlayStoreActivity and leaves NUMBER_OF_THUMBSUP_CALLS
 * in RATE_THIS_CALL_PREFS at 0.
 */
package com.solvidor.timetocall.rateThisCall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Rate this call: a bad call asks for details, the sixth good call in a row asks for a store rating. */
@RunWith(RobolectricTestRunner.class)
public class RateThisCallFeedbackActivityTest
{
    /**
     * Each call builds a new activity through setup, so a count kept across calls can only come
     * from stored preferences, not from an activity instance.
     */
    private static RateThisCallFeedbackActivity open()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RateThisCallFeedbackActivity.class)
                .putExtra("HDAP_TRACE_ID", "trace-7");
        ActivityController<RateThisCallFeedbackActivity> controller = Robolectric.buildActivity(RateThisCallFeedbackActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void aBadCallOpensTheFeedbackFormForTheSameCall()
    {
        RateThisCallFeedbackActivity activity = open();
        activity.findViewById(R.id.activity_rate_this_call_feedback_dislike).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackSubmitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("trace-7", next.getStringExtra("HDAP_TRACE_ID"));
    }

    @Test
    public void theSixthGoodCallInARowAsksForAStoreRating()
    {
        // Each of the first five likes, each on a new screen, must start nothing; only the shared
        // preferences carry over between these screens.
        for (int i = 0; i < 5; i++)
        {
            RateThisCallFeedbackActivity activity = open();
            activity.findViewById(R.id.activity_rate_this_call_feedback_like).performClick();
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
        RateThisCallFeedbackActivity activity = open();
        activity.findViewById(R.id.activity_rate_this_call_feedback_like).performClick();
        assertEquals(RateUsOnPlayStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The default of -1 is returned when the key is absent, so this assertion tells a stored
        // reset to 0 apart from a count that was never written.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("RATE_THIS_CALL_PREFS", Context.MODE_PRIVATE)
                .getInt("NUMBER_OF_THUMBSUP_CALLS", -1));
    }
}
