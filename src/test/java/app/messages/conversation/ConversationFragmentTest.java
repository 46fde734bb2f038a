/*
 * Drives the Messages tab's chat list and search in Robolectric, against a messaging session that
 * each test signs in to first. Texts are sent from the account's own number. listShows and
 * searchShows force a 1080 by 1920 layout so that rows are bound, then look for a text. The base
 * class's until is used to wait for such a check to hold.
 */
package app.messages.conversation;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;
import com.solvidor.timetocall.navigation.pages.MainPage;
import com.solvidor.timetocall.navigation.fragments.tablayout.ConversationsFragment;
import com.vocalocity.Administration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import messages2.Message2;

/**
 * The Chats page of the Messages tab: the conversation list shows a conversation once a text is sent in
 * it; an inbox filter of other numbers of mine leaves it out, one with the number it was sent from keeps it;
 * a search of the Messages tab finds a conversation by its text.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest extends JobTestBase {
    /**
     * The other party of the first test's text; it is neither the account number nor the filter's
     * number.
     */
    private static final String OTHER = "+15550100555";

    @Before
    public void signedIn() {
        signInToMessaging();
    }

    /**
     * A missing or hidden list counts as not showing. Rows are matched by the description view's
     * exact text, and a row whose cell is not at full opacity is not counted.
     */
    private static boolean listShows(FragmentActivity activity, String text) {
        RecyclerView list = activity.getWindow().getDecorView().findViewWithTag("CHATS_FRAGMENT_RV_TAG");
        if (list == null || list.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create and bind
        // its visible rows before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView description = list.getChildAt(i).findViewById(R.id.description);
            if (description != null && text.contentEquals(description.getText()) && list.getChildAt(i).findViewById(R.id.cell).getAlpha() == 1) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aConversationWithASentTextIsListedAndAnInboxOfOtherNumbersLeavesItOut() {
        String me = MessagingManager.getInstance().getAccountNumber();
        // Sends an off-net text from this account to OTHER, with a fresh uuid.
        Message2.builder().setId(-1L).setBody("lunch at one?").setFrom(me).setTo(OTHER)
                .setNetworkType(NetworkType2.Offnet).setUuid(UUID.randomUUID().toString()).build().send();

        // A bare activity hosts the Messages tab; commitNow adds it before the wait starts.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        ConversationsFragment tab = new ConversationsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        until(() -> listShows(activity, "lunch at one?"));

        // The Chats page is the tab's child ConversationFragment; get throws if there is none.
        ConversationFragment chats = (ConversationFragment) tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConversationFragment).findFirst().get();
        // Filtering to another number of the account's hides the conversation, which was sent from
        // a different number.
        chats.setFilter(new ArrayList<>(Collections.singletonList("+15550100000")), true);
        until(() -> !listShows(activity, "lunch at one?"));
        assertFalse(listShows(activity, "lunch at one?"));

        // Filtering to the sending number, with false this time, brings the conversation back.
        chats.setFilter(new ArrayList<>(Collections.singletonList(me)), false);
        until(() -> listShows(activity, "lunch at one?"));
        controller.pause().stop().destroy();
    }

    /**
     * findViewsWithText matches text contained in a view, ignoring case; a hidden container counts
     * as no result.
     */
    private static boolean searchShows(FragmentActivity activity, String text) {
        View results = activity.findViewById(R.id.search_view_container);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        ArrayList<View> found = new ArrayList<>();
        results.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return results.getVisibility() == View.VISIBLE && !found.isEmpty();
    }

    @Test
    public void aSearchOfTheMessagesTabFindsTheConversationByItsText() {
        String me = MessagingManager.getInstance().getAccountNumber();
        Message2.builder().setId(-1L).setBody("budget review at four").setFrom(me).setTo("+15550100321")
                .setNetworkType(NetworkType2.Offnet).setUuid(UUID.randomUUID().toString()).build().send();
        Message2.builder().setId(-1L).setBody("coffee with the team").setFrom(me).setTo("+15550100322")
                .setNetworkType(NetworkType2.Offnet).setUuid(UUID.randomUUID().toString()).build().send();
        // launch, from the base class, starts the main screen. The bottom bar then switches to the
        // Messages tab, and idling the main looper runs the switch.
        MainNavigationActivity main = launch(MainNavigationActivity.class, null);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(MainPage.CONVERSATIONS.getPosition());
        ShadowLooper.idleMainLooper();
        // the toolbar's search, and the query typed into its field
        ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.main_page_search_button, 0);
        ShadowLooper.idleMainLooper();
        ((TextView) main.findViewById(androidx.appcompat.R.id.search_src_text)).setText("budget");
        // Once budget is typed, the wait holds until the first text shows and the second, which
        // lacks the word, does not.
        until(() -> searchShows(main, "budget review at four") && !searchShows(main, "coffee with the team"));
    }
}
