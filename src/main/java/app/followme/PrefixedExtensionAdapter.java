package app.followme;

import android.content.res.Resources;

import com.vocalocity.Administration.R;

/**
 * Adapter for the voicemail extension recycler view. Prefixes each cell with the extension
 * prefix string.
 */

public class PrefixedExtensionAdapter extends BaseExtensionAdapter {

    public PrefixedExtensionAdapter(String[] extensions, int selectedIndex, Resources resources) {
        super(extensions, selectedIndex,resources);
    }

    @Override
    protected String getCellText(ExtensionViewHolder holder, int position) {
        // Yields the prefix string, a space, then the extension, e.g. "<prefix> 101".
        return resources.getString(R.string.follow_me_voicemail_extension_prefix)+" "+
                extensions[position];
    }
}
