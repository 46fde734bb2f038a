package app.tooltip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Tool-tips: shown once over the anchor, not twice within 3 s, remembered when shown or closed by the user. */
@RunWith(RobolectricTestRunner.class)
public class TooltipManagerTest {
    private Activity activity;
    private View anchor;
    private TooltipManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = new View(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(anchor, new FrameLayout.LayoutParams(200, 60));
        ShadowLooper.idleMainLooper();
        manager = new TooltipManager(activity);
    }

    @Test
    public void aOneTimeTipIsShownOverItsAnchorAndRememberedAtOnce() {
        assertTrue(manager.showAnchoredNoClick(240, anchor, TooltipManager.TooltipPosition.TOP, android.R.string.ok, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(findTip(android.R.string.ok));
        assertTrue(manager.wasShown(240));
        assertFalse(manager.showAnchoredNoClick(240, anchor, TooltipManager.TooltipPosition.TOP, android.R.string.ok, 0));
    }

    @Test
    public void aRepeatableTipIsNotScheduledTwiceWithinThreeSecondsAndIsRememberedWhenTheUserClosesIt() {
        assertTrue(manager.showForView(241, anchor, TooltipManager.TooltipPosition.BOTTOM, android.R.string.cancel, 0));
        assertFalse(manager.showForView(241, anchor, TooltipManager.TooltipPosition.BOTTOM, android.R.string.cancel, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView tip = findTip(android.R.string.cancel);
        assertFalse(manager.wasShown(241));

        tip.performClick();
        assertTrue(manager.wasShown(241));
        assertNull(findTip(android.R.string.cancel));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        assertFalse(manager.showForView(241, anchor, TooltipManager.TooltipPosition.BOTTOM, android.R.string.cancel, 0));
    }

    private TextView findTip(int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.size() <= 1);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }
}
