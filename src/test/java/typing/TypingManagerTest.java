/*
 * Checks the typing notices TypingManager sends through the callback it is built with. The test's
 * callback records each notice as one line of its arguments in sent, so the order of the calls can
 * be compared as a list.
 */
package typing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TypingManagerTest
{
    private final List<String> sent = new ArrayList<>();

    private final TypingManager typing = new TypingManager(
            (isTyping, conversationId, trackId, toUserKey, isGroup) ->
                    sent.add((isTyping ? "start " : "end ") + conversationId + " " + trackId + " " + toUserKey + " " + isGroup));

    @Test
    public void aStartIsSentOnceWhileTypingGoesOnAndTheEndOnlyForTheSameTypist()
    {
        // The repeated start for t1 sends nothing, the end for t2 is ignored, and only the first
        // end for t1 is sent.
        typing.startTypingInExtension("c1", "200", "t1");
        typing.startTypingInExtension("c1", "200", "t1");
        typing.endTyping("c1", "t2");
        typing.endTyping("c1", "t1");
        typing.endTyping("c1", "t1");
        assertEquals(List.of("start c1 t1 200 false", "end c1 t1 200 false"), sent);
    }

    @Test
    public void groupTypingHasNoSingleReceiver()
    {
        typing.startTypingInGroup("g1", "t1");
        // A start with a null group id sends nothing; group notices carry a null receiver and true
        // for isGroup.
        typing.startTypingInGroup(null, "t1");
        assertEquals(List.of("start g1 t1 null true"), sent);
    }
}
