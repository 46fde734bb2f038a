/*
 * Shows contacts as a two-tab pager filtering ALL and BUSINESS contacts, topped by a dismissible
 * invite banner whose visibility comes from InvitePreferences. When the screen becomes visible, it
 * offers contact sync once through a dialog if tooltips are enabled. Otherwise, it asks for
 * contact permissions once directly, with each step remembered in the activity's private
 * preferences. Accepting the dialog requests permissions with request code 1, and a result with
 * that code opens SyncContactsActivity if READ_CONTACTS is granted.
 */
package com.solvidor.timetocall.navigation.fragments.tablayout;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.invite.InviteTeamMemberActivity;
import com.solvidor.timetocall.permissions.PermissionManager;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.GeneralDialogFragment2;
import com.solvidor.timetocall.ui.contacts.SyncContactsActivity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import app.analytics2.AnalyticsTracker;
import contacts.fragments.ContactsListFragment;
import contacts.fragments.ContactsTabFragment;
import invite.InvitePreferences;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.tooltip.TooltipManager;

public class ContactsFragment extends BaseTabFragment implements GeneralDialogFragment.DialogClickListener {

    private void onInviteClicked(View view) {
        openInviteTeamMember();
    }

    private void onDismissInviteClicked(View view) {
        dismissInviteBanner();
    }

    private void dismissInviteBanner() {
        // The false value is persisted, so the banner stays hidden on every later visit, not just
        // this one.
        InvitePreferences.getInstance().setShowInviteBanner(false);
        updateInviteBannerVisibility();
    }

    private void openInviteTeamMember() {
        InviteTeamMemberActivity.start(getActivity(), "Contacts");
        Map<String, Object> params = new HashMap<>();
        params.put("Source", "Contacts");
        // The Source value "Contacts" matches the source passed to InviteTeamMemberActivity, so
        // analytics and the invite screen agree on the entry point.
        AnalyticsTracker.getInstance().logEventWithParams("Invite Banner clicked", params);
    }

    private void updateInviteBannerVisibility() {
        binding.inviteTeamMember.setVisibility(InvitePreferences.getInstance().isShowInviteBanner() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsFragment:getPagerAdapter() invoked.");
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {
            // Page order follows enum order, so position 0 is ALL and position 1 is BUSINESS.
            ContactsFilter[] filters = ContactsFilter.values();

            @Override
            public int getCount() {
                return filters.length;
            }

            @Override
            public Fragment getItem(int position) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsFragment:getItem() with position: " + position);
                switch (filters[position]) {
                    case ALL:
                        // ALL combines device, company and cloud contacts; BUSINESS drops the
                        // device source and keeps company and cloud.
                        return ContactsTabFragment.newInstance(EnumSet.of(
                                ContactsListFragment.DisplayedContacts.DEVICE, ContactsListFragment.DisplayedContacts.COMPANY, ContactsListFragment.DisplayedContacts.CLOUD
                        ));
                    case BUSINESS:
                        return ContactsTabFragment.newInstance(EnumSet.of(
                                ContactsListFragment.DisplayedContacts.COMPANY, ContactsListFragment.DisplayedContacts.CLOUD
                        ));
                    // Fails loudly if a ContactsFilter constant is added without a matching page
                    // here.
                    default:
                        LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES, "ContactsFragment:getItem() undefined fragment position");
                        throw new IllegalStateException("the fragment: " + filters[position].toString() + " isn't one of the supported contact's fragments");
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsFragment:getPageTitle() invoked with position: " + position);
                switch (filters[position]) {
                    case ALL:
                        return getString(R.string.contacts_filter_all_contacts);
                    case BUSINESS:
                    default:
                        return getString(R.string.contacts_filter_business_contacts);
                }
            }
        };
    }

    @Override
    public void onPositiveClicked(String tag, String positiveText, Bundle args) {
        super.onPositiveClicked(tag, positiveText, args);

        // Other dialog tags fall through to the base handling only.
        if ("TAG_SUGGEST_CONTACT_SYNC".equals(tag)) {
            requestContactsPermission(true);
        }
    }

    @Override
    public void onNegativeClicked(String tag, String negativeText, Bundle args) {
        super.onNegativeClicked(tag, negativeText, args);
    }

    // request code 1 marks a request made from the sync suggestion dialog
    private void requestContactsPermission(boolean fromDialogClick) {
        PermissionManager perms = PermissionManager.getInstance();
        // Any other caller passes -1, so onActivityResult ignores that result and does not open
        // the sync screen.
        perms.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, false, 0, fromDialogClick ? 1 : -1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with request code 1 open the sync screen, and only when READ_CONTACTS ended
        // up granted.
        if (requestCode == 1) {
            if (PermissionManager.getInstance().getPermissionStatus(Manifest.permission.READ_CONTACTS).isGranted()) {
                startActivity(new Intent(getContext(), SyncContactsActivity.class));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // binding is used right after super.onCreateView returns, so the base class must have set
        // it up by then.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        binding.inviteTeamMember.setOnClickListener(this::onInviteClicked);
        binding.inviteTeamMemberCloseButton.setOnClickListener(this::onDismissInviteClicked);
        updateInviteBannerVisibility();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible additionally requires the fragment to be added with a shown view, so hints
        // sent before the view exists are ignored.
        if (isVisibleToUser && isVisible()) {

            final Fragment contacts_sync_suggest_dialog = getFragmentManager().findFragmentByTag("TAG_SUGGEST_CONTACT_SYNC");
            // Prevents stacking a second suggestion dialog while one is already showing.
            if (contacts_sync_suggest_dialog != null) return;

            // First visit with tooltips on shows the dialog and sets its flag. A later visit then
            // skips to the branch below and asks for permissions once. With tooltips off, the
            // first visit goes straight to the permission request.
            if (getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("TabLayoutFragment_KEY_SYNC_CONTACTS_SUGGESTED", false) == false
                    && TooltipManager.isEnabled()) {
                GeneralDialogFragment2.getInstance(null, getString(R.string.dialog_suggest_contact_sync),
                        getString(R.string.dialog_suggest_contact_sync_btn_try_now),
                        getString(R.string.dialog_suggest_contact_sync_btn_close), null, this)
                        .show(getFragmentManager(), "TAG_SUGGEST_CONTACT_SYNC");
                // Written right after showing the dialog, so it is offered at most once whether
                // accepted or dismissed.
                getActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean("TabLayoutFragment_KEY_SYNC_CONTACTS_SUGGESTED", true).apply();
            } else if (getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("KEY_CONTACT_PERMISSION_SUGGESTED", false) == false) {
                requestContactsPermission(false);
                // Marked as done so the direct permission prompt is never repeated from this
                // screen.
                getActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean("KEY_CONTACT_PERMISSION_SUGGESTED", true).apply();
            }
        }
    }

    @Override
    protected void configureTabLayout() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsFragment:configTabLayout() invoked.");
        // setupWithViewPager fills the tabs from the adapter's page titles.
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

    private enum ContactsFilter {
        ALL(0), BUSINESS(1);
        int position;

        ContactsFilter(int position) {
            this.position = position;
        }
    }
}
