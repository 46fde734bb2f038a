/*
 * Mutable holder for parse output: title, description, url, author, a found flag and a list of
 * links, read and set through plain accessors.
 */
package parsing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParseResult {
    private String title;
    private String description;
    private String url;

    private boolean found;
    private String author;
    private List<String> links;

    /**
     * Starts every text field as an empty string, found as false and links as an empty list, so
     * getters return non-null values until a setter stores null.
     */
    public ParseResult() {
        title = "";
        url = "";
        author = "";
        description = "";
        found = false;

        HashMap<String, String> rules = new HashMap<>();
        links = new ArrayList<>();
    }

    public void setError(String error) { }
    public void setHeaders(HashMap<String, String> headers) { }
    public void setSummary(String summary) { }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getLinks() {
        return links;
    }

    public String getUrl() { return url; }

    public boolean isFound() {
        return found;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getLinks.
     */
    public void setLinks(List<String> links) {
        this.links = links;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
