/*
 * Presents the call history as a tab pager with ALL and MISSED pages, plus a PARKED page added at
 * the end when parked calls are allowed. The mutable tabs array is the single source for page
 * count, page content and titles. Adding or removing PARKED edits that array and notifies the
 * adapter. PARKED is kept in step with a parked-feature LiveData observed from onAttach, and its
 * title shows the parked count reported by another LiveData. Visibility hints start and stop the
 * manager's polling for parked calls and forward visibility to child pages. onAttach requires the
 * host context to be Refreshable, which onTabInfoAvailable uses to refresh the host for the
 * selected tab.
 */
package com.solvidor.timetocall.navigation.fragments.tablayout;

import app.dorterio.DorteRioFragment;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.features.FeaturesManager;
import com.solvidor.timetocall.navigation.fragments.data.calls.BaseCallLogsFragment;

import java.util.List;

import arrays.ArrayHelper;
import app.messages.Refreshable;
import app.calllogs.AllCallLogsFragment;
import app.calllogs.MissedCallLogsFragment;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import analytics.MainNavigationReporter;
import pelveria.PelveRiaManager;

public class CallsFragment extends BaseTabFragment
        implements BaseCallLogsFragment.TabInfoListener {

    /**
     * Order matters: PARKED is only ever appended at index 2, matching its ordinal, which
     * updateParkedTabTitle and removeParkedTab both rely on.
     */
    private CallsTab tabs[] = {CallsTab.ALL, CallsTab.MISSED};
    private Refreshable callbacks;
    /**
     * Guards showParkedTab and removeParkedTab so repeated feature emissions do not add or remove
     * PARKED twice.
     */
    private boolean parkedTabShown = false;

    @Override
    protected void configureTabLayout() {
        // setupWithViewPager also observes the adapter, so adding or removing PARKED rebuilds the
        // tab strip.
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {
            CallsTab currentTab = CallsTab.ALL;

            @Override
            public int getCount() {
                // Reads the field on every call, so reassigning tabs plus notifyDataSetChanged
                // changes the page count between 2 and 3.
                return tabs.length;
            }

            @Override
            public Fragment getItem(int position) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FragmentStatePagerAdapter:getItem() position = " + position);
                switch (tabs[position]) {
                    case MISSED:
                        return MissedCallLogsFragment.newInstance();
                    case PARKED:
                        return DorteRioFragment.newInstance();
                    case ALL:
                    default:
                        return AllCallLogsFragment.newInstance();
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (tabs[position]) {
                    case PARKED:
                        return getString(R.string.calls_fragment_parked_calls);
                    case ALL:
                        return getString(R.string.calls_fragment_all_calls);
                    case MISSED:
                    default:
                        return getString(R.string.calls_fragment_missed_calls);
                }
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);

                CallsTab prevTab = currentTab;
                // The position indexes CallsTab.values(), which lines up with tabs because tabs
                // holds ALL, MISSED and then PARKED in ordinal order.
                CallsTab newTab = CallsTab.values()[position];

                if (prevTab != newTab) {
                    currentTab = newTab;
                    MainNavigationReporter.reportTabViewed(newTab == CallsTab.ALL ? "All Calls Tab" : "Missed Calls Tab");
                }
            }
        };
    }

    public void onSearchTermChanged(String searchTerm) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,
                "CallsFragment:onSearchTermChanged() invoked. searchTerm: " + searchTerm);
        updateFragmentsWithSearchTerm(searchTerm);
    }

    private void updateFragmentsWithSearchTerm(String name) {
        // Each held child that is a BaseCallLogsFragment gets the term; other child fragments are
        // skipped.
        List<Fragment> availableFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : availableFragments) {
            if (fragment instanceof BaseCallLogsFragment) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsFragment:updateFragmentsWithSearchTerm() found fragment: " + fragment.getClass());
                ((BaseCallLogsFragment) fragment).onSearchTermChanged(name);
            }
        }
    }

    public void updateParkedTabTitle(int callsParkedCount) {
        // getTabAt returns null when fewer than three tabs exist, so updates arriving while PARKED
        // is hidden are dropped.
        TabLayout.Tab parkedTab = binding.tabLayout.getTabAt(CallsTab.PARKED.ordinal());
        if (parkedTab == null) {
            return;
        }
        String title = getString(R.string.calls_fragment_parked_calls);
        // Zero or fewer parked calls shows the plain title. A count of 3 passes the plain title
        // and 3 to parked_calls_tab_title_format.
        if (callsParkedCount > 0) {
            title = String.format(getString(R.string.parked_calls_tab_title_format), getString(R.string.calls_fragment_parked_calls), callsParkedCount);
        }
        parkedTab.setText(title);
    }

    @Override
    public void onTabInfoAvailable(CallsTab tabType) {
        // Compares the reporting tab's ordinal with the selected position, so only the visible tab
        // triggers the host refresh.
        boolean isActive = tabType.ordinal() == binding.tabLayout.getSelectedTabPosition();
        if (isActive) {
            callbacks.refresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails fast with a ClassCastException when the host does not implement
            // Refreshable; the parked observer below is then never registered.
            callbacks = (Refreshable) context;
            //handle Parked Calls
            PelveRiaManager.getInstance()
                    .getParkedFlagLiveData()
                    .observe(this, this::onParkedFeatureChanged);
        } catch (ClassCastException ex) {
            throw new ClassCastException(context + " must implement IScrollBehaviorCallbacks");
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsFragment:setUserVisibleHint() invoked with isVisibleToUser=" + isVisibleToUser);

        // Child fragments only receive the hint when this fragment is attached, and only when it
        // becomes visible.
        if (isVisibleToUser && isAdded() && !isDetached()) {
            List<Fragment> availableFragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : availableFragments) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }

        // Polling runs only while this screen is visible and parked calls are allowed. The count
        // observer is attached again so the title follows the polled value.
        if (isParkedTabEnabled()) {
            if (isVisibleToUser) {
                PelveRiaManager.getInstance().startPolling();
                PelveRiaManager.getInstance()
                        .getParkedCountLiveData()
                        .observe(this, this::onParkedCountChanged);
            } else {
                PelveRiaManager.getInstance().stopPolling();
            }
        }
    }

    private void onParkedFeatureChanged(Boolean enableParked) {
        // The emitted value is ignored; the tab is driven by the combined check of the user
        // preference and the feature flag.
        initParkedTab(isParkedTabEnabled());
    }

    private void initParkedTab(Boolean enable) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsFragment:initParkedTab() invoked with toShow=" + enable);
        if (!enable) {
            removeParkedTab();
            return;
        }
        // The tab must exist before the sync and count observation, otherwise updateParkedTabTitle
        // finds no tab at index 2.
        showParkedTab();
        PelveRiaManager.getInstance().syncDorteRio();

        PelveRiaManager.getInstance()
                .getParkedCountLiveData()
                .observe(this, this::onParkedCountChanged);
    }

    private void onParkedCountChanged(Number parkedCount) {
        updateParkedTabTitle(parkedCount.intValue());
    }

    private boolean isParkedTabEnabled() {
        boolean allowPelveRia = Pref.getInstance().isAllowPelveRia();
        boolean parkedFlag = FeaturesManager.INSTANCE.checkCallParkEnabled();
        // Both the stored preference and the call park feature flag must be true.
        return (allowPelveRia && parkedFlag);
    }

    private void showParkedTab() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsFragment:showParkedTab() invoked.");
        if (parkedTabShown) {
            return;
        }
        // Appending gives ALL, MISSED, PARKED, so the new page sits at position 2.
        tabs = ArrayHelper.append(tabs, CallsTab.PARKED);
        parkedTabShown = true;
        pagerAdapter.notifyDataSetChanged();
    }

    private void removeParkedTab() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsFragment:removeParkedTab() invoked.");
        if (!parkedTabShown) {
            return;
        }
        //remove the parked tab
        tabs = ArrayHelper.removeElements(tabs, new CallsTab[]{tabs[2]});
        parkedTabShown = false;
        pagerAdapter.notifyDataSetChanged();
    }

    public enum CallsTab {
        ALL, MISSED, PARKED
    }
}
