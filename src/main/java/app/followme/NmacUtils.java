package app.followme;

import android.content.Context;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.settings.nmac.network.UCaaSPhoneNumber;

import java.util.List;

/**
 * Converts caller id values between ids, phone numbers, list indices and seek bar positions.
 */
public class NmacUtils {

    /**
     * Gives a translation from the actual number of seconds to number of seconds required by the
     * seek bar. The seek bar starts counts of at 0 but the actual seconds start with 5. Therefore
     * the translation is that the seek bars seconds should be equal to actual seconds - 5.
     */
    public static int convertActualSecondsToSeekBarSeconds(int actualSeconds) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NmacUtils:convertActualSecondsToSeekBarSeconds() actualSeconds: "+actualSeconds);
        // Example: 5 gives 0 and 30 gives 25. There is no clamping, so inputs under 5 give
        // negatives.
        return actualSeconds - 5;
    }

    /**
     * Gives a translation from the number of seconds required by the seek bar to the actual
     * number of seconds. The seek bars 0 seconds translates to the 5 actual seconds. So the
     * translation is that the actual number of seconds should be equal to seconds required by
     * seek bar + 5. However seconds are restricted to be multiples of 5 by convention. The resulting
     * seconds are rounded to the nearest multiple of 5.
     */
    public static int convertSeekBarSecondsToActualSeconds(int seekBarSeconds) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NmacUtils:convertSeekBarSecondsToActualSeconds() seekBarSeconds: "+seekBarSeconds);
        // Math.round rounds halves up. Examples: 12 gives 2.4, rounded to 2, so 15. 13 gives 2.6,
        // rounded to 3, so 20. 0 gives 5. A round trip is exact: 30 becomes 25, then 30 again.
        return 5 * Math.round(seekBarSeconds / 5f) + 5;
    }

    /**
     * Converts the String representation of the originating caller id to an int.
     * @return the integer representation of the callerId if found, else -1.
     */
    public static int convertOriginatingCallerIdStr2Int(String callerId,
                                                         List<UCaaSPhoneNumber> phoneNums) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NmacUtils:convertOriginatingCallerIdStr2Int() Caller ID: "+callerId+ ", phone nums: "+phoneNums);
        UCaaSPhoneNumber phoneNum;
        int numCallerIds = phoneNums.size();
        for (int i = 0; i < numCallerIds; i ++) {
            phoneNum = phoneNums.get(i);
            // Null entries are skipped and the first match wins. callerId must be non-null.
            if ((phoneNum != null) && (callerId.equals(phoneNum.getPhoneNumber()))) {
                return phoneNum.getId();
            }
        }

        // getIndexOfChosenCallerId maps -1 to index 0, the originating caller id entry.
        return -1;
    }

    /**
     * If the caller id matches one of those in phoneNums, return the corresponding number
     * else, return "Originating Caller ID".
     */
    public static String convertOriginatingCallerIdInt2Str(int callerId,
                                                      List<UCaaSPhoneNumber> phoneNums,
                                                      Context context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NmacUtils:convertOriginatingCallerIdInt2Str() Caller Id: "+callerId+ ", phone nums: "+phoneNums+", Context: "+context);
        UCaaSPhoneNumber phoneNum;
        int numCallerIds = phoneNums.size();
        for (int i = 0; i < numCallerIds; i ++) {
            phoneNum = phoneNums.get(i);
            if ((phoneNum != null) && (callerId == phoneNum.getId())) {
                return phoneNum.getPhoneNumber();
            }
        }

        // Same label as slot 0 of extractCallerIdsPhoneNumbers.
        return context.getString(R.string.follow_me_originating_caller_id);

    }

    /**
     * Extracts all of the caller ids phone numbers and stores them in an array.
     *
     * The first element is the original caller id. The rest are the given phone numbers.
     */
    public static String[] extractCallerIdsPhoneNumbers(List<UCaaSPhoneNumber> callerIds,
                                                         Context context) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NmacUtils:extractCallerIdsPhoneNumbers() invoked. Phone nums: "+callerIds);
        int numCallerIds = callerIds.size();
        // One extra slot: index 0 holds the originating label and index i holds callerIds[i-1]. An
        // empty list gives a one-element array.
        String[] callerIdsArr = new String[numCallerIds+1];
        callerIdsArr[0] = context.getString(R.string.follow_me_originating_caller_id);
        for (int i = 1; i < callerIdsArr.length; i++) {
            callerIdsArr[i] = (callerIds.get(i-1)).getPhoneNumber();
        }

        return callerIdsArr;
    }

    /**
     * get the index from the list of caller ids, taking into account the manual entry option.
     *
     * The chosen caller id is the id of the corresponding UCaaSPhoneNumber. A value of -1
     * is an error.
     */
    public static int getIndexOfChosenCallerId(int chosenCallerId,
                                        List<UCaaSPhoneNumber> phoneNums) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NmacUtils:getIndexOfChosenCallerId() invoked. Chosen caller id: "+chosenCallerId);
        UCaaSPhoneNumber phoneNum;
        // -1 is the originating caller id, which sits in slot 0.
        if (-1 == chosenCallerId) {
            return 0;
        } else {
            int numPhoneNums = phoneNums.size();
            for (int i = 0; i < numPhoneNums; i++) {
                phoneNum = phoneNums.get(i);
                if (phoneNum.getId() == chosenCallerId) {
                    // The +1 skips the label slot, so the result indexes the array from
                    // extractCallerIdsPhoneNumbers. Example: a match at list index 2 returns 3.
                    return i + 1;
                }
            }
        }

        //on most error, we will want this
        return 0;
    }
}
