/*
 * Binds one apps-center list entry to a data-binding layout and forwards taps to a listener held
 * through a WeakReference. The constructor wires both click handlers once, and bind, called for
 * each position, records the current item and the app's operation status, which the handlers read
 * when a tap arrives. Taps before the first bind do nothing. The status also decides whether the
 * action button is enabled and what label it shows.
 */
package com.solvidor.timetocall.apps_center;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterActionHandler;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;

import java.lang.ref.WeakReference;

import apps.center.tab.AppCardListener;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

/**
 * View holder for binding apps on the apps tab.
 */
public class AppViewHolder extends RecyclerView.ViewHolder
{
    /**
     * The item from the last bind call; while it is null, both click handlers ignore taps.
     */
    private AppListItem item;

    private final ViewDataBinding binding;

    public AppViewHolder(ViewDataBinding binding, final WeakReference<AppCardListener> selectionListener)
    {
        super(binding.getRoot());

        this.binding = binding;

        // A tap on the card goes to onItemClick, but the action button inside it has its own
        // listener, so its taps go to onInstallClick instead.
        binding.getRoot().setOnClickListener((v) -> {
            onItemClick(selectionListener, v);
        });

        binding.getRoot().findViewById(R.id.apps_tab_app_item_button_card).setOnClickListener((v) -> {
            onInstallClick(selectionListener, v);
        });
    }

    /**
     * Operation for the bound app, looked up again on every bind and passed as the last argument
     * of onAppDialThrough.
     */
    private AppCenterActionHandler.AppOperation status;

    private void onItemClick(WeakReference<AppCardListener> selectionListener, View v)
    {
        // The listener is read through a WeakReference, so once it has been collected, taps are
        // dropped without any callback.
        if(selectionListener.get() != null && this.item != null)
        {
            selectionListener.get().onAppCardClicked(this.item.getApp(), this.item.getStatus());
        }
    }


    private void onInstallClick(WeakReference<AppCardListener> selectionListener, View v)
    {
        if(selectionListener.get() != null && this.item != null)
        {
            selectionListener.get().onAppDialThrough(this.item.getApp(), this.item.getStatus(), status);
        }
    }

    public void bind(AppListItem appListItem)
    {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "AppsTabAdapter:AppViewHolder:bind invoked.");
        // Data binding variable holding the app
        binding.setVariable(3, appListItem.getApp());
        binding.executePendingBindings();
        this.item = appListItem;

        this.status = AppCenterActionHandler.getInstance().getOperation(appListItem.getApp());
        // Enabled unless the app is INSTALLED: an installed app gets a disabled button and card
        // button, and any other operation leaves both clickable. The label comes from the same
        // status.
        final boolean isToggleEnabled = status != AppCenterActionHandler.AppOperation.INSTALLED;
        binding.getRoot().findViewById(R.id.apps_tab_app_item_button_card).setEnabled(isToggleEnabled);
        binding.getRoot().findViewById(R.id.apps_tab_app_item_button).setEnabled(isToggleEnabled);
        ((TextView)binding.getRoot().findViewById(R.id.apps_tab_app_item_button)).setText(status.getName(binding.getRoot().getContext()));
    }

    /**
     * Pairs an app with the category it was listed under; getStatus returns that category, not the
     * operation held in AppViewHolder.status.
     */
    public static class AppListItem
    {
        AppCenterApplicationData.AppCenterCategory status;
        AppCenterApplicationData app;

        public AppListItem(AppCenterApplicationData.AppCenterCategory status, AppCenterApplicationData app) {
            this.status = status;
            this.app = app;
        }

        public AppCenterApplicationData getApp()
        {
            return app;
        }

        public AppCenterApplicationData.AppCenterCategory getStatus()
        {
            return status;
        }
    }
}
