/* Stand-in backend (see StubServer): one request as a handler sees it. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public final class Request
{
    public final String method;
    public final String path;
    public final String body;
    public final byte[] bytes;
    private final Matcher match;
    private final String rawQuery;
    private final Headers headers;

    Request(String method, String path, Matcher match, String rawQuery, Headers headers, byte[] bytes)
    {
        this.method = method;
        this.path = path;
        this.match = match;
        this.rawQuery = rawQuery;
        this.headers = headers;
        this.bytes = bytes;
        this.body = new String(bytes, StandardCharsets.UTF_8);
    }

    public String group(int i)
    {
        return match.group(i);
    }

    public String query(String name)
    {
        return field(rawQuery, name);
    }

    /** Every value of a repeated query parameter, in order. */
    public List<String> queries(String name)
    {
        List<String> out = new ArrayList<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name))
            {
                out.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    public String form(String name)
    {
        return field(body, name);
    }

    public String header(String name)
    {
        return headers.getFirst(name);
    }

    public JsonElement json()
    {
        return JsonParser.parseString(body);
    }

    private static String field(String encoded, String name)
    {
        if (encoded == null)
        {
            return null;
        }
        for (String pair : encoded.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name))
            {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
