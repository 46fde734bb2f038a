/*
 * Exercises contacts from server directory records through ContactsConverter into the SQLite store
 * that Writer fills, and back out through Reader's queries. Before each test the account data
 * becomes a US proxy, the database is deleted and three contacts are inserted, so every test
 * starts from the same rows. The two name helpers turn a cursor into display names through one of
 * the converter's two cursor readers, then close the cursor.
 */
package com.solvidor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.solvidor.api.account.IAccountData;
import com.solvidor.contacts.network.directory.DirectoryResponse;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.InfrastructureManager;
import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;

/** Server contacts through the converter into the SQLite store, read back by the Reader's searches. */
@RunWith(RobolectricTestRunner.class)
public class ContactsStoreTest {

    private Reader reader;
    private Writer writer;

    /**
     * A dynamic proxy for IAccountData: getLocaleString returns US, any boolean method returns
     * false, and every other method returns null.
     */
    static IAccountData usAccount() {
        return (IAccountData) Proxy.newProxyInstance(IAccountData.class.getClassLoader(), new Class<?>[]{IAccountData.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getLocaleString")) return "US";
                    Class<?> r = method.getReturnType();
                    return r == boolean.class ? Boolean.FALSE : null;
                });
    }

    /**
     * Builds a directory contact with one address of the given type and value; the display name is
     * first and last joined by a space, and the address's user key is made from the cuid.
     */
    static DirectoryResponse.Contact server(String cuid, String first, String last, String type, String value, String... labels) {
        DirectoryResponse.Contact c = new DirectoryResponse.Contact();
        c.setCuid(cuid);
        c.setFirstName(first);
        c.setLastName(last);
        c.setDisplayName(first + " " + last);
        DirectoryResponse.Address a = new DirectoryResponse.Address();
        a.setType(type);
        a.setValue(value);
        a.setDesc("work");
        a.setUserKey("uk-" + cuid);
        c.setAddresses(new DirectoryResponse.Address[]{a});
        c.setLabels(labels);
        return c;
    }

    private static List<String> names(Cursor cursor) {
        List<String> out = new ArrayList<>();
        // Uses the converter's reader that includes phones, so contacts are built with their
        // number data.
        for (Contact c : ContactsConverter.createContactsListWithPhonesFromCursor(cursor)) {
            out.add(c.getDisplayName());
        }
        cursor.close();
        return out;
    }

    private static List<String> summaryNames(Cursor cursor) {
        List<String> out = new ArrayList<>();
        for (Contact c : ContactsConverter.createContactsArrayListFromCursor(cursor)) {
            out.add(c.getDisplayName());
        }
        cursor.close();
        return out;
    }

    @Before
    public void setUp() {
        // Set before converting, because the stored numbers are put in E.164 for the account's
        // country.
        InfrastructureManager.getInstance().setAccountData(usAccount());
        Context context = RuntimeEnvironment.getApplication();
        reader = new Reader(context);
        writer = new Writer(context);
        // Deleting the database first leaves each test with only the three rows inserted next.
        writer.deleteDB();
        // c1 carries cab and reads back as a company directory contact, c2 has no label and reads
        // back as a business contact, and c3's favorites label makes it a favorite.
        writer.insert(ContactsConverter.convertToClientModel(new DirectoryResponse.Contact[]{
                server("c1", "John", "Smith", "EXT", "101", "cab"),
                server("c2", "mary", "Jones", "TEL", "(617) 555-0199"),
                server("c3", "Alice", "Brown", "EXT", "102", "cab", "favorites"),
        }));
    }

    @Test
    public void serverLabelsAndNumbersAreConverted() {
        Contact john = reader.getContactByContactHash("c1");
        assertEquals(ContactType.COMPANY_DIRECTORY_CONTACT, john.getContactType());
        Contact mary = reader.getContactByContactHash("c2");
        assertEquals(ContactType.BUSINESS_CONTACT, mary.getContactType());
        // The number is stored sanitized and in E.164 for the account's country.
        ContactData number = mary.getDataOfType(ContactData.DataType.Number).get(0);
        // The number with parentheses, a space and a dash is stripped to digits and given the US
        // country code +1.
        assertEquals("+16175550199", number.getData());
        assertTrue(reader.getContactByContactHash("c3").isFavorite());
    }

    @Test
    public void searchMatchesNameStartsWordStartsAndNumbers() {
        // jo matches one contact by the start of the first name and one by the start of the last
        // name; 5550 matches a run of digits inside the stored number.
        assertEquals(Arrays.asList("John Smith", "mary Jones"),
                names(reader.getContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains("jo", false, true)));
        assertEquals(Arrays.asList("mary Jones"),
                names(reader.getContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains("5550", false, true)));
    }

    @Test
    public void listPutsFavoritesFirstThenNamesIgnoringCase() {
        // The only favorite, Alice Brown, comes first, then the other contacts by name.
        assertEquals(Arrays.asList("Alice Brown", "John Smith", "mary Jones"),
                names(reader.getAllContactsNumberBasedFavoritesFirst()));
    }

    @Test
    public void resentContactReplacesItsRowInsteadOfDuplicating() {
        List<Contact> again = ContactsConverter.convertToClientModel(new DirectoryResponse.Contact[]{
                server("c2", "Mary", "Jones-Lee", "TEL", "6175550199")});
        // The old c2 row is passed in for deletion and the resent contact is inserted in the same
        // call, so a search finds a single row with the new name.
        writer.deleteThenInsertSync(reader.getContactsByContactHashes(Arrays.asList("c2")), again);
        // The lowercase query also finds the capitalised new name, so this search ignores case.
        assertEquals(Arrays.asList("Mary Jones-Lee"), summaryNames(reader.getContactsByNameThatStartWith("mary")));
    }
}
