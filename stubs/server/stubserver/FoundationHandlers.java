/*
 * Stand-in backend (see StubServer): the foundation's calls. Remote settings (GET remoteconfig: the
 * flat JSON object of map "remoteConfig", key -> value) and the remote log input (POST
 * inputs/<key>/tag/<tag>/: each event body is kept in list "logs").
 */
package stubserver;

public final class FoundationHandlers
{
    private FoundationHandlers()
    {
    }

    public static void register(StubServer s)
    {
        s.on("GET", "(?:/.*)?/remoteconfig", r -> Response.json(200, s.store.map("remoteConfig")));
        s.on("POST", "(?:/.*)?/inputs/([^/]+)(?:/tag/([^/]+))?/?", r -> {
            s.store.list("logs").add(r.body);
            return Response.json(200, "{\"response\":\"ok\"}");
        });
    }
}
