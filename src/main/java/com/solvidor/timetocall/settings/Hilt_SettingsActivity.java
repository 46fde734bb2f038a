/*
 * Adds dependency injection to an AppCompat activity. The constructor registers a
 * context-available listener that calls inject(), which passes this activity, cast to
 * SettingsActivity, to the injector of a lazily built component. The component manager is exposed
 * both through getComponentManager and the holder method componentManager(), and the default
 * view-model factory is wrapped by DefaultViewModelFactories.
 */
package com.solvidor.timetocall.settings;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SettingsActivity extends AppCompatActivity
        implements GeneratedComponentManagerHolder {

    // Generated Component.
    private volatile ActivityComponentManager componentManager;

    /**
     * Private monitor that guards the one-time creation of componentManager.
     */
    private final Object componentManagerLock = new Object();

    /**
     * Set on the first inject() call, so a later context-available callback does not inject a
     * second time.
     */
    private boolean injected = false;

    Hilt_SettingsActivity() {
        super();
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        // Injection waits until the activity's context becomes available rather
                        // than running inside the constructor.
                        Hilt_SettingsActivity.this.inject();
                    }
                });
    }

    public final ActivityComponentManager getComponentManager() {
        // Double-checked locking. The unlocked volatile read avoids the lock once the manager
        // exists, and the check inside the lock keeps two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void inject() {
        if (!injected) {
            // The flag is set before the injector runs, so a re-entrant call returns without
            // injecting again.
            injected = true;
            // Hilt-generated method
            ((SettingsActivity_GeneratedInjector) generatedComponent())
                    .injectSettingsActivity((SettingsActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Returns the same single manager instance that getComponentManager creates on first use.
        return getComponentManager();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
