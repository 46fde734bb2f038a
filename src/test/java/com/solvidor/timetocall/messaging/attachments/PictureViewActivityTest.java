/*
 * Checks the picture confirmation round trip. startForUri starts PictureViewActivity for a result,
 * the test opens that activity from the recorded intent, and OK must set RESULT_OK with the
 * picture's URI as the result data.
 */
package com.solvidor.timetocall.messaging.attachments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The full-screen picture as the camera opens it to confirm a shot: it shows the picture and OK
 * hands the picture back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureViewActivityTest
{
    @Test
    public void aConfirmedPictureGoesBackToTheCaller()
    {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Uri picture = Uri.parse("file:///data/pictures/shot.jpg");
        // The last argument, 2, must come back as the request code of the started activity. The
        // title argument is what the viewer shows.
        PictureViewActivity.startForUri(caller, picture, true, "Shot", null, 2);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);

        // The viewer is built from the very intent the caller started, so it gets the URI and
        // title that startForUri put in.
        PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class, started.intent).setup().get();
        assertEquals("Shot", ((TextView) viewer.findViewById(R.id.picture_view_title)).getText().toString());
        viewer.findViewById(R.id.picture_view_ok_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(picture, result.getData());
    }
}
