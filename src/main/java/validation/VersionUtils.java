/*
 * Accepts a dial string if it is a short number or if it matches PHONE_PATTERN. It also exposes a
 * constant version string.
 */
package validation;

import app.util.PhoneNumberSanitizer;

public class VersionUtils {
    private static final String VERSION = "5";

    public static boolean isShortNumber(String number) {
        // Accepts digits with one optional decimal part, up to six characters. For example, "12.5"
        // passes and "1234567" fails.
        return number.matches("\\d+(?:\\.\\d+)?") &&
                number.length() >= 1 && number.length() <= 6;
    }

    public static boolean isValidCode(String number) {
        return PhoneNumberSanitizer.PHONE_PATTERN.matcher(number).matches();
    }

    public static boolean isValid(String dialString) {
        return isShortNumber(dialString) || isValidCode(dialString);
    }

    public static String getVersion() {
        return VERSION;
    }
}
