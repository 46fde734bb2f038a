/*
 * OverridableReader whose readFor builds an UploadContactsSyncAdapter. The adapter constructor
 * takes the device id first and the context second, the reverse of readFor.
 */
package app.factory;

import android.content.Context;

import app.chat.OverridableReader;

import com.solvidor.contacts.syncContacts.UploadContactsSyncAdapter;

public class SyncContactsAdapterFactory extends OverridableReader<UploadContactsSyncAdapter> {
    @Override
    public UploadContactsSyncAdapter readFor(Context context, String uniqueDeviceId) {
        return new UploadContactsSyncAdapter(uniqueDeviceId, context);
    }
}
