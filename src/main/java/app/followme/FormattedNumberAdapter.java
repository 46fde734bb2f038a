package app.followme;

import android.content.res.Resources;

import app.chat.ContactsUtils;

/**
 * Adapter for the voicemail extension recycler view. Uses a ContactsUtils method to build
 * the text of each cell.
 *
 * @see ContactsUtils
 */

public class FormattedNumberAdapter extends BaseExtensionAdapter {

    public FormattedNumberAdapter(String[] extensions, int selectedIndex, Resources resources) {
        super(extensions, selectedIndex, resources);
    }

    @Override
    protected String getCellText(ExtensionViewHolder holder, int position) {
        // The lookup uses the cell view's context, and the cell shows whatever
        // getDisplayNameOrNumber returns for the raw extension.
        return ContactsUtils.getDisplayNameOrNumber(extensions[position],
                holder.extensionText.getContext());
    }
}
