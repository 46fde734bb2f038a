package com.solvidor.timetocall;

/**
 * Which flavour of the app this build is. This build is the release one: no QA, alpha or
 * support-logs extras.
 */
public final class BuildVariant
{
    private BuildVariant()
    {
    }

    public static boolean isQa()
    {
        return false;
    }

    public static boolean isAlpha()
    {
        return false;
    }

    public static boolean isSupportLogs()
    {
        return false;
    }
}
