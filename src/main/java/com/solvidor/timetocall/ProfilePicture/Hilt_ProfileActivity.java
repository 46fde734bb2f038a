/*
 * Adds dependency injection to an AppCompat activity. Both constructors register a
 * context-available listener, and that listener calls inject(). inject() asks the lazily built
 * activity component manager for its component and hands this activity, cast to ProfileActivity,
 * to that component's injector. The default view-model factory is replaced by one from
 * DefaultViewModelFactories that wraps the superclass factory.
 */
package com.solvidor.timetocall.profilepicture;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ProfileActivity extends AppCompatActivity
        implements GeneratedComponentManager {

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

    Hilt_ProfileActivity() {
        super();
        registerContextListener();
    }

    /**
     * Passes the layout id to the superclass, then registers the same injection listener as the
     * no-argument constructor.
     */
    Hilt_ProfileActivity(int contentLayoutId) {
        super(contentLayoutId);
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        // Injection waits until the activity's context becomes available rather
                        // than running inside the constructor.
                        Hilt_ProfileActivity.this.inject();
                    }
                });
    }

    public final ActivityComponentManager getComponentManager() {
        // Double-checked locking. The unlocked read of the volatile field skips the lock once the
        // manager exists, and the second check inside the lock keeps two threads that both saw
        // null from creating two managers.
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
            // The flag is set before the injector runs, so a re-entrant call during injection
            // returns without injecting again.
            injected = true;
            // Hilt-generated method
            ((ProfileActivity_GeneratedInjector) generatedComponent())
                    .injectProfileActivity((ProfileActivity) UnsafeCasts.unsafeCast(this));
        }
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
