/* Stand-in backend (see StubServer): the in-memory data that the handlers keep and answer from. */
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class Store
{
    private final Map<String, List<Object>> lists = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> maps = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    public List<Object> list(String name)
    {
        return lists.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    public Map<String, Object> map(String name)
    {
        return maps.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    public long nextId()
    {
        return ids.incrementAndGet();
    }
}
