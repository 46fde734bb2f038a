package app.contacts.actions;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

import contacts2.Contact;

/** The entries the forward and group pickers keep in hash sets and maps (selected items, known conversations). */
public class ContactEntryTest
{
    /** An entry built from the contacts list finds the equal one a conversation built with its own copy of the contact. */
    @Test
    public void anEqualEntryWithAnotherContactIsFoundInAHashSet()
    {
        HashSet<ContactEntry> known = new HashSet<>();
        known.add(new ContactEntry(" ", "Avery Stone", 0, "102", new Contact("1", "Avery Stone", null, null)));
        assertTrue(known.contains(new ContactEntry(" ", "Avery Stone", 0, "102", new Contact("1", "Avery Stone", "Acme", null))));
    }
}
