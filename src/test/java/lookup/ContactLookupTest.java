/*
 * Seeds the contacts store through Writer with two directory contacts converted to the client
 * model. It then checks that ContactLookup finds them by phone number in several written forms, by
 * extension, by user key and by cuid. It also checks that the company-directory and local-contacts
 * scopes return different subsets.
 */
package lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solvidor.contacts.ContactsConverter;
import com.solvidor.contacts.Writer;
import com.solvidor.contacts.network.directory.DirectoryResponse;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.InfrastructureManager;
import com.solvidor.api.account.IAccountData;

/** The lookup the calls, messages and voicemail screens name people with, over the contacts store. */
@RunWith(RobolectricTestRunner.class)
public class ContactLookupTest {

    /**
     * Builds one directory contact with a single address whose user key is "uk-" plus the cuid,
     * the key userKeyAndContactHashFindThePerson looks up; labels may be empty.
     */
    private static DirectoryResponse.Contact server(String cuid, String name, String type, String value, String... labels) {
        DirectoryResponse.Contact c = new DirectoryResponse.Contact();
        c.setCuid(cuid);
        c.setDisplayName(name);
        DirectoryResponse.Address a = new DirectoryResponse.Address();
        a.setType(type);
        a.setValue(value);
        a.setUserKey("uk-" + cuid);
        c.setAddresses(new DirectoryResponse.Address[]{a});
        c.setLabels(labels);
        return c;
    }

    @Before
    public void setUp() {
        // The proxy account data returns "US" from getLocaleString, false from boolean methods and
        // null from the rest. Boolean.FALSE is needed because a proxy handler returning null for a
        // primitive return type throws NullPointerException.
        InfrastructureManager.getInstance().setAccountData((IAccountData) Proxy.newProxyInstance(
                IAccountData.class.getClassLoader(), new Class<?>[]{IAccountData.class},
                (proxy, method, args) -> method.getName().equals("getLocaleString") ? "US"
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        Context context = RuntimeEnvironment.getApplication();
        Writer writer = new Writer(context);
        // Deleting first means each test starts from exactly these two contacts and nothing left
        // by an earlier test.
        writer.deleteDB();
        writer.insert(ContactsConverter.convertToClientModel(new DirectoryResponse.Contact[]{
                server("c1", "John Smith", "EXT", "101", "cab"),
                server("c2", "Mary Jones", "TEL", "(617) 555-0199"),
        }));
    }

    @Test
    public void numbersAreMatchedInAnyWrittenForm() {
        // Mary was stored as (617) 555-0199, so these lookups pass only if punctuation, spaces and
        // the +1 prefix are ignored. 6175550100 differs in the last digits and finds nobody.
        assertEquals("Mary Jones", ContactLookup.getInstance().findByNumber("617-555-0199").getDisplayName());
        assertEquals("Mary Jones", ContactLookup.getInstance().findContact("+1 (617) 555 0199").getDisplayName());
        assertEquals("John Smith", ContactLookup.getInstance().findByExtension("101").getDisplayName());
        assertNull(ContactLookup.getInstance().findByNumber("6175550100"));
    }

    @Test
    public void companyDirectoryScopeLeavesPersonalContactsOut() {
        // John has an EXT address and Mary a TEL address. The company scope finds the extension
        // but not Mary's number, while the local scope finds her.
        assertNull(ContactLookup.getCompanyDirectory().findByNumber("6175550199"));
        assertEquals("John Smith", ContactLookup.getCompanyDirectory().findByNumber("101").getDisplayName());
        assertEquals("Mary Jones", ContactLookup.getLocalContacts().findByNumber("6175550199").getDisplayName());
    }

    @Test
    public void userKeyAndContactHashFindThePerson() {
        // findContact takes the user key and getContact the cuid. Through the company scope,
        // findContact does not find c2.
        assertEquals("John Smith", ContactLookup.getInstance().findContact("uk-c1").getDisplayName());
        assertEquals("Mary Jones", ContactLookup.getInstance().getContact("c2").getDisplayName());
        assertNull(ContactLookup.getCompanyDirectory().findContact("c2"));
    }
}
