/*
 * Parses numbers from text, returning the caller's default and logging an error instead of
 * throwing.
 */
package app.util;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class NumberUtils {
    public static int tryParseInt(String intString, int defaultValue) {
        int receivedInt = defaultValue;
        try {
            // A null, blank, non-numeric or out-of-range string such as "3000000000" throws
            // NumberFormatException, which leaves the default in place.
            receivedInt = Integer.parseInt(intString);
        } catch (NumberFormatException exception) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.GENERAL,
                    "NumberUtils:tryParseInt() failed to parse the following String: " + intString, exception);
        }

        return receivedInt;
    }

    public static long tryParseLong(String longString, long defaultValue) {
        long receivedLong = defaultValue;
        try {
            // Same rule as tryParseInt, with the wider long range.
            receivedLong = Long.parseLong(longString);
        } catch (NumberFormatException exception) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.GENERAL,
                    "NumberUtils:tryParseLong() failed to parse the following String: " + longString, exception);
        }

        return receivedLong;
    }
}
