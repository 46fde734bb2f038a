package com.solvidor.timetocall.messaging.inconversation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.vocalocity.Administration.R;

import unread.badges.VoicemailsUnreadCounter;
import syrabex.DefaultNumberStore;
import com.solvidor.timetocall.navigation.fragments.data.files.FilesFragment;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import messages.InConversationFragment;
import app.messaging.ConversationDestination;
import app.messaging3.ConversationVoicemailsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the conversation content: a single thread fragment when there are no extra tabs,
 * otherwise a ViewPager with tabs for files and voicemails.
 */
public class InConversationFragmentsManager {
    /**
     * Static and never changed here, so the thread fragment at index 0 is the one selected.
     */
    private static int selectedTabIndex = 0;

    private VoicemailsUnreadCounter voicemailCounter;

    private ArrayList<Fragment> fragments;

    private FragmentPagerAdapter pagerAdapter;

    private String[] searchTokens;

    private ConversationDestination destination;

    private long fromDate;
    /**
     * Static, so these indices are shared by all instances; addFragments resets both to -1 before
     * setting them.
     */
    private static int attachmentsTabIndex = -1;
    private static int voicemailTabIndex = -1;

    @NonNull
    private Bundle withThreadArguments(Bundle arguments) {
        arguments = arguments == null ? new Bundle() : arguments;
        arguments.putSerializable("EXTRA_CONVERSATION_DESTINATION", destination);
        arguments.putLong("EXTRA_FROM_DATE", fromDate);
        arguments.putStringArray("EXTRA_SEARCH_TERM", searchTokens);
        return arguments;
    }

    /**
     * Tab order is fixed: the thread first, then files, then voicemails. With both extra tabs,
     * files is 1 and voicemails 2. With voicemails only, voicemails is 1.
     */
    private void addFragments(AppCompatActivity activity, boolean includeFiles, boolean includeVoicemails){
        fragments = new ArrayList<>(1);
        fragments.add(new InConversationFragment());
        attachmentsTabIndex = voicemailTabIndex = -1;

        if (includeFiles) {
            attachmentsTabIndex = fragments.size();
            fragments.add(FilesFragment.newInstanceForConversation(destination.getDisplayName()));
        }

        if (includeVoicemails) {
            voicemailTabIndex = fragments.size();
            fragments.add(new ConversationVoicemailsFragment());
        }

        setupContent(activity);
    }

