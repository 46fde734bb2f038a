package com.solvidor.timetocall;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Makes the test JVM name itself as Android's does ("Dalvik") before any test class loads, since the
 * JVM ignores -Djava.vm.name: Retrofit reads it once per Robolectric sandbox and, as on a device,
 * then answers calls on the main thread, which the app's callbacks expect.
 */
public class AndroidVmName extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        System.setProperty("java.vm.name", "Dalvik");
    }
}
