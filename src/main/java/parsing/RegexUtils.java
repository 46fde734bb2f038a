/*
 * Pulls capture groups out of text with a pattern compiled on each call, passing every extracted
 * value through TextCleaner.clean.
 */
package parsing;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
    /**
     * Uses only the first match; with no match, the cleaned empty string is returned.
     */
    public static String extractGroup(String text, String pattern_string, int group) {
        String result = "";
        Pattern pattern = Pattern.compile(pattern_string);
        Matcher m = null;
        m = pattern.matcher(text);
        if( m.find() ) {
            result = m.group(group);
        }

        return TextCleaner.clean(result);
    }

    public static List<String> extractAllGroups(String text, String pattern_string, int group) {
        List<String> findings = new ArrayList<>();
        Pattern pattern = Pattern.compile(pattern_string);
        Matcher m = null;
        m = pattern.matcher(text);
        // Gathers the chosen group of every match, in the order found.
        while (m.find()) {
            String result = m.group(group);
            findings.add(TextCleaner.clean(result));
        }

        return findings;
    }
}
