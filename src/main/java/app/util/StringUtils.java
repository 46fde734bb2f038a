/*
 * Null-tolerant string helpers for emptiness, prefixes, equality, integer parsing and query-string
 * parsing.
 */
package app.util;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class StringUtils {

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * The string without the given prefix, when it starts with it; otherwise the string as is.
     */
    public static String removePrefix(String string, String prefix) {
        // A null string passes through unchanged.
        return string != null && string.startsWith(prefix) ? string.substring(prefix.length()) : string;
    }

    public static Map<String, String> parseQueryParams(String params) {
        Map<String, String> queryParams = new LinkedHashMap<>();

        if (params == null) {
            return queryParams;
        }

        // Prefixing "?" lets Uri read the text as a query: "a=1&b=2" gives {a=1, b=2} in input
        // order. Uri decodes the values and keeps only the first value of a repeated name.
        String fixedUrl = params.startsWith("?") ? params : "?" + params;
        Uri uri = Uri.parse(fixedUrl);
        Set<String> names = uri.getQueryParameterNames();
        for (String name : names) {
            String value = uri.getQueryParameter(name);
            if (value != null) {
                queryParams.put(name, value);
            }
        }

        return queryParams;
    }

    public static boolean equalsNullSafe(String left, String right) {
        // The reference check makes two nulls equal.
        if (left == right)
            return true;
        if (left == null || right == null)
            return false;

        return left.equals(right);
    }


    public static int parseIntOrDefault(String value, int defaultValue){
        try{
            // Unlike NumberUtils.tryParseInt, failures here, including null input, return the
            // default without logging.
            return Integer.parseInt(value);
        }catch (NumberFormatException ex){
            return defaultValue;
        }
    }
}
