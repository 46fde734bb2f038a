/*
 * Finds URLs in text by splitting on single spaces and keeping each piece that java.net.URL
 * parses.
 */
package parsing;

import java.net.URL;
import java.util.ArrayList;

public class UrlUtils {
    public static ArrayList<String> extractUrls(String text) {
        return UrlUtils.extractUrlsLimited(text, 0);
    }

    /**
     * A max of 1 stops after the first URL; any other max, including 0, collects all.
     */
    public static ArrayList<String> extractUrlsLimited(String text, int max) {
        ArrayList<String> urls = new ArrayList<>();
        String[] parts = text.split(" ");
        for (String item: parts) {
            try {
                URL url = new URL(item);
                urls.add(url.toString());
            } catch (Exception e) {
            }

            if (max == 1 && urls.size() > 0) {
                break;
            }
        }
        return urls;
    }
}
