package app.contacts;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.StringUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * This class encapsulates the magic/special "phone numbers" handled by the app.
 */
public class SpecialPhoneNumbers {

    // Lower-case caller ids that mark a withheld or unknown number.
    private static final Set<String> restrictedNumbers = new HashSet<>(6);

    static {
        restrictedNumbers.add("blocked");
        restrictedNumbers.add("anonymous");
        restrictedNumbers.add("restricted");
        restrictedNumbers.add("private");
        restrictedNumbers.add("unavailable");
        restrictedNumbers.add("unknown");
    }

    public static String getCallFlipNumber() {
        // isCallFlipNumber compares against this value exactly.
        return "*44";
    }

    /**
     * @return true if the inPhoneNumber is a CallFlip phone number, otherwise false.
     */
    public static boolean isCallFlipNumber(String inPhoneNumber) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "SpecialPhoneNumbers:isCallFlipNumber() phoneNumber: " + inPhoneNumber);
        if (StringUtils.isEmpty(inPhoneNumber)) {
            return false;
        }

        // Exact match only: no trimming, prefix or suffix is accepted.
        return getCallFlipNumber().equals(inPhoneNumber);
    }

    /**
     * A meeting number starts with "*23*".
     *
     * @return true if the inPhoneNumber is a meeting audio phone number, otherwise false.
     */
    public static boolean isMeetingAudioNumber(String inPhoneNumber) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "SpecialPhoneNumbers:isMeetingAudioNumber() phoneNumber: " + inPhoneNumber);
        if (StringUtils.isEmpty(inPhoneNumber)) {
            return false;
        }
        // Prefix check only, so "*23*" alone also counts.
        return inPhoneNumber.startsWith("*23" + "*");
    }

    /**
     * Determines if a phone number is a rejected pattern.
     * The rejected pattern includes restricted numbers such as ANONYMOUS.
     *
     * @param inPhoneNumber the phone number to check.
     * @return True if the phone number is rejected.
     */
    public static boolean isPhoneNumberRejected(String inPhoneNumber) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "SpecialPhoneNumbers:isPhoneNumberRejected() inPhoneNumber: "
                + inPhoneNumber);
        // Null or empty numbers are never rejected.
        if (StringUtils.isEmpty(inPhoneNumber)) {
            // accept
            return false;
        }

        // Locale.US keeps lower-casing independent of the device locale, so "Anonymous" matches
        // "anonymous". Only whole-string matches reject; "anonymous caller" does not.
        final String lowerInPN = inPhoneNumber.toLowerCase(Locale.US);
        if (restrictedNumbers.contains(lowerInPN)) {
            // reject
            return true;
        }
        return false;
    }

}
