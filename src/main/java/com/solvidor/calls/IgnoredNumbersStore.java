/*
 * Singleton store of ignored phone numbers and number prefixes. They are loaded from
 * SharedPreferences once, when the instance is first created, and kept in memory; isIgnored
 * matches a number exactly or by prefix. Building the instance reads preferences, so CallsSdk must
 * be initialized before getInstance.
 */
package com.solvidor.calls;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class IgnoredNumbersStore {

    /**
     * volatile makes a fully built instance visible to threads that read it outside the lock.
     */
    private static volatile IgnoredNumbersStore instance;
    private final static Object instanceLock = new Object();
    private Set<String> ignoredNumbers;
    private Set<String> ignoredPrefixes;

    private IgnoredNumbersStore() {
        loadIgnoredNumbers();
    }

    public static IgnoredNumbersStore getInstance() {

        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new IgnoredNumbersStore();
                }
            }
        }

        return instance;
    }

    private SharedPreferences getPrefs() {
        return CallsSdk.getContext().getSharedPreferences("ignored_numbers_preference_name",
            MODE_PRIVATE);
    }

    /**
     * Linear scan over the prefixes. For example, a stored prefix 555 matches 5551234. It returns
     * false when no prefixes are stored.
     */
    private boolean startsWithIgnoredPrefix(String number) {
        for (String prefix : ignoredPrefixes) {
            if (number.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    private void loadIgnoredNumbers() {
        // copies, since sets returned by SharedPreferences must not be modified
        ignoredNumbers = new HashSet<>(getPrefs().getStringSet("ignored_numbers_set", new HashSet<>()));
        ignoredPrefixes = new HashSet<>(getPrefs().getStringSet("ignored_prefixes_set", new HashSet<>()));
    }

    /**
     * Adds the number to memory, then writes the whole set back in the background. This class has
     * no method that adds prefixes, so only prefixes already on disk are used.
     */
    public void addIgnoredNumber(String number) {
        ignoredNumbers.add(number);
        getPrefs().edit().putStringSet("ignored_numbers_set", ignoredNumbers).apply();
    }

    public boolean clearIgnoredNumbers() {
        // This clears both keys on disk and the in-memory sets, so isIgnored no longer matches them.
        ignoredNumbers.clear();
        ignoredPrefixes.clear();
        // commit blocks until the file is written, and its success flag is returned. clear removes
        // every key in this preferences file.
        return getPrefs().edit().clear().commit();
    }

    /**
     * A null number returns false when no prefixes are stored, and throws NullPointerException in
     * the prefix scan otherwise.
     */
    public boolean isIgnored(String number) {
        return ignoredNumbers.contains(number) || startsWithIgnoredPrefix(number);
    }

}
