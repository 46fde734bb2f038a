/*
 * OverridableReader whose readWithReader builds a CompanyDirectorySyncAdapter from the context,
 * the contacts Reader and the main account id, passed in the same order.
 */
package app.factory;

import android.content.Context;

import app.chat.OverridableReader;

import com.solvidor.contacts.Reader;
import com.solvidor.contacts.syncContacts.CompanyDirectorySyncAdapter;

public class CompanyDirectorySyncAdapterFactory extends OverridableReader<CompanyDirectorySyncAdapter> {
    @Override
    public CompanyDirectorySyncAdapter readWithReader(Context context, Reader contentProviderContactsReader, String mainAccountId) {
      return  new CompanyDirectorySyncAdapter(context, contentProviderContactsReader, mainAccountId);
    }
}
