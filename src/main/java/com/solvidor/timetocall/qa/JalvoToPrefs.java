/*
 * Stores two settings, a bucket name and a directory number, in the private call_quality_utils
 * shared preferences, and reads them back with defaults. A lazily created singleton exposes get,
 * set and reset. Each of these goes straight to storage and keeps no cached copy.
 */
package com.solvidor.timetocall.qa;

import android.content.Context;
import android.content.SharedPreferences;

import app.account.InfrastructureManager;

public class JalvoToPrefs
{
    private final String BUCKET_KEY = "BUCKET";
    private final String DIR_KEY = "DIR";
    private final String DEFAULT_BUCKET = "dev-ml-sound-quality-dirs";// add your bucket name here
    /**
     * getDir returns -1 until a directory is saved, and again after resetDir.
     */
    private final int DEFAULT_DIR = -1;
    private static JalvoToPrefs instance;

    public static JalvoToPrefs getInstance()
    {
        if (instance == null)
        {
            instance = new JalvoToPrefs();
        }
        return instance;
    }


    private String loadBucket()
    {
        SharedPreferences prefs = getPrefs();
        return prefs.getString(BUCKET_KEY, DEFAULT_BUCKET);
    }
    private int loadDir()
    {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt(DIR_KEY, DEFAULT_DIR);
    }

    private SharedPreferences getPrefs()
    {
        // The preferences are fetched from the infrastructure context on every access, so that
        // context must be set before any getter or setter runs.
        return InfrastructureManager.getInstance().getContext().getSharedPreferences("call_quality_utils", Context.MODE_PRIVATE);
    }
    private void saveBucket(String bucket)
    {
        // apply writes to disk asynchronously, but a read made right after it already sees the new
        // value.
        getPrefs().edit().putString(BUCKET_KEY, bucket).apply();
    }

    private void saveDir(int dir)
    {
        getPrefs().edit().putInt(DIR_KEY, dir).apply();
    }

    public void resetBucket()
    {
        saveBucket(DEFAULT_BUCKET);
    }

    public void resetDir()
    {
        saveDir(DEFAULT_DIR);
    }

    public String getBucket()
    {
        return loadBucket();
    }

    public int getDir()
    {
        return loadDir();
    }

    public void setBucket(String bucket)
    {
        saveBucket(bucket);
    }

    public void setDir(int dir)
    {
        saveDir(dir);
    }
}
