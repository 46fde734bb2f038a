package app.messages.conversation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.timetocall.navigation.fragments.tablayout.ConversationsFragment;
import com.squareup.otto.Subscribe;
import com.vocalocity.Administration.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import account.AccountManager;
import app.account.InfrastructureManager;
import app.account2.UserAccount;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import messages2.Message2;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/**
 * The Chats page of the Messages tab: the conversation list shows a conversation once a text is sent in
 * it; an inbox filter of other numbers of mine leaves it out, one with the number it was sent from keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {
    private static final String OTHER = "+15550100555";
    private static StubServer server;
    private final List<UserAccount.LoginResultEvent> logins = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Subscribe
    public void onLoginResult(UserAccount.LoginResultEvent event) {
        logins.add(event);
    }

    @Before
    public void signIn() {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
        AppSingleton.getInstance().getConfig().register(this);
        AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        await(() -> !logins.isEmpty());
        AppSingleton.getInstance().getConfig().unregister(this);
        InfrastructureManager.getInstance().setAccountData(AccountManager.getInstance().getSession());
        MessagingManager.getInstance().init6(RuntimeEnvironment.getApplication(), 0);
    }

    private static void await(Supplier<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.get() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
        assertTrue(condition.get());
    }

    private static boolean listShows(FragmentActivity activity, String text) {
        RecyclerView list = activity.getWindow().getDecorView().findViewWithTag("CHATS_FRAGMENT_RV_TAG");
        if (list == null || list.getVisibility() != View.VISIBLE) {
            return false;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView description = list.getChildAt(i).findViewById(R.id.description);
            if (description != null && text.contentEquals(description.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aConversationWithASentTextIsListedAndAnInboxOfOtherNumbersLeavesItOut() {
        String me = MessagingManager.getInstance().getAccountNumber();
        Message2.builder().setId(-1L).setBody("lunch at one?").setFrom(me).setTo(OTHER)
                .setNetworkType(NetworkType2.Offnet).setUuid(UUID.randomUUID().toString()).build().send();

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        ConversationsFragment tab = new ConversationsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        await(() -> listShows(activity, "lunch at one?"));

        ConversationFragment chats = (ConversationFragment) tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConversationFragment).findFirst().get();
        chats.setFilter(new ArrayList<>(Collections.singletonList("+15550100000")), true);
        await(() -> !listShows(activity, "lunch at one?"));
        assertFalse(listShows(activity, "lunch at one?"));

        chats.setFilter(new ArrayList<>(Collections.singletonList(me)), false);
        await(() -> listShows(activity, "lunch at one?"));
        controller.pause().stop().destroy();
    }
}
