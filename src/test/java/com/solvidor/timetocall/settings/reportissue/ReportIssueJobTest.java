/*
 * Runs one issue report through ReportIssueActivity under Robolectric against the test server. The
 * issue-type spinner is filled from the server, a description is typed, a file is returned as the
 * result of the GET_CONTENT picker, and send is clicked. The test then reads the first stored
 * report and follows its attachment URL back into the server's uploads map, comparing the uploaded
 * bytes with the file's bytes.
 */
package com.solvidor.timetocall.settings.reportissue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.solvidor.vbs.account.AccountErrorsEnum;
import com.vocalocity.Administration.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.reportissue.ReportIssueThankYouFragment;
import com.solvidor.timetocall.JobTestBase;
import stubserver.ShellHandlers;

/**
 * Report a problem (Help & Feedback): the user picks an issue type from the server's list, describes
 * the issue and attaches a picture; the picture goes to the upload URL the server hands out and the
 * report names it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportIssueJobTest extends JobTestBase {

    @Test
    public void aReportWithItsTypeDescriptionAndPictureIsStoredWithTheUploadedPicture() throws Exception {
        assertEquals(AccountErrorsEnum.NO_ERROR, signIn());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity screen = Robolectric.buildActivity(ReportIssueActivity.class).setup().get();
        Spinner types = screen.findViewById(R.id.issueTypeSpinner);
        until(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        // Send must start disabled. Spinner position 1 is expected to be stored as the issue type
        // "messages".
        assertTrue(!screen.findViewById(R.id.sendButton).isEnabled());
        types.setSelection(1); // Messages
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.descriptionEditText)).setText("Pictures arrive blank");

        // The file is written to the app's external files directory, and its exact bytes are
        // compared after upload, so any change in transit fails the test.
        File picture = new File(screen.getExternalFilesDir(null), "blank.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        screen.findViewById(R.id.attachment_view_image).performClick();
        // The attach click must start a GET_CONTENT activity for result. The file's Uri is
        // returned as RESULT_OK against that same request's intent.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();

        screen.findViewById(R.id.sendButton).performClick();
        // The stored report and the thank-you fragment in fragment_container are both required, so
        // the report has reached the server and the screen has moved on.
        until(() -> !server.store.list("issueReports").isEmpty()
                && ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof ReportIssueThankYouFragment);
        JsonObject report = ((com.google.gson.JsonElement) server.store.list("issueReports").get(0)).getAsJsonObject();
        assertEquals("messages", report.get("issueType").getAsString());
        assertEquals("Pictures arrive blank", report.get("issueDescription").getAsString());
        assertEquals(ShellHandlers.LOGIN, report.get("userEmail").getAsString());
        JsonObject attachment = report.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("blank.png", attachment.get("name").getAsString());
        // The upload key is the attachment URL with the server base URL plus "/uploads/" cut off:
        // for base/uploads/k7 the key is k7, and that key must name the stored bytes.
        String key = attachment.get("url").getAsString().substring((server.baseUrl() + "/uploads/").length());
        assertNotNull(server.store.map("uploads").get(key));
        assertArrayEquals(bytes, (byte[]) server.store.map("uploads").get(key));
        assertTrue(((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof ReportIssueThankYouFragment);
    }
}
