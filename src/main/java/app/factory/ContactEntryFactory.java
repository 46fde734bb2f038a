/*
 * OverridableReader that overrides readString to create an UploadFavoritesSyncAdapter for the
 * given device id.
 */
package app.factory;

import app.chat.OverridableReader;

import contacts.sync.UploadFavoritesSyncAdapter;

public class ContactEntryFactory extends OverridableReader<UploadFavoritesSyncAdapter> {
    @Override
    public UploadFavoritesSyncAdapter readString(String uniqueDeviceId) {
        return new UploadFavoritesSyncAdapter(uniqueDeviceId);
    }
}
