/*
 * Checks that logging a property name a second time leaves the pairs kept for later events holding
 * the newer value, read straight from the private list.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The pairs logEvent keeps for every later event. */
@RunWith(RobolectricTestRunner.class)
public class AmplitudeDestinationTest
{
    @Test
    public void aPropertyLoggedAgainReplacesItsEarlierValue() throws Exception
    {
        AmplitudeDestination destination = new AmplitudeDestination(RuntimeEnvironment.getApplication(), "key");
        destination.logEvent("Extension Locale", "en_US");
        destination.logEvent("Extension Locale", "en_GB");

        // eventProperties is private, so reflection reads it; its items are Map.Entry pairs.
        Field field = AmplitudeDestination.class.getDeclaredField("eventProperties");
        field.setAccessible(true);
        List<?> properties = (List<?>) field.get(destination);
        // Eight pairs, with the locale's newer value in the eighth, the last one.
        assertEquals(8, properties.size());
        assertEquals("en_GB", ((Map.Entry<?, ?>) properties.get(7)).getValue());
    }
}
