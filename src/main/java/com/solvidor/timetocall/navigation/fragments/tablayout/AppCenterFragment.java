/*
 * Hosts the App Center screen as a two-tab pager, MY and APPS, with APPS shown only while the app
 * center feature is enabled. A cached flag, read once at construction, drives the adapter's page
 * count and the tab strip's visibility. The flag is re-read on each resume and whenever the
 * "app-center" toggle broadcast arrives. That receiver is registered in onResume and removed in
 * onPause, so it acts only while the fragment is resumed. On a change, the adapter is notified,
 * the tabs are shown or hidden, and the pager falls back to MY when APPS goes away.
 */
package com.solvidor.timetocall.navigation.fragments.tablayout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.apps_center.BaseValnoRiaFragment;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;
import com.solvidor.timetocall.tour.TourAppCenterActivity;

import java.util.List;

import app.analytics2.AnalyticsTracker;
import apps.center.tab.AppsTabFragment;
import app.actions2.ToggleFeatureManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.valnoria.myapps.MyAppsFragment;

public class AppCenterFragment extends BaseTabFragment {

    /**
     * Cached copy of the feature state that getCount reads. It is compared against a fresh read in
     * refreshAppCenterFeatureToggled, so a real change is what triggers a pager refresh.
     */
    private boolean appCenterFeatureToggled = AppCenterManager.getInstance().isAppCenterEnabled();
    /**
     * Any broadcast delivered for the registered "app-center" key only triggers a re-read; the
     * intent contents are ignored.
     */
    private BroadcastReceiver toggleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAppCenterFeatureToggled();
        }
    };

    @Override
    protected PagerAdapter createPagerAdapter() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the selected page's fragment reaches
        // RESUMED, and the other pages stay at most STARTED.
        return new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            AppCenterTab[] tabs = AppCenterTab.values();
            // Starts at MY, so the first page shown at position 0 logs no analytics event.
            AppCenterTab currentTab = AppCenterTab.MY;

            @Override
            public int getCount() {
                // Tabs are ordered MY, APPS, so dropping the last one hides APPS. Enabled gives 2
                // pages and disabled gives 1, leaving only MY at position 0.
                return appCenterFeatureToggled ? tabs.length : tabs.length - 1;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AppCenterFragment:getItem() position = " + position);
                // Position maps to an enum ordinal because pages are never reordered, only
                // truncated from the end.
                switch (tabs[position]) {
                    case APPS:
                        return new AppsTabFragment();
                    case MY:
                    default:
                        return new MyAppsFragment();
                }

            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (tabs[position]) {
                    case APPS:
                        return getString(R.string.app_center_fragment_apps);
                    case MY:
                    default:
                        return getString(R.string.app_center_fragment_my_apps);
                }
            }

            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                super.setPrimaryItem(container, position, object);

                // ViewPager calls setPrimaryItem repeatedly for the same page, so comparing with
                // the previous tab limits logging to real switches.
                AppCenterTab prevTab = currentTab;
                AppCenterTab newTab = AppCenterTab.values()[position];

                if (prevTab != newTab) {
                    currentTab = newTab;

                    if (newTab.equals(AppCenterTab.APPS)) {
                        AnalyticsTracker.getInstance().logEvent("App Center Tab Viewed", null);
                    }
                }
            }
        };
    }

    @Override
    protected void configureTabLayout() {
        // setupWithViewPager also observes the adapter, so notifyDataSetChanged rebuilds the tab
        // labels from getCount and getPageTitle.
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

    public void onSearchTermChanged(String searchTerm) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AppCenterFragment:onSearchTermChanged() invoked. searchTerm: " + searchTerm);
        // Only fragments the child manager currently holds receive the term; pages not yet created
        // miss this update.
        List<Fragment> availableFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : availableFragments) {
            if (fragment instanceof BaseValnoRiaFragment) {
                BaseValnoRiaFragment activeFragment = (BaseValnoRiaFragment) fragment;
                activeFragment.onSearchTermChanged(searchTerm);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ToggleFeatureManager.INSTANCE.unregisterReceiver(toggleReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab strip visibility is updated before the refresh because the refresh only touches
        // the UI when the cached flag differs.
        updateTabLayoutVisibility();
        refreshAppCenterFeatureToggled();
        ToggleFeatureManager.INSTANCE.registerReceiver(toggleReceiver, "app-center");
        if (TourAppCenterActivity.shouldShowTour(requireContext())) {
            TourAppCenterActivity.startTour(requireActivity(), -1);
        }
    }

    private void refreshAppCenterFeatureToggled() {
        boolean isAppCenterFeatureToggled = AppCenterManager.getInstance().isAppCenterEnabled();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "AppCenterFragment:refreshAppCenterFeatureToggled() isAppCenterFeatureToggled = " + appCenterFeatureToggled +
                        " AppCenterManager.get().isAppCenterFeatureToggled() " + isAppCenterFeatureToggled);
        if (appCenterFeatureToggled != isAppCenterFeatureToggled) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "AppCenterFragment:refreshAppCenterFeatureToggled() refreshing isAppCenterFeatureToggled to: " +
                    isAppCenterFeatureToggled);
            appCenterFeatureToggled = isAppCenterFeatureToggled;
            // Tells the pager that getCount changed, for example from 2 to 1 when the feature
            // turns off.
            pagerAdapter.notifyDataSetChanged();
            updateTabLayoutVisibility();
            if (!appCenterFeatureToggled) {
                // After disabling, only position 0 exists, so the pager is moved to MY explicitly.
                binding.viewPager.setCurrentItem(AppCenterTab.MY.ordinal());
            }
        }
    }

    private void updateTabLayoutVisibility() {
        binding.tabLayout.setVisibility(appCenterFeatureToggled ? View.VISIBLE : View.GONE);
    }

    public enum AppCenterTab {
        MY, APPS
    }
}
