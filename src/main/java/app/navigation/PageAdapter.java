/*
 * Holds one Page per tab and serves their fragments to a ViewPager, tracking which page is shown.
 * Pages are created up front by PageFactory, each with any saved state for its position, and
 * instantiateItem hands the fragment actually in use back to its Page. selectPage hides the
 * previous page and shows the new one, and later calls such as forwardIntent act on that selected
 * page.
 */
package app.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.navigation.pages.Page;
import com.solvidor.timetocall.navigation.pages.PageFactory;

import java.util.ArrayList;

import app.logging.Logger2;
import app.logging.LoggerProvider;

class PageAdapter extends FragmentPagerAdapter {

    private ArrayList<Page> pages;
    private int selectedPosition;
    //Saved states of the pages, indexed by position
    private SparseArray<Bundle> savedStates;

    PageAdapter(FragmentManager fm, int numTabs, SparseArray<Bundle> savedStates, Page.UnreadBadgeListener unreadBadgeListener, Page.SearchListener searchListener) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the current fragment reach the resumed
        // state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = new ArrayList<>();
        // Saved states are looked up by position, and a position with no entry gives that page a
        // null state.
        this.savedStates = savedStates;

        createPages(numTabs, unreadBadgeListener, searchListener);
    }

    private void createPages(int numTabs, Page.UnreadBadgeListener unreadBadgeListener, Page.SearchListener searchListener) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MainNavigationActivity:initPages() invoked");

        for(int i = 0; i < numTabs; i++) {
            //The unreadBadgeListener is used to receive info about unread messages and passes
            //it to the user of the page.
            pages.add(PageFactory.createPage(i, unreadBadgeListener, savedStates.get(i), searchListener));
        }

        // -1 means no page has been shown yet, and selectPage relies on it to skip hiding and to
        // pass isReSelected as false.
        selectedPosition = -1;
    }

    public void pauseAll() {
        for(Page page: pages) {
            // Every page is released, not just the selected one.
            page.release();
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BottomNavigationPagerAdapter:getItem() invoked.");
        return pages.get(position).getFragment();
    }

    void selectPage(int position, ViewPager viewPager, FloatingActionButton fab, Toolbar toolbar) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BottomNavigationPagerAdapter:flipToPage() at position: " + position);

        // Selecting the position that is already selected does nothing, including no preference
        // write.
        if (selectedPosition != position) {
            if (selectedPosition != -1) {
                pages.get(selectedPosition).hide();
            }

            // This is false only for the first page ever shown; every later switch passes true.
            boolean isReSelected = selectedPosition != -1;

            pages.get(position).show(viewPager, fab, toolbar, isReSelected);
            selectedPosition = position;
            // The new position is persisted on each change.
            Pref.getInstance().setLastPagePosition(selectedPosition);
        }
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        pages.get(position).setFragment(createdFragment);
        return createdFragment;
    }

    public void forwardIntent(Intent intent) {
        // Acts on the selected page, so it relies on selectPage having run at least once.
        pages.get(selectedPosition).handleFabMenuItemClicked(intent);
    }

    void resetPage(int position) {
        pages.get(position).handleRepeatedClick();
    }

    public void attachToolbar(Toolbar toolbar, int position) {
        pages.get(position).setTitle(toolbar);
    }

    void restoreState(int position, @NonNull Bundle data) {
        pages.get(position).updateWithData(data);
    }
}
