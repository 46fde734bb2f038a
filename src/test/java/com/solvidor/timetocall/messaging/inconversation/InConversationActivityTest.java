package com.solvidor.timetocall.messaging.inconversation;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solvidor.messaging.MessagingManager;
import com.squareup.otto.Subscribe;
import com.vocalocity.Administration.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import account.AccountManager;
import app.account.InfrastructureManager;
import app.account2.UserAccount;
import app.events.AppSingleton;
import app.launch.MessageLauncher;
import app.messaging.ConversationDestination;
import app.network.RetrofitFactory;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/**
 * A text typed in an open conversation and sent: the server stores it and the thread shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class InConversationActivityTest {
    private static final String OTHER = "+15550100777";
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

    private static void await(Supplier<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.get() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
        assertTrue(condition.get());
    }

    private static boolean threadShows(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.in_conversation_message_text);
            if (row != null && text.contentEquals(row.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTextSentFromTheThreadIsStoredByTheServerAndShownInTheThread() {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
        AppSingleton.getInstance().getConfig().register(this);
        AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        await(() -> !logins.isEmpty());
        AppSingleton.getInstance().getConfig().unregister(this);
        InfrastructureManager.getInstance().setAccountData(AccountManager.getInstance().getSession());
        MessagingManager.getInstance().init6(RuntimeEnvironment.getApplication(), 0);

        // The sending number is chosen as the new-message screen chooses it, by the message launcher.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationDestination destination = new MessageLauncher().resolveCallerNumber(new ConversationDestination(OTHER), host);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InConversationActivity.class)
                .putExtra("EXTRA_CONVERSATION_DESTINATION", destination);
        ActivityController<InConversationActivity> controller = Robolectric.buildActivity(InConversationActivity.class, intent).setup();
        InConversationActivity activity = controller.get();

        ((EditText) activity.findViewById(R.id.compose_text)).setText("see you at noon");
        activity.findViewById(R.id.compose_send_button).performClick();

        await(() -> server.requests().stream().anyMatch(r -> r.toString().contains("POST") && r.toString().contains("see you at noon")));
        RecyclerView list = activity.findViewById(R.id.thread_list);
        await(() -> {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return threadShows(list, "see you at noon");
        });
        controller.pause().stop().destroy();
    }
}
