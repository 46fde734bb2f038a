/*
 * Date separator row in the files grid; it formats the day timestamp that rebuildItems stored for
 * a header and puts it in the text view.
 */
package com.solvidor.timetocall.navigation.fragments.data.files;

import android.view.View;
import android.widget.TextView;

import app.format.TimeFormatUtils;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;

public class HeaderViewHolder extends FilesCellViewHolder {


    public HeaderViewHolder(View itemView) {
        // A null listener leaves the header without tap or long-press handling.
        super(itemView, null);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FilesCellHeaderViewHolder:FilesCellHeaderViewHolder() ");
    }

    public void bindCell(long timestamp) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FilesCellHeaderViewHolder:bindCell() ");
        String timestampReadable = TimeFormatUtils.formatTimestamp(timestamp);
        ((TextView) itemView.findViewById(R.id.media_tab_date_header)).setText(timestampReadable);
    }

    @Override
    public int getCellType() {
        // Returns 0, not the adapter's HEADER_TYPE of 999; onBindViewHolder matches on this 0 to
        // bind headers.
        return 0;
    }
}
