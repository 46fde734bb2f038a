/*
 * Activity that builds a list of picture uris, either from the intent or from the stored image
 * attachments of a conversation, picks a starting index and shows that picture with Glide. Each
 * tap on the image advances the index with wrap-around. The OK button, shown only when
 * confirmation was asked for, returns the current uri as the result data and finishes. The static
 * start methods pack the extras that onCreate reads back, and start chooses between a plain launch
 * and a launch for a result.
 */
package com.solvidor.timetocall.messaging.attachments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.vocalocity.Administration.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a picture full screen: one of a list of picture uris, or the picture of a conversation's
 * message by its date. Tapping the picture shows the next one. As a confirmation (after the camera)
 * it has an OK button that returns the picture's uri as the result data.
 */
public class PictureViewActivity extends AppCompatActivity {

    private static final String EXTRA_URIS = "EXTRA_URIS";
    private static final String EXTRA_SELECTED_URI = "EXTRA_SELECTED_URI";
    private static final String EXTRA_CONFIRM = "EXTRA_CONFIRM";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_SUBTITLE = "EXTRA_SUBTITLE";
    private static final String EXTRA_CONVERSATION_ID = "EXTRA_CONVERSATION_ID";
    private static final String EXTRA_DATE = "EXTRA_DATE";

    private final ArrayList<Uri> uris = new ArrayList<>();
    private int index;
    private ImageView image;

    public static void startForConversation(Activity activity, String conversationId, long date, int requestCode) {
        start(activity, new Intent(activity, PictureViewActivity.class)
                .putExtra(EXTRA_CONVERSATION_ID, conversationId)
                .putExtra(EXTRA_DATE, date), requestCode);
    }

    public static void startForUris(Activity activity, ArrayList<Uri> uris, Uri selected, boolean confirm, String title, String subtitle,
                                    int requestCode) {
        start(activity, new Intent(activity, PictureViewActivity.class)
                .putParcelableArrayListExtra(EXTRA_URIS, uris)
                .putExtra(EXTRA_SELECTED_URI, selected)
                .putExtra(EXTRA_CONFIRM, confirm)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_SUBTITLE, subtitle), requestCode);
    }

    public static void startForUri(Activity activity, Uri uri, boolean confirm, String title, String subtitle, int requestCode) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);
        startForUris(activity, uris, uri, confirm, title, subtitle, requestCode);
    }

    /**
     * A negative request code launches without asking for a result, so the result that the OK
     * button sets has no receiver.
     */
    private static void start(Activity activity, Intent intent, int requestCode) {
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_view_activity);
        image = findViewById(R.id.picture_view_image);
        Intent intent = getIntent();
        Uri selected = intent.getParcelableExtra(EXTRA_SELECTED_URI);
        ArrayList<Uri> given = intent.getParcelableArrayListExtra(EXTRA_URIS);
        if (given != null) {
            uris.addAll(given);
        }
        String conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID);
        // Conversation pictures are appended after any given uris. The selection becomes the
        // picture matching the date, or null when none matches.
        if (conversationId != null) {
            selected = loadConversationPictures(conversationId, intent.getLongExtra(EXTRA_DATE, -1));
        }
        // indexOf gives −1 for a selection that is null or not in the list, so the first picture
        // is shown. With uris [a, b, c] and selected b, the index is 1.
        index = Math.max(0, uris.indexOf(selected));

        TextView title = findViewById(R.id.picture_view_title);
        String text = intent.getStringExtra(EXTRA_TITLE);
        // A null or empty title shows as an empty text.
        title.setText(TextUtils.isEmpty(text) ? "" : text);
        TextView subtitle = findViewById(R.id.picture_view_subtitle);
        subtitle.setText(intent.getStringExtra(EXTRA_SUBTITLE));

        View ok = findViewById(R.id.picture_view_ok_button);
        ok.setVisibility(intent.getBooleanExtra(EXTRA_CONFIRM, false) ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(v -> {
            // With no pictures the result carries no data uri.
            setResult(Activity.RESULT_OK, new Intent().setData(uris.isEmpty() ? null : uris.get(index)));
            finish();
        });
        image.setOnClickListener(v -> {
            if (!uris.isEmpty()) {
                // Wraps around: with 3 pictures, index 2 goes back to 0.
                index = (index + 1) % uris.size();
                show();
            }
        });
        show();
    }

    /**
     * The conversation's stored pictures, oldest first; returns the one sent at the date.
     */
    private Uri loadConversationPictures(String conversationId, long date) {
        Uri selected = null;
        // try-with-resources closes the cursor even if reading an attachment throws.
        try (MessagesApi.MessageDetailsCursor cursor = MessagingManager.getInstance().getConversationMessages(conversationId)) {
            // Walks the rows from the last back to the first, so pictures are added in reverse row
            // order.
            for (boolean more = cursor.moveToLast(); more; more = cursor.moveToPrevious()) {
                Attachment attachment = cursor.getAttachment();
                // Rows without an attachment, non-image attachments and files not on storage add
                // nothing.
                if (attachment == null || attachment.getType() != eAttachmentType.image || !attachment.isExistsOnStorage()) {
                    continue;
                }
                Uri uri = Uri.fromFile(new File(attachment.getInternalFullPath()));
                uris.add(uri);
                // This is an exact match on the date. If several pictures share it, the last one
                // reached, which is the earliest row, wins.
                if (cursor.getDate() == date) {
                    selected = uri;
                }
            }
        }
        return selected;
    }

    private void show() {
        // Nothing is loaded when the list is empty, which leaves the view blank.
        if (!uris.isEmpty()) {
            Glide.with(this).load(uris.get(index)).into(image);
        }
    }
}