    private PagerAdapter createPagerAdapter(AppCompatActivity activity) {
        return new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Thread arguments are attached before the adapter hands the fragment to the
                // pager.
                Fragment fragment = fragments.get(position);
                Bundle arguments = fragment.getArguments();
                arguments = withThreadArguments(arguments);
                fragment.setArguments(arguments);
                return fragment;
            }
        };
    }

    private void showSingleFragment(AppCompatActivity activity) {
        Bundle arguments = fragments.get(selectedTabIndex).getArguments();
        arguments = withThreadArguments(arguments);
        fragments.get(selectedTabIndex).setArguments(arguments);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final String tag = "messages_thread_fragment_tag";
        // After the activity is recreated, the fragment saved under this tag is attached again
        // rather than adding a second one. In that case the badge is left as it is.
        Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (existingFragment != null) {
            transaction.attach(existingFragment).commit();
        } else {
            transaction
                    .add(R.id.messages_thread_activity_root, fragments.get(selectedTabIndex), tag)
                    .commit();

            View badge = activity.findViewById(R.id.messages_thread_business_inbox_badge);
            // Business threads show a badge with the auto-attendant name of the local number.
            if (destination.getDestinationType() == ConversationType.BUSINESS) {
                badge.setVisibility(View.VISIBLE);
                TextView badgeText = activity.findViewById(R.id.messages_thread_business_inbox_badge_text);
                badgeText.setText(DefaultNumberStore.findAutoAttendantName(destination.getLocalNumber()));
            } else {
                badge.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    private TabLayout setupTabs(final AppCompatActivity activity) {
        pagerAdapter = (FragmentPagerAdapter) createPagerAdapter(activity);

        final ViewPager viewPager = activity.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the keyboard whenever the user changes tabs.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final TabLayout tabLayout = activity.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // A count of 0 sets the icons with the badge hidden.
        setTabBadge(activity, tabLayout.getTabAt(selectedTabIndex), R.drawable.top_nav_all_messages, 0);
        if (attachmentsTabIndex != -1) {
            setTabBadge(activity, tabLayout.getTabAt(attachmentsTabIndex), R.drawable.top_nav_attachments, 0);
        }
        if (voicemailTabIndex != -1) {
            configureVoicemailTab(tabLayout, 0);

            // The counter exists only when there is a voicemail tab, so onStart and onStop check
            // it for null. The address it reports is not used.
            voicemailCounter = new VoicemailsUnreadCounter((count, address) -> refreshVoicemailTab(tabLayout, count, address));
        }
        return tabLayout;
    }

    private void configureVoicemailTab(TabLayout tabLayout, int unreadVoicemailsCount) {
        if (voicemailTabIndex != -1) {
            TabLayout.Tab tab = tabLayout.getTabAt(voicemailTabIndex);
            if (tab != null) {
                setTabBadge(tabLayout.getContext(), tab, R.drawable.top_nav_voicemail_without_badge, unreadVoicemailsCount);
            } else {
                LoggerProvider.getLogger()
                        .error("InConversationFragmentsManager:configureVoicemailTab couldn't set voicemail view for null tab");
            }
        }
    }

    private void setupContent(final AppCompatActivity activity) {
        if (fragments.size() == 1) {
            activity.findViewById(R.id.tab_layout_container).setVisibility(View.GONE);
            showSingleFragment(activity);
        } else {
            setupTabs(activity);
        }
    }

    private void refreshVoicemailTab(TabLayout tabLayout, int unreadVoicemailsCount, String address) {
        configureVoicemailTab(tabLayout, unreadVoicemailsCount);
    }

    /**
     * The custom view is inflated once per tab; later calls only update the badge. A count of 0
     * hides the badge, and counts are capped at 99, so 150 shows "99".
     */
    private void setTabBadge(Context viewContext, TabLayout.Tab tab, @DrawableRes int tabIconResource, int unreadItemsCount) {
        View view = tab.getCustomView();
        if (view == null) {
            view = LayoutInflater.from(viewContext).inflate(R.layout.tab_layout_icon_container, null);
            tab.setCustomView(view);
            AppCompatImageView imageView = view.findViewById(R.id.image);
            imageView.setImageResource(tabIconResource);
            AppCompatTextView textView = view.findViewById(R.id.unread_badge);
            textView.setTag(tabIconResource);
        }
        final AppCompatTextView unreadBadge = view.findViewById(R.id.unread_badge);
        if (unreadItemsCount == 0) {
            unreadBadge.setVisibility(View.GONE);
        } else {
            unreadBadge.setVisibility(View.VISIBLE);
            final String unreadText = String.valueOf(Math.min(99, unreadItemsCount));
            unreadBadge.setText(unreadText);
        }
    }

    /**
     * Returns the first InConversationFragment in the activity's fragment manager, or null if
     * there is none.
     */
    InConversationFragment findThreadFragment(AppCompatActivity activity) {
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();

        for (Fragment fragment : list) {
            if (fragment instanceof InConversationFragment) {
                return (InConversationFragment) fragment;
            }
        }

        return null;
    }

    void initialize(AppCompatActivity activity) {
        boolean addFilesTab = true;
        boolean addVoicemailsTab = true;
        // BUSINESS gets no extra tabs. GROUP gets files only. PRIVATE_ONNET gets both tabs unless
        // the destination is a company contact. PRIVATE_OFFNET social threads get files only, and
        // other off-net threads get voicemails only. Any other type keeps both tabs.
        switch (destination.getDestinationType()) {
            case BUSINESS:
                addVoicemailsTab = false;
                addFilesTab = false;
                break;
            case GROUP:
                addVoicemailsTab = false;
                break;
            case PRIVATE_ONNET:
                addFilesTab = !destination.isCompanyContact();
                addVoicemailsTab = !destination.isCompanyContact();
                break;
            case PRIVATE_OFFNET:
                addFilesTab = destination.isSocial();
                addVoicemailsTab = !destination.isSocial();
                break;
        } addFragments(activity, addFilesTab, addVoicemailsTab);
    }

    public InConversationFragmentsManager(ConversationDestination destination, long fromDate, String[] tokens) {
        this.destination = destination;
        this.fromDate = fromDate;
        this.searchTokens = tokens;
    }

    public void onStart() {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationFragmentsManager:onStart() invoked.");

        if (voicemailCounter != null) {
            // Counts unread voicemails for the destination's address while the activity is
            // started.
            voicemailCounter.start(destination.getAddress());
        }
    }

    public void onStop() {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InConversationFragmentsManager:onStop() invoked.");

        if (voicemailCounter != null) {
            voicemailCounter.stop();
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "InConversationFragmentsManager{" +
                "cdi=" + destination +
                ", fromDate=" + fromDate +
                ", searchTokens=" + Arrays.toString(searchTokens) +
                ", inConvTabFragments=" + fragments +
                ", pagerAdapter=" + pagerAdapter +
                ", voicemailsUnreadCounter=" + voicemailCounter +
                '}';
    }
}
