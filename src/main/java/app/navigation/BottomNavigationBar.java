/*
 * Wires the bottom tab bar to a pager of pages and keeps tab icons and badges in step with app
 * state. The constructor builds the menu first, then a PageAdapter sized from the menu's item
 * count, then subscribes to two LiveData sources, one for the apps-center badge and one for the
 * meetings-tab pulse. Both observers stop with the activity's lifecycle. Tab clicks reach
 * onTabSelected only after setupTabListener is called, and they route through PageAdapter, which
 * tracks the selected page. Pages report unread counts back through onUnreadCountChanged.
 */
package app.navigation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;
import com.solvidor.timetocall.features.FeaturesManager;
import com.solvidor.timetocall.navigation.pages.MainPage;
import com.solvidor.timetocall.navigation.pages.Page;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import app.messages.Refreshable;
import app.tooltip.TooltipManager;
import meetings.MeetingsHandler;

import java.util.List;

public class BottomNavigationBar implements Page.UnreadBadgeListener {

    private final AHBottomNavigation bottomNavigation;
    private PageAdapter pageAdapter;
    private AHBottomNavigationViewPager viewPager;
    private AppCompatActivity activity;
    private Refreshable listener;
    /**
     * Pulsing alpha animation on the meetings tab icon, kept so that a later meeting update can
     * cancel it before starting a new one or stopping.
     */
    private ObjectAnimator tabAnimator;

