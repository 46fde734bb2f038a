/*
 * Static helpers shared by the messaging code: scaling and saving avatar bitmaps, building
 * attachment download requests, deriving extensions and MIME types from URLs, formatting message
 * times and phone numbers, reading the paging Link header, and checking whether assignees or
 * mentions refer to the current user. Phone formatting depends on MessagingManager for its context
 * and the account country code. The "is me" checks compare against the user id from
 * InfrastructureManager's account data. Apart from one shared PhoneNumberSanitizer and the public
 * settings fields, no state is kept between calls.
 */
package app.messaging2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.mms.AttachmentDownloadDetailsRequest;
import com.solvidor.messaging.mms.AttachmentUrlType;
import com.solvidor.messaging.mms.DownloadAttachmentRequest;
import com.solvidor.messaging.netwotk.GetMessagesResponse;
import com.solvidor.messaging.netwotk.bi.Assignee;
import com.solvidor.messaging.netwotk.eExtraType;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.messaging.netwotk.extras.MentionContact;
import com.solvidor.messaging.netwotk.extras.Mentions;
import com.solvidor.messaging.MessagingManager;

import app.util.PhoneNumberSanitizer;
import app.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.account.InfrastructureManager;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.google.gson.reflect.TypeToken;

/**
 * Contains static methods methods used throughout the messaging package.
 */
public class MessagingUtils {

    /**
     * Public and non-final, so other code can read or change these values; nothing in this class
     * reads them.
     */
    public static int corePoolSize = 0;

    public static int maximumPoolSize = 2;

    public static int keepAliveMinutes = 1;

    public static String defaultMimeType = "application/octet-stream";

    /**
     * One sanitizer instance serves every formatPhoneNumber call.
     */
    private static final PhoneNumberSanitizer numberFormatter = new PhoneNumberSanitizer();

