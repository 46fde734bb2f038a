/*
 * Two-page tab host for chats and voicemails that applies an inbox filter and a starting tab given
 * in its arguments. Callers build those arguments with createVoicemailArguments or
 * createFilterArguments. onCreateView, and later onNewData, store a given inbox cell as the
 * selection in BIXDataManager. refreshFilter then reads that shared selection back and pushes the
 * cell's numbers and business flag to each ConversationFragment child that has a view. For that
 * reason setSelection must come before refreshFilter.
 */
package com.solvidor.timetocall.navigation.fragments.tablayout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.solvidor.timetocall.navigation.drawer.BIXDataManager;
import com.solvidor.timetocall.navigation.drawer.InboxFilterCellData;
import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messages.conversation.ConversationFragment;
import voicemail.VoicemailsFragment;

import java.util.ArrayList;

/**
 * The conversations tab: the chats and the voicemails. Arguments may select the voicemails tab or
 * carry an inbox cell chosen in the drawer. The chats tab is the inbox-filtered conversation list.
 */
public class ConversationsFragment extends BaseTabFragment {

    private static final String EXTRA_SELECTED_TAB = "EXTRA_SELECTED_TAB";
    private static final String FILTER_INBOX_CELL = "filter_inbox_cell";
    /**
     * These are page indices of the pager. getItem and getPageTitle treat any position other than
     * VOICEMAILS_TAB as chats.
     */
    private static final int CHATS_TAB = 0;
    private static final int VOICEMAILS_TAB = 1;

    /** Arguments that open the voicemails tab. */
    public static Bundle createVoicemailArguments() {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECTED_TAB, VOICEMAILS_TAB);
        return bundle;
    }

    /** Arguments that open the chats filtered by the given inbox cell. */
    public static Bundle createFilterArguments(InboxFilterCellData cellData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(FILTER_INBOX_CELL, cellData);
        bundle.putInt(EXTRA_SELECTED_TAB, CHATS_TAB);
        return bundle;
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        // The state pager adapter uses the child fragment manager, so the page fragments are
        // nested in this fragment and refreshFilter can find them through getChildFragmentManager.
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // The count is fixed at two, matching CHATS_TAB and VOICEMAILS_TAB.
                return 2;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == VOICEMAILS_TAB ? new VoicemailsFragment() : new ConversationFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == VOICEMAILS_TAB ? R.string.conversations_fragment_voicemails : R.string.conversations_fragment_chats);
            }
        };
    }

    @Override
    protected void configureTabLayout() {
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class sets up binding and the adapter here, so binding is non-null for the tab
        // switch below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            InboxFilterCellData cell = getArguments().getParcelable(FILTER_INBOX_CELL);
            if (cell != null) {
                // The selection is stored before refreshFilter because refreshFilter reads it back
                // from BIXDataManager rather than taking the cell as an argument.
                BIXDataManager.getInstance().setSelection(cell);
                refreshFilter();
            }
            // A missing tab key falls back to CHATS_TAB. Passing false switches without the scroll
            // animation, so the page opens directly on that tab.
            binding.viewPager.setCurrentItem(getArguments().getInt(EXTRA_SELECTED_TAB, CHATS_TAB), false);
        }
        return view;
    }

    /** Reloads the chats after the inbox cell selected in the drawer changed. */
    public void refreshFilter() {
        InboxFilterCellData cell = BIXDataManager.getInstance().getSelectedCell();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationsFragment:refreshFilter() " + cell);
        // Every child fragment is checked, and those without a view are skipped.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            // The numbers are copied into a new list before being handed over, so the receiver
            // works on its own list rather than the cell's.
            if (f instanceof ConversationFragment && f.getView() != null) {
                ((ConversationFragment) f).setFilter(new ArrayList<>(cell.getPhoneNumbers()), cell.isBix());
            }
        }
    }

    /** New arguments while shown: an inbox cell to filter by, and the tab to show. */
    public void onNewData(@NonNull Bundle data) {
        // This follows the same flow as onCreateView, but for a fragment that is already shown.
        InboxFilterCellData cell = data.getParcelable(FILTER_INBOX_CELL);
        if (cell != null) {
            BIXDataManager.getInstance().setSelection(cell);
            refreshFilter();
        }
        // binding is null until onCreateView has run, so the tab switch is skipped then. Unlike
        // onCreateView, nothing happens when the key is absent, and the switch here animates.
        if (data.containsKey(EXTRA_SELECTED_TAB) && binding != null) {
            binding.viewPager.setCurrentItem(data.getInt(EXTRA_SELECTED_TAB), true);
        }
    }
}
