/*
 * Builds a bare AppCompatActivity host, inflates the main navigation toolbar layout into a
 * Toolbar, and lets a ContactsPage set that toolbar up. Firing the search menu item must then
 * report the action as handled and leave a started intent for ContactSearchActivity on the host.
 */
package com.solvidor.timetocall.navigation.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvidor.timetocall.ui.contacts.ContactSearchActivity;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contacts tab's toolbar: its search opens the contact search screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPageTest {

    @Test
    public void searchOpensTheContactSearchScreen() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Toolbar toolbar = new Toolbar(host);
        LayoutInflater.from(host).inflate(R.layout.main_navigation_toolbar, toolbar);
        // The page gets the contacts tab's position and null for its other two arguments; only
        // setupToolbar is called on it.
        new ContactsPage(MainPage.CONTACTS.getPosition(), null, null).setupToolbar(toolbar);

        // True means the item with this id was found and its action handled; the search screen is
        // then read back from the host's queue of started activities.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.main_page_search_button, 0));
        assertEquals(ContactSearchActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