    public BottomNavigationBar(AppCompatActivity activity, FloatingActionButton fab, SparseArray<Bundle> savedInstanceState) {
        this.activity = activity;
        bottomNavigation = (AHBottomNavigation) activity.findViewById(R.id.bottom_navigation);

        AHBottomNavigationAdapter menuAdapter = new AHBottomNavigationAdapter(activity, R.menu.bottom_navigation_menu);
        menuAdapter.setupWithBottomNavigation(bottomNavigation);
        bottomNavigation.setAccentColor(ContextCompat.getColor(activity,R.color.bottom_navigation_btn_active));

        bottomNavigation.manageFloatingActionButtonBehavior(fab);

        //make sure titles are always displayed
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Runs after the menu adapter is attached, because the tab count is read from the menu
        // items; savedInstanceState supplies page state by position.
        initViewPager(activity, bottomNavigation.getItemsCount(), savedInstanceState);


        AppCenterManager.getInstance().getAppIdsLiveData().observe(activity, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> appIds) {
                updateValnoRiaBadge(appIds);
            }
        });

        //Observe active meeting
        MeetingsHandler.INSTANCE.getVelveRexLiveData()
                .observe(activity, new Observer<Boolean>() {

                    @Override
                    public void onChanged(@Nullable Boolean velveRexExists) {
                        animateMeetingsTab(velveRexExists);
                    }
                });

        // The meetings-tab tooltip is offered only when messaging is enabled, and showTooltip
        // skips it once it has been shown.
        if (FeaturesManager.INSTANCE.isMessagingEnabled()) {
            showTooltip();
        }
    }

    private void initViewPager(AppCompatActivity activity, int numTabs, SparseArray<Bundle> savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BottomNavigationBar:initBottomNavigationViewPager() invoked.");

        viewPager = (AHBottomNavigationViewPager) activity.findViewById(R.id.main_view_pager);

        // The activity is cast to Page.SearchListener, so any hosting activity must implement it
        // or construction throws ClassCastException.
        pageAdapter = new PageAdapter(activity.getSupportFragmentManager(), numTabs, savedInstanceState, this, (Page.SearchListener)activity);
        viewPager.setAdapter(pageAdapter);
        // An offscreen limit equal to the tab count is at least the number of neighbours any page
        // has, so every page stays attached while switching tabs.
        viewPager.setOffscreenPageLimit(numTabs);
    }

    private void updateValnoRiaBadge(List<String> appIds) {
        // A non-empty list sets a one-space badge text, which marks the tab without showing a
        // number; an empty list sets empty text, which clears the badge.
        String updateText = appIds.size() > 0 ? " " : "";
        bottomNavigation.setNotification(updateText, MainPage.APPS_CENTER.getPosition());
    }

    /**
     * A new position flips the page through PageAdapter and adjusts the apps-center icon tint,
     * while a repeat click on the current page resets that page. In both cases the listener is
     * refreshed, and the method returns true every time.
     */
    private boolean onTabSelected(FloatingActionButton fab, Toolbar toolbar, int position, boolean wasSelected) {
        // This is the adapter's position, which is -1 before the first selection, so the first
        // click always counts as a new tab.
        int currentPosition = pageAdapter.getSelectedPosition();
        Drawable valnoRiaTabIcon = bottomNavigation.getItem(MainPage.APPS_CENTER.getPosition()).getDrawable(activity);

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BottomNavigationBar:onTabSelected(). currentPosition: " + currentPosition);
        if (position != currentPosition) {
            int currentItem = bottomNavigation.getCurrentItem();
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BottomNavigationBar:onTabSelected(). position: " + position + ", wasSelected: " + wasSelected + ", currentItem: " + currentItem);
            pageAdapter.selectPage(position, viewPager, fab, toolbar);

            // Entering the apps-center tab applies a DST_IN colour filter to its icon, and leaving
            // it removes the filter. Switching between any other tabs leaves the filter alone.
            if (position == MainPage.APPS_CENTER.getPosition()) {
                valnoRiaTabIcon.setColorFilter(activity.getResources().getColor(R.color.app_center_gradient, null), android.graphics.PorterDuff.Mode.DST_IN);
            } else if (currentPosition == MainPage.APPS_CENTER.getPosition()) {
                valnoRiaTabIcon.clearColorFilter();
            }
        } else {
            //user clicked on the current tab again
            pageAdapter.resetPage(position);
        }

        if (listener != null) {
            listener.refresh();
        }

        return true;
    }

    /**
     * Null is treated as no active meeting. With a meeting, the icon gets a tint and an alpha
     * animation from 50 to 255 over 1000 ms that reverses forever, so one fade-in and fade-out
     * takes 2 s.
     */
    private void animateMeetingsTab(Boolean velveRexExists) {
        Drawable meetingsDrawable = bottomNavigation.getItem(MainPage.MEETINGS.getPosition()).getDrawable(activity);
        if (velveRexExists != null && velveRexExists) {
            meetingsDrawable.setColorFilter(activity.getResources().getColor(R.color.meetings_tab_active_meeting_color, null), android.graphics.PorterDuff.Mode.SRC_ATOP);
            // Any previous animator is cancelled first, so that two animators do not drive the
            // same drawable's alpha.
            if (tabAnimator != null) {
                tabAnimator.cancel();
            }
            tabAnimator = ObjectAnimator.ofInt(meetingsDrawable, "alpha", 50, 255);
            tabAnimator.setDuration(1000);
            tabAnimator.setInterpolator(new LinearInterpolator());
            tabAnimator.setRepeatMode(ValueAnimator.REVERSE);
            tabAnimator.setRepeatCount(ValueAnimator.INFINITE);
            tabAnimator.start();
        } else {
            meetingsDrawable.clearColorFilter();
            // Alpha is reset to full because an animator that is cancelled can leave it anywhere
            // between 50 and 255.
            meetingsDrawable.setAlpha(255);
            if (tabAnimator != null) {
                tabAnimator.cancel();
            }
        }
    }

    private void showTooltip() {
        TooltipManager tooltipManager = new TooltipManager(activity.getApplicationContext());
        //250 is the id of the meetings tab tooltip
        if (!tooltipManager.wasShown(250)) {
            tooltipManager.showAnchored(250, bottomNavigation, TooltipManager.TooltipPosition.TOP, R.string.tooltip_text_tip_id_meetings_tab_text, R.style.ToolTipMeetings);
        }
    }

    @Override
    public void onUnreadCountChanged(int page, int count) {
        String stringNum;
        // Counts are capped at 99, so 150 shows "99", and zero gives empty text, which clears the
        // badge.
        count = Math.min(99, count);
        if (count == 0) {
            stringNum = "";
        } else {
            stringNum = Integer.toString(count);
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BottomNavigationBar:updateBadge(): " + stringNum);
        bottomNavigation.setNotification(stringNum, page);
    }

    public void onPause() {
        pageAdapter.pauseAll();
    }

    public int getCurrentPosition() {
        return bottomNavigation.getCurrentItem();
    }

    public void onNewIntent(Intent intent) {
        pageAdapter.forwardIntent(intent);
    }

    public void selectTab(int position, boolean wasSelected) {
        // The flag is forced true whenever the target differs from the current tab. For example,
        // current 0, position 2 and wasSelected false gives true, while re-selecting the current
        // tab passes the caller's flag unchanged.
        wasSelected |= position != getCurrentPosition();
        bottomNavigation.setCurrentItem(position, wasSelected);
    }

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

    public void setupTabListener(FloatingActionButton fab, Toolbar toolbar) {
        // Clicks route through onTabSelected with this fab and toolbar, and no page selection
        // happens through this class until this method is called.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> onTabSelected(fab, toolbar, position, wasSelected));
    }

    /**
     * Selects the tab first, then hands data to the page at that position; null data leaves that
     * page's state untouched.
     */
    public void navigateTo(int position, Bundle data, boolean wasSelected) {
        selectTab(position, wasSelected);

        if (data != null) {
            pageAdapter.restoreState(position, data);
        }
    }

    /**
     * Sets the toolbar title from the page the adapter currently marks as selected.
     */
    public void attachToolbar(Toolbar toolbar) {
        pageAdapter.attachToolbar(toolbar, pageAdapter.getSelectedPosition());
    }
}
