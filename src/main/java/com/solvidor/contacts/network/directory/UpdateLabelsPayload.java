/*
 * Collects contact hashes to add to or remove from the favorites label, as the body for
 * updateLabels. Two maps, adds and deletes, are keyed by label and hold sets of hashes. The
 * constructor seeds both maps with the favorites key, so every later add and get finds a set.
 * Callers fill the sets through the add methods and read them back through getToFavorites and
 * getToUnfavorites.
 */
package com.solvidor.contacts.network.directory;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

/**
 *
 * This class will encapsulate all the operations to add or delete the hashes from contacts in their respective label
 */
public class UpdateLabelsPayload {

    // Instance variables
    private final static String FAVORITES_KEY = "favorites";
    private final Map<String, Set<String>> adds = new HashMap<>();
    private final Map<String, Set<String>> deletes = new HashMap<>();

    /**
     * Without these entries, adds.get and deletes.get would return null, and every add method
     * would throw NullPointerException.
     */
    public UpdateLabelsPayload(){
        // We must initialize the hash maps with their respective keys
        this.adds.put(FAVORITES_KEY, new HashSet<>());
        this.deletes.put(FAVORITES_KEY, new HashSet<>());
    }

    /**
     * The set drops duplicates, so adding one hash twice keeps one copy. Nothing removes the hash
     * from the deletes set, so the same hash can sit in both.
     */
    public void addHashToFavorite(String contactHash){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UpdateLabelsPayload:addContactToAdd() invoked. Hash: " + contactHash);
        this.adds.get(FAVORITES_KEY).add(contactHash);
    }

    public void addHashToUnfavorite(String contactHash){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UpdateLabelsPayload:addContactToDelete() invoked. Hash: " + contactHash);
        this.deletes.get(FAVORITES_KEY).add(contactHash);
    }

    /**
     * A null collection makes addAll throw NullPointerException, after the debug message has
     * already been logged.
     */
    public void addHashesToFavorite(Collection<String> contactsHashes){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UpdateLabelsPayload:addContactsToAdd() invoked. contact hashes: " + contactsHashes);
        this.adds.get(FAVORITES_KEY).addAll(contactsHashes);
    }

    public void addHashesToUnfavorite(Collection<String> contactsHashes){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UpdateLabelsPayload:addContactsToDelete() contact hashes: " + contactsHashes);
        this.deletes.get(FAVORITES_KEY).addAll(contactsHashes);
    }

    /**
     * Returns the live set held in adds, so changes the caller makes to it change this payload
     * too.
     */
    public Set<String> getToFavorites(){
        return adds.get(FAVORITES_KEY);
    }

    public Set<String> getToUnfavorites(){
        return deletes.get(FAVORITES_KEY);
    }


}
