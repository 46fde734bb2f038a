/*
 * Strips a phone number down to dialable characters, using a lookup table indexed by each
 * character's offset from '#'. The table covers '#' through ';' and marks only #, *, +, comma, the
 * digits and semicolon as allowed. sanitize keeps those characters in order and drops everything
 * else.
 */
package app.util;

import java.util.regex.Pattern;

public class PhoneNumberSanitizer {
    /**
     * Matches an optional + prefix, an optional parenthesized group and a run of digits, spaces,
     * dots and dashes; sanitize does not consult it.
     */
    public static final Pattern PHONE_PATTERN =
            Pattern.compile("(\\+[0-9]+[\\- \\.]*)?" + "(\\([0-9]+\\)[\\- \\.]*)?" + "([0-9\\- \\.]+)");

    // Build boolean array of allowed characters where the index is determined by
    // subtracting LOWEST_ALLOWED_CHAR from the character ASCII codes
    private static final char LOWEST_ALLOWED_CHAR = '#';
    private static final char HIGHEST_ALLOWED_CHAR = ';';
    private static final boolean[] ALLOWED_CHARS = buildAllowedTable();

    public static boolean isAllowedChar(char c) {
        int offsetC = c - LOWEST_ALLOWED_CHAR;
        // Characters below '#' give a negative offset and characters above ';' run past the table,
        // so both are rejected without indexing. '(' falls inside the range but is unmarked.
        return offsetC >= 0 && offsetC <= HIGHEST_ALLOWED_CHAR - LOWEST_ALLOWED_CHAR
                ? ALLOWED_CHARS[offsetC]
                : false;
    }

    public String sanitize(String rawNumber) {
        if (StringUtils.isEmpty(rawNumber))
            return "";

        // For example, "+1 (555) 123-4567" becomes "+15551234567"; null or empty input gives "".
        StringBuilder sanitized = new StringBuilder();
        for (int i = 0; i < rawNumber.length(); i++) {
            char c = rawNumber.charAt(i);
            if (isAllowedChar(c))
                sanitized.append(c);
        }

        return sanitized.toString();
    }

    private static boolean[] buildAllowedTable() {
        boolean[] ALLOWED_CHARS = new boolean[HIGHEST_ALLOWED_CHAR - LOWEST_ALLOWED_CHAR + 1];
        ALLOWED_CHARS['#' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS['*' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS['+' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS[',' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS['0' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS['1' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS['2' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS['3' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS['4' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS['5' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS['6' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS['7' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS['8' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS['9' - LOWEST_ALLOWED_CHAR] = true;
        ALLOWED_CHARS[';' - LOWEST_ALLOWED_CHAR] = true;
        return ALLOWED_CHARS;
    }
}
