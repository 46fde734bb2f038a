/*
 * Receives each ParseResult with an isLast flag, plus a completion signal through onDone.
 */
package parsing;

public interface ResultCallback {
    void onResult(ParseResult result, boolean isLast);
    void onDone();
}
