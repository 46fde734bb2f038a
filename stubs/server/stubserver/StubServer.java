/*
 * Stand-in for the app's REST backend, which can't be had here: a small in-memory HTTP server on
 * 127.0.0.1 at a free port. It keeps what clients send in its store and answers from it. Each part of
 * the app registers its own handlers (stubserver.<Part>Handlers.register).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer
{
    public interface Handler
    {
        Response handle(Request request) throws Exception;
    }

    private static final String[] PARTS = {"Shell", "Foundation", "Calls", "Messaging", "Contacts", "Meetings",
            "VoicemailSettings", "AppCenter"};

    private static final class Route
    {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler)
        {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    public final Store store = new Store();

    private final List<Route> routes = Collections.synchronizedList(new ArrayList<>());

    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private HttpServer server;

    public static StubServer start()
    {
        StubServer s = new StubServer();
        for (String part : PARTS)
        {
            try
            {
                Class.forName("stubserver." + part + "Handlers").getMethod("register", StubServer.class).invoke(null, s);
            }
            catch (ClassNotFoundException e)
            {
                // that part has no handlers yet
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        }
        try
        {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        s.server.createContext("/", s::serve);
        s.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.server.start();
        return s;
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public String baseUrl()
    {
        return "http://127.0.0.1:" + port();
    }

    public void stop()
    {
        server.stop(0);
        BusSocket bus = (BusSocket) store.map("bus").get("socket");
        try
        {
            if (bus != null) bus.stop(1000); // its bus closes too: a client's socket sees the server go
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    public StubServer on(String method, String pathRegex, Handler handler)
    {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
        return this;
    }

    /** Every request received, as "METHOD path body". */
    public List<String> requests()
    {
        synchronized (requests)
        {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException
    {
        Response response;
        try
        {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String method = exchange.getRequestMethod();
            requests.add(method + " " + exchange.getRequestURI() + " " + new String(body, java.nio.charset.StandardCharsets.UTF_8));
            response = Response.text(404, "no handler for " + method + " " + path);
            List<Route> snapshot;
            synchronized (routes)
            {
                snapshot = new ArrayList<>(routes);
            }
            for (Route route : snapshot)
            {
                Matcher m = route.path.matcher(path);
                if (route.method.equalsIgnoreCase(method) && m.matches())
                {
                    response = route.handler.handle(new Request(method, path, m, exchange.getRequestURI().getRawQuery(),
                            exchange.getRequestHeaders(), body));
                    break;
                }
            }
        }
        catch (Exception e)
        {
            response = Response.text(500, String.valueOf(e));
        }
        response.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream os = exchange.getResponseBody())
        {
            os.write(response.body);
        }
    }
}
