/*
 * Template for a tabbed fragment. onCreateView inflates the tab layout, asks the subclass for a
 * pager adapter and puts it on the view pager, then lets the subclass wire the tabs, and returns
 * the root view. Subclasses read binding and pagerAdapter as protected fields, which are set only
 * inside onCreateView. The dialog-button callbacks only log the dialog tag.
 */
package com.solvidor.timetocall.navigation.fragments.tablayout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.vocalocity.Administration.R;

import app.databinding2.MainTabsBinding;
import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * A main-screen page made of tabs over a pager: the subclass gives the pager's adapter and ties
 * the tabs to the pager.
 */
public abstract class BaseTabFragment extends Fragment implements GeneralDialogFragment.DialogClickListener {

    protected MainTabsBinding binding;
    protected PagerAdapter pagerAdapter;

    protected abstract PagerAdapter createPagerAdapter();

    protected abstract void configureTabLayout();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, getClass().getSimpleName() + ":onCreateView() invoked.");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.tab_layout_fragment, container, false);
        pagerAdapter = createPagerAdapter();
        binding.viewPager.setAdapter(pagerAdapter);
        // This runs last, once both binding and the adapter exist. A subclass that calls
        // setupWithViewPager builds its tabs from the adapter's page count and titles.
        configureTabLayout();
        return binding.getRoot();
    }

    @Override
    public void onPositiveClicked(String tag, String inputText, Bundle reqInfo) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, getClass().getSimpleName() + ":onPositiveClicked() tag: " + tag);
    }

    @Override
    public void onNegativeClicked(String tag, String inputText, Bundle reqInfo) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, getClass().getSimpleName() + ":onNegativeClicked() tag: " + tag);
    }
}