    public static File saveAvatarToTempFile(Context context, Bitmap avatarBitmap) throws IOException {
        // Forces 300 by 300 pixels; a non-square bitmap is stretched, because scaleBitmap scales
        // each axis on its own.
        avatarBitmap = scaleBitmap(avatarBitmap, 300, 300);

        // createTempFile picks a unique "avatar…jpg" name in the app cache directory; the caller
        // is left to delete the file.
        File file = File.createTempFile("avatar", ".jpg", context.getCacheDir());

        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));

        // Quality 100 is the highest JPEG quality setting.
        avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        outputStream.close();
        return file;
    }

    /**
     * Builds a request for downloading an attachment.
     *
     * @param attachmentUrlType Attachment type
     * @param attachmentUrl     Attachment url
     */
    public static DownloadAttachmentRequest[] buildAttachmentDownloadRequests(AttachmentUrlType attachmentUrlType,
                                                                              String attachmentUrl) {
        // The request carries a single details entry that sets only the attachment type, and it is
        // wrapped in a one-element array.
        AttachmentDownloadDetailsRequest[] detailsRequestsArray = new AttachmentDownloadDetailsRequest[1];
        detailsRequestsArray[0] = AttachmentDownloadDetailsRequest.builder()
                .type(attachmentUrlType)
                .build();

        DownloadAttachmentRequest downloadRequest = new DownloadAttachmentRequest(attachmentUrl, detailsRequestsArray);
        return new DownloadAttachmentRequest[]{downloadRequest};
    }

    /**
     * Children are deleted first because File.delete fails on a directory that still has entries;
     * the return value reflects only the top-level delete.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MessagingUtils:deleteDirectory() from: " + file);
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * A message from today shows only its time; otherwise a day label is chosen. Example: with
     * today at day 100 since the epoch, day 99 gives "Yesterday", day 95 a weekday name and day 90
     * a full date. showDate then yields "label, time", or the label alone.
     */
    public static CharSequence formatMessageDate(Context context, long messageDate, boolean showDate) {
        long now = System.currentTimeMillis();

        String time = formatTime(context, messageDate);
        if (!DateUtils.isToday(messageDate)) {
            String date;

            // Integer division gives whole days since the epoch on UTC boundaries, while isToday
            // above uses the local zone.
            long nowDaysSinceEpoch = now / DateUtils.DAY_IN_MILLIS;
            long referenceDaysSinceEpoch = messageDate / DateUtils.DAY_IN_MILLIS;
            if (nowDaysSinceEpoch <= referenceDaysSinceEpoch + 1) {
                date = "Yesterday";
            } else if (nowDaysSinceEpoch <= referenceDaysSinceEpoch + 7) {
                date = DateUtils.formatDateTime(context, messageDate, DateUtils.FORMAT_SHOW_WEEKDAY);
            } else {
                date = DateUtils.formatDateTime(context, messageDate, DateUtils.FORMAT_SHOW_DATE);
            }
            time = showDate ? String.format("%s, %s", date, time) : date;
        }
        return time;
    }

    public static String formatTime(Context context, long timestamp) {
        // The pattern follows the device's 12- or 24-hour setting for this context.
        java.text.DateFormat dateFormat = DateFormat.getTimeFormat(context);
        return dateFormat.format(timestamp);
    }

    /**
     * Both parts must be non-empty, otherwise the problem is logged and IllegalArgumentException
     * is thrown. The id joins them with an underscore, so "abc" and "123" give "abc_123".
     */
    public static String generateConversationId(String accountId, String myNumberTheOtherOneSees) {
        if (TextUtils.isEmpty(accountId)) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "MessagingUtils:generateConversationId() " +
                    "Acme ID is empty. myNumberTheOtherOneSees: " +
                    myNumberTheOtherOneSees);
            throw new IllegalArgumentException("MessagingUtils::generateConversationId. AcmeID " +
                    "is empty. myNumberTheOtherOneSees: " + myNumberTheOtherOneSees);
        }

        if (TextUtils.isEmpty(myNumberTheOtherOneSees)) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "MessagingUtils:generateConversationId() " +
                    "myNumberTheOtherOneSees is empty. Acme ID: " + accountId);
            throw new IllegalArgumentException("MessagingUtils::generateConversationId. " +
                    "myNumberTheOtherOneSees is empty. Acme ID: " + accountId);
        }

        return accountId + "_" + myNumberTheOtherOneSees;
    }

    public static String getApiVersion() {
        return "9";
    }

    /**
     * Retrieves the file extension from a URL.
     *
     * @param url URL to retrieve file extension from
     * @return File extension
     */
    public static String getFileExtension(String url) {
        // When MimeTypeMap finds no extension, fall back to the text after the last dot. With no
        // dot, the empty string is returned.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension.isEmpty()) {
            int lastDotIndex = url.lastIndexOf('.');
            if (lastDotIndex >= 0) {
                extension = url.substring(lastDotIndex + 1);
            }
        }
        return extension;
    }

    /**
     * Retrieves MIME type from a URL.
     *
     * @param url URL to retrieve MIME type from
     * @return MIME type
     */
    public static String getMimeType(String url) {
        // Returns null for an empty URL and also for an extension that MimeTypeMap does not map.
        if (StringUtils.isEmpty(url))
            return null;
        String mimeType = null;
        String extension = getFileExtension(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Builds the path of the next page of messages from the response's Link header.
     *
     * @param response OkHttp3 response
     * @return Next page path, or null if there is none
     */
    public static String getNextPageUrl(okhttp3.Response response) {
        // The header is split on commas, and the first entry containing "next" is used. Example:
        // "<?cursor=abc>; rel=\"next\"" loses everything from the last ">", leaving
        // "<?cursor=abc". It then loses the "<", giving "messages?cursor=abc".
        String links = response.headers().get("Link");
        if (links != null) {
            for (String link : links.split(",")) {
                if (link.contains("next")) {
                    String subResult = link.replace(link.substring(link.lastIndexOf(">")), "");
                    return "messages" + subResult.substring(subResult.indexOf("<") + 1);
                }
            }
        }
        return null;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();

        // The two axes are scaled separately, so 600 by 400 scaled to 300 by 300 uses factors 0.5
        // and 0.75. The filter argument false turns off bilinear filtering. The height parameter
        // comes before the width.
        matrix.postScale((float) newWidth / width, (float) newHeight / height);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    public static NetworkType2 toNetworkType(boolean isOnNet) {
        return isOnNet ? NetworkType2.Onnet : NetworkType2.Offnet;
    }

    /**
     * True only when the new assignee is non-empty and equals the current user's id; a null
     * assignee gives false.
     */
    public static boolean isNewAssigneeMe(Assignee assignee) {
        if (assignee == null) {
            return false;
        }
        String newAssignee = assignee.getNewAssignee();
        if (!StringUtils.isEmpty(newAssignee) && newAssignee.equals(InfrastructureManager.getInstance().getAccountData().getUserId())) {
            return true;
        }
        return false;
    }

    /**
     * A sender that starts with a digit or '+' counts as a number, and anything else, such as
     * "INFO", counts as alphanumeric. An empty or null sender gives false.
     */
    public static boolean isAlphaSender(String sender) {
        if (TextUtils.isEmpty(sender))
            return false;
        char firstChar = sender.charAt(0);
        if ((firstChar >= '0' && firstChar <= '9') || firstChar == '+') {
            return false;
        }
        return true;
    }

    public static boolean isMmsOrPandoraAttachment(eMessageType type, GetMessagesResponse.Attachment attachment) {
        // type must not be null; a null attachment only turns off the Pandora check.
        return type.equals(eMessageType.MMS_V2) || type.equals(eMessageType.SHR_MMS_V2) || (attachment != null && attachment.isPandoraAttachment());
    }

    public static boolean isMmsType(eMessageType type, boolean isBackwardsCompat) {
        // The backwards-compatibility flag makes the result true whatever the type.
        return type.equals(eMessageType.MMS_V2) || type.equals(eMessageType.SHR_MMS_V2) || isBackwardsCompat;
    }

    /**
     * Mirrors isNewAssigneeMe, but compares the old assignee.
     */
    public static boolean isOldAssigneeMe(Assignee assignee) {
        if (assignee == null) {
            return false;
        }
        String oldAssignee = assignee.getOldAssignee();
        if (!StringUtils.isEmpty(oldAssignee) && oldAssignee.equals(InfrastructureManager.getInstance().getAccountData().getUserId())) {
            return true;
        }
        return false;
    }

    /**
     * Wraps each value in single quotes and puts commas between them, so ["+1","2"] with stripping
     * gives "'1','2'" and an empty list gives "".
     */
    public static String joinQuoted(List<String> values, boolean stripPlusPrefix) {
        StringBuilder builder = new StringBuilder();

        int count = values.size();
        int lastIndex = count - 1;

        for (int i = 0; i < count; i++) {
            String value = values.get(i);

            if (stripPlusPrefix) {
                value = stripPlusPrefix(value);
            }

            builder.append("'").append(value).append("'");

            if (i != lastIndex) {
                //Only separate values by a comma.
                builder.append(",");
            }
        }

        return builder.toString();
    }

    public static ArrayList<String> parseStringList(String serializedList) {
        // The anonymous TypeToken subclass keeps the ArrayList<String> element type at run time
        // for Gson. Gson returns null for null or empty input and throws on malformed JSON.
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(serializedList, listType);
    }

    /**
     * Empty or null input gives "", and asIs returns the input unchanged. Otherwise the sanitized
     * number and the account's numbers-locale country code go to PhoneUtils.splitPostDialNumber,
     * and only its getNumber() part is kept. MessagingManager must be set up first.
     */
    public static String formatPhoneNumber(String phoneNumber, boolean asIs) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }

        if (asIs) {
            return phoneNumber;
        }

        String sanitizedNumber = numberFormatter.sanitize(phoneNumber);
        return PhoneUtils.splitPostDialNumber(
                MessagingManager.getInstance().getApplicationContext(),
                sanitizedNumber,
                MessagingManager.getInstance().getAccountData().getCountryCode(IAccountData.eLocaleType.NUMBERS)
        ).getNumber();
    }

    /**
     * A null or empty collection gives a new empty list; otherwise the order follows the
     * collection's iteration, and empty entries become "".
     */
    public static List<String> formatPhoneNumbers(Collection<String> phoneNumbers) {
        if (phoneNumbers == null || phoneNumbers.isEmpty()) {
            return new ArrayList<>(0);
        }

        List<String> localNumbers = new ArrayList<>(phoneNumbers.size());

        for (String phoneNumber : phoneNumbers) {
            localNumbers.add(formatPhoneNumber(phoneNumber, false));
        }

        return localNumbers;
    }

    /**
     * Removes only one leading '+', so "++1" becomes "+1"; null or empty input gives "".
     */
    public static String stripPlusPrefix(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }

        char firstChar = phoneNumber.charAt(0);

        if (firstChar != '+') {
            return phoneNumber;
        } else {
            return phoneNumber.substring(1);
        }
    }

    /**
     * Copies in 4 KB chunks until read returns end of stream, then closes both streams, including
     * the caller's input stream.
     */
    public static void copyStreamToFile(@NonNull InputStream inputStream, @NonNull File outputFile) throws IOException {
        OutputStream out = new FileOutputStream(outputFile);
        byte[] buf = new byte[4096];

        int len;
        while ((len = inputStream.read(buf)) > 0) {
            out.write(buf, 0, len);
        }

        inputStream.close();
        out.close();
    }

    /**
     * True only for a MENTION extra that lists the current user's id. The payload is converted to
     * JSON and back so that whatever object it holds becomes a Mentions instance.
     */
    public static boolean hasMentionOfMe(ExtrasData extrasData) {
        if (extrasData == null) {
            return false;
        }
        if (extrasData.getType() == eExtraType.MENTION) {
            String myMsisdn = InfrastructureManager.getInstance().getAccountData().getUserId();
            Gson gson = new Gson();
            String str = gson.toJson(extrasData.getPayload());
            Mentions mentions = gson.fromJson(str, Mentions.class);
            for (MentionContact contact : mentions.getMentions()) {
                if (contact.getUserId().equals(myMsisdn)) {
                    return true;
                }
            }
        }
        return false;
    }
}
