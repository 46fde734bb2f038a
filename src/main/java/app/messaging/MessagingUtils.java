/*
 * Static helpers for the messaging screens. They add plus prefixes to numbers, list the accepted
 * attachment MIME types, and do prefix search matching. They also fill in assignee system messages
 * and render mention tokens in message text as clickable image spans. The mention path collects
 * tokens per user id from the extras and scans the text for tokens that start at an '@'. Each
 * match is replaced by a bitmap of a styled TextView and linked to contact details.
 */
package app.messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vocalocity.Administration.R;
import com.solvidor.api.account.IAccountData;
import com.solvidor.contacts.Reader;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.attachments.AttachmentFactory;
import com.solvidor.messaging.MessagesApi.MessageCursor;
import com.solvidor.messaging.netwotk.bi.Assignee;
import com.solvidor.messaging.netwotk.bi.ConversationUpdateDataPayload;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.messaging.netwotk.extras.MentionContact;
import com.solvidor.messaging.netwotk.extras.Mentions;
import com.solvidor.timetocall.ui.contacts.ContactDetailsActivity;

import account.AccountManager;
import app.analytics2.AnalyticsTracker;
import app.util.StringUtils;
import contacts2.Contact;
import contacts2.ContactData;
import lookup.ContactLookup;
import messages.ConversationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MessagingUtils {
    private static String[] videoMimeTypes;
    private static String[] attachmentMimeTypes;

    static {
        // Runs when the class loads, so both type arrays are filled before any caller reads them.
        initMimeTypes();
    }

    private static String maskNumber(String number) {
        return "?";
    }

    /**
     * Only strings of seven or more characters get a plus. For example "5551234" becomes
     * "+5551234", while "1234" and null come back unchanged, as does text already starting with
     * '+'.
     */
    public static String ensurePlusPrefix(String maybeNumber) {
        if (maybeNumber != null && maybeNumber.length() >= 7) {
            if (maybeNumber.charAt(0) != '+') {
                return "+" + maybeNumber;
            }
        }
        return maybeNumber;
    }

    /**
     * The view is measured with UNSPECIFIED specs so it takes its natural size. It is laid out
     * because a view outside a window has no size otherwise, and createBitmap rejects a zero width
     * or height.
     */
    public static BitmapDrawable viewToDrawable(TextView targetTextView, View mentionView) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mentionView.measure(spec, spec);
        mentionView.layout(0, 0, mentionView.getMeasuredWidth(), mentionView.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(mentionView.getMeasuredWidth(), mentionView.getMeasuredHeight(),
            Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-mentionView.getScrollX(), -mentionView.getScrollY());
        mentionView.draw(canvas);
        // The returned drawable wraps a mutable ARGB_8888 copy of the drawing cache, so destroying
        // the cache afterwards does not affect it.
        mentionView.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = mentionView.getDrawingCache();
        Bitmap viewBmp = cacheBmp.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
        mentionView.destroyDrawingCache();

        return new BitmapDrawable(targetTextView.getContext().getResources(), viewBmp);
    }

    /**
     * Builds a detached TextView in the target's context with 16sp text in the mention color.
     */
    public static TextView createMentionView(TextView v, String text) {
        TextView mentionTextView = new TextView(v.getContext());
        mentionTextView.setText(text);
        mentionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int color = v.getContext().getResources()
            .getColor(R.color.messaging_mention_text_color, null);
        mentionTextView.setTextColor(color);
        return mentionTextView;
    }


    /**
     * Returns the data value of the last entry labelled "extension", or "" if there is none. For
     * non-bot contacts, every other entry is removed through the iterator of the collection that
     * getData returns.
     */
    public static String extractExtension(Contact contactCompany) {
        String extension = "";
        Iterator<ContactData> it = contactCompany.getData().iterator();
        while (it.hasNext()) {
            ContactData cd = it.next();
            if (cd.getDataLabel().equals("extension")) {
                extension = cd.getData();
            } else {
                if (!contactCompany.isBot()) {
                    it.remove();
                }
            }
        }
        return extension;
    }

    /**
     * Reverse lookup from token to user id. HashMap order is unspecified, so if two users share a
     * token, either key may come back.
     */
    private static String findKeyByValue(HashMap<String, String> mentions, String value) {
        for (HashMap.Entry<String, String> keyValue : mentions.entrySet()) {
            if (keyValue.getValue().equals(value)) {
                return keyValue.getKey();
            }
        }
        return null;
    }

    /**
     * Reads len chars from offset; the caller must keep offset plus len within the array.
     */
    private static String copyChars(char[] src, int offset, int len) {
        StringBuilder rva = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            rva.append(src[offset + i]);
        }
        return rva.toString();
    }

    /**
     * Returns the shared static arrays themselves, so a write into the result changes them for
     * every caller.
     */
    public static String[] getMimeTypes(boolean videoOnly) {
        return videoOnly ? videoMimeTypes : attachmentMimeTypes;
    }

    /**
     * Produces a comma-separated list, for example "video/mpeg,video/x-flv,…".
     */
    public static String joinMimeTypes(boolean videoOnly) {
        return Arrays.stream(MessagingUtils.getMimeTypes(videoOnly))
            .map(t -> t)
            .collect(Collectors.joining(","));
    }

    /**
     * Returns a ConversationInfo built from the first row, or null when the cursor is empty. The
     * finally block closes the cursor on every path.
     */
    public static ConversationInfo getContactByNumber(String conversationId) {
        MessageCursor cursor = MessagingManager.getInstance().
            getMessageByServerId(conversationId);
        try {
            if (cursor.getCount() > 0) {
                boolean moveToFirst = cursor.moveToFirst();
                if (moveToFirst) {
                    return new ConversationInfo(cursor);
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Used when the assignee cannot be shown by name: it shows the deactivated-user label with the
     * assign or unassign message.
     */
    private static void showAssigneeStatus(Context context, TextView systemMessage,
                                           TextView userName, Boolean isAssign) {
        userName.setText(context.getString(R.string.messaging_deactivated_user));
        int resId = isAssign ?
            R.string.messaging_conversation_assignee_system_message :
            R.string.messaging_conversation_unassignee_system_message;
        systemMessage.setText(context.getString(resId));
    }

    /**
     * Six video types; the attachment list holds those six plus "image/gif", seven in total.
     */
    private static void initMimeTypes() {
        String videoMimeTypesArray[] = {
            "video/mpeg",
            "video/x-flv",
            "video/flv",
            "video/ogv",
            "video/ogg",
            "video/quicktime"};
        List<String> videoMimeTypesList = Arrays.asList(videoMimeTypesArray);
        videoMimeTypes = videoMimeTypesList.toArray(new String[videoMimeTypesList.size()]);

        ArrayList<String> allTypes = new ArrayList(videoMimeTypesList);
        allTypes.add("image/gif");

        attachmentMimeTypes = allTypes.toArray(new String[allTypes.size()]);
    }

    public static boolean isAccountSuspended() {
        return AccountManager.getInstance().getSession().getAccountStatus() == IAccountData.eAccountStatus.SUSPENDED;
    }

    /**
     * Accepts exactly what AttachmentFactory treats as a video type.
     */
    public static boolean isSupportedAttachment(String mimeType) {
        return AttachmentFactory.isVideoMimeType(mimeType);
    }

    public static void trackMessageButtonClick(String source, String destinationType) {
        Map<String, Object> params = new HashMap<>();

        params.put("Source", source);

        // The conversation type is sent only when non-empty.
        if (!StringUtils.isEmpty(destinationType)) {
            params.put("Conversation Type", destinationType);
        }

        AnalyticsTracker.getInstance().logEventWithParams(
            "Message Button Clicked", params);
    }

    public static void trackNewMessage() {
        Map<String, Object> params = new HashMap<>();

        params.put("Source", "Conversations");
        AnalyticsTracker.getInstance().logEventWithParams(
            "New Message", params);
    }

    /**
     * Case-sensitive prefix match against the whole string or any space-separated word. For
     * example, "Jo" matches "Ann Jones" through "Jones". An empty search matches everything, and
     * an empty test string matches nothing.
     */
    public static boolean matchesSearch(String searchString, String strForTest) {
        if (StringUtils.isEmpty(searchString)) {
            return true;
        }

        if (StringUtils.isEmpty(strForTest)) {
            return false;
        }

        if (searchString.length() <= strForTest.length()) {
            if (strForTest.substring(0, searchString.length()).equals(searchString)) {
                return true;
            }
        }

        String[] splitStrings = strForTest.split(" ");
        for (String str : splitStrings) {
            if (searchString.length() <= str.length()) {
                if (str.substring(0, searchString.length()).equals(searchString)) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * A missing payload or assignee shows the not-supported message with an empty name.
     */
    public static void updateAssigneeText(
        ConversationUpdateDataPayload updatePayload,
        TextView systemMessage, TextView userName) {
        Context context = systemMessage.getContext();
        if (updatePayload == null || updatePayload.getAssignee() == null) {
            userName.setText("");
            systemMessage.setText(
                context.getString(R.string.messaging_conversation_system_message_not_supported));
            return;
        }

        Assignee assignee = updatePayload.getAssignee();

        // A non-empty new assignee means assignment; otherwise the old assignee is used as an
        // unassignment. If both are empty, the deactivated label is shown with the unassign
        // message.
        String user = assignee.getNewAssignee();
        boolean isAssign = true;

        if (StringUtils.isEmpty(user)) {
            isAssign = false;
            user = assignee.getOldAssignee();
            if (StringUtils.isEmpty(user)) {
                showAssigneeStatus(context, systemMessage, userName, false);
                return;
            }
        }

        String prefixUserString;
        boolean isSelf = true;
        // The session's own number selects the "you" label and the self variants of the messages.
        // Any other user must be in the company directory, or the deactivated label is shown.
        if (user.equals(AccountManager.getInstance().getSession().getPhoneNumber())) {
            prefixUserString = context.getString(R.string.messaging_you_system_message);
        } else {
            Contact cnt = ContactLookup.getCompanyDirectory().findByNumber(user);
            if (cnt == null) {
                showAssigneeStatus(context, systemMessage, userName, isAssign);
                return;
            }
            prefixUserString = cnt.getDisplayName();
            isSelf = false;
        }

        // The name is followed by a single space.
        String userStringName = prefixUserString.concat(" ");
        int resId;
        if (isSelf) {
            resId = isAssign ?
                R.string.messaging_self_conversation_assignee_system_message :
                R.string.messaging_self_conversation_unassignee_system_message;
        } else {
            resId = isAssign ?
                R.string.messaging_conversation_assignee_system_message :
                R.string.messaging_conversation_unassignee_system_message;

        }

        userName.setText(userStringName);
        systemMessage.setText(context.getString(resId));
    }

    /**
     * Assumes the extras payload is a Mentions object. Keys are user ids, so a repeated user id
     * keeps its last token.
     */
    private static void collectMentions(HashMap<String, String> mentions, ExtrasData extras) {
        Mentions payload = (Mentions) extras.getPayload();
        for (MentionContact mc : payload.getMentions()) {
            mentions.put(mc.getUserId(), mc.getToken());
        }
    }

    /**
     * Copies the text char by char into a spannable. At each '@' it tries every token, and the
     * first token in map order that matches there is replaced.
     */
    public static void renderMentions(TextView targetTextView, ExtrasData extras, String text,
                                      Reader contactsReader, Context context) {
        HashMap<String, String> mentions = new HashMap();
        collectMentions(mentions, extras);

        SpannableStringBuilder forSpan = new SpannableStringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            char ch = chars[i];
            if (ch == '@') {
                boolean forward = false;
                for (String str : mentions.values()) {
                    // Skips tokens longer than what is left. For example, with 10 chars and i = 7,
                    // only tokens up to 3 chars are tried, which keeps copyChars inside the array.
                    if (str.length() > chars.length - i) continue;
                    // The comparison starts at the '@' itself, so only tokens that begin with '@'
                    // can match.
                    forward = copyChars(chars, i, str.length()).equals(str);
                    if (forward) {
                        String strWithWhiteSpaces = str.concat(" ");
                        BitmapDrawable mentionsDrawable = viewToDrawable(targetTextView,
                            createMentionView(targetTextView, strWithWhiteSpaces));
                        mentionsDrawable.setBounds(0, 0, mentionsDrawable.getIntrinsicWidth(),
                            mentionsDrawable.getIntrinsicHeight());
                        forSpan.append(strWithWhiteSpaces);
                        forSpan.setSpan(
                            new ImageSpan(mentionsDrawable),
                            forSpan.length() - strWithWhiteSpaces.length(), forSpan.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        // A click looks up the user id for the token and opens contact details for
                        // the contact with that hash. Nothing happens without a reader or a key.
                        forSpan.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    String key = findKeyByValue(mentions, str);
                                    if (key != null) {
                                        if (contactsReader != null) {
                                            Contact contact =
                                                contactsReader.getContactByContactHash(key);
                                            ContactDetailsActivity.startWithContact(context, contact);
                                        }
                                    }
                                }
                            }, forSpan.length() - strWithWhiteSpaces.length(),
                            forSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Together with the loop's own ++i, this skips the token and the one
                        // character after it; the appended space takes that place in the output.
                        i += str.length();
                        break;
                    }
                }
                if (!forward) {
                    forSpan.append(ch);
                }
            } else {
                forSpan.append(ch);
            }
        }
        targetTextView.setText(forSpan);
        // LinkMovementMethod is what passes taps to the ClickableSpans.
        targetTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
