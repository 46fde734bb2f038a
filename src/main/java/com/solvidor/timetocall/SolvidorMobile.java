package com.solvidor.timetocall;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up what the app expects ready at start, then tells its listeners (the
 * splash screen waits on it) that it is initialized.
 */
public class SolvidorMobile extends Application
{
    /**
     * Notified once the application finished its initialization.
     */
    public interface Listener
    {
        void onApplicationCreated(SolvidorMobile application);
    }

    private static SolvidorMobile instance;

    private final List<Listener> listeners = new ArrayList<>();

    private boolean initialized = false;

    public static SolvidorMobile getInstance()
    {
        return instance;
    }

    public static SolvidorMobile get()
    {
        return instance;
    }

    public static SolvidorMobile instance()
    {
        return instance;
    }

    public static Context getAppContext()
    {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        initialized = true;
        for (Listener listener : new ArrayList<>(listeners))
        {
            listener.onApplicationCreated(this);
        }
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void addListener(Listener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }
}
