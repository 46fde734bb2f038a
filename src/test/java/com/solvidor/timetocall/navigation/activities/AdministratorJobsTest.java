/*
 * Signs in after the stub server gives the account the ACCOUNT_ADMINISTRATOR role, then checks two
 * ways a WebViewActivity is started: the main screen's drawer and an app card's purchase button.
 * Both tests read the page_address extra of the started intent. The drawer test also opens that
 * WebViewActivity and checks the address its WebView actually loaded.
 */
package com.solvidor.timetocall.navigation.activities;

import static com.solvidor.timetocall.navigation.activities.MainNavigationJobsTest.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;
import com.solvidor.timetocall.apps_center.card.ValnoRiaCardViewActivity;
import com.solvidor.timetocall.ui.WebViewActivity;
import com.vocalocity.Administration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** An account administrator's jobs: the admin portal from the drawer, and Add (buy) for an app the account lacks. */
@RunWith(RobolectricTestRunner.class)
public class AdministratorJobsTest extends JobTestBase
{
    @Before
    public void signedInAsAdministrator() throws Exception
    {
        // The role is stored on the server before signIn, so the session signIn creates already
        // sees it.
        otherClient("PUT", "/admin/accounts/user@example.com/roles", "[\"ACCOUNT_ADMINISTRATOR\"]");
        signIn();
    }

    @Test
    public void theDrawersAdminItemOpensTheAdminPortal()
    {
        MainNavigationActivity main = launch(MainNavigationActivity.class, null);
        // Drains the intents the main screen started on launch, so getNextStartedActivity below
        // returns the portal.
        MainNavigationJobsTest.started(main);
        main.findViewById(R.id.toolbar_avatar).performClick();
        // Time for the drawer to slide open, drawn frame by frame.
        frames(main, 1000);
        // isShown needs the view and all its ancestors visible, so the admin item must be in an
        // open drawer, not only present in the layout.
        assertTrue(main.findViewById(R.id.admin).isShown());
        main.findViewById(R.id.admin).performClick();
        frames(main, 1000);
        Intent portal = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), portal.getComponent().getClassName());
        assertEquals("https://admin.portal.example/preload.html?admin", portal.getStringExtra("page_address"));
        // The loaded address keeps the page's path but also carries the username as a query
        // parameter, so both are checked on the parsed Uri.
        Uri page = Uri.parse(shadowOf((WebView) launch(WebViewActivity.class, portal).findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("/preload.html", page.getPath());
        assertEquals("user@example.com", page.getQueryParameter("username"));
    }

    @Test
    public void addOnAnAppsCardOpensItsPurchasePage()
    {
        // The app catalogue is loaded first so the card can find the app by the id passed in
        // EXTRA_APP_ID.
        AppCenterManager.getInstance().load();
        ValnoRiaCardViewActivity card = launch(ValnoRiaCardViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ValnoRiaCardViewActivity.class).putExtra("EXTRA_APP_ID", "On-Demand Call Recording"));
        TextView button = card.findViewById(R.id.apps_center_card_view_activity_button_text);
        // Add is the label for an app the account lacks; the button's click below depends on that
        // state.
        assertEquals("Add", button.getText().toString());
        card.findViewById(R.id.apps_center_card_view_activity_button).performClick();
        // Runs the click's posted work so the WebViewActivity start is recorded.
        ShadowLooper.idleMainLooper();
        Intent purchase = shadowOf(card).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), purchase.getComponent().getClassName());
        // Compared as an exact string: the query order, the lower-case hyphenated product name and
        // the productType must all match.
        assertEquals("https://apps.example//preload.html?admin&productName=on-demand-call-recording&productType=app",
                purchase.getStringExtra("page_address"));
    }
}
