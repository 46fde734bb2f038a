/*
 * Shows a date header on a row only when the relative date of its timestamp differs from the
 * previous row's. Every holder must be a HeaderViewHolder, or the cast fails. The header is also
 * hidden on rows that need none, so recycled holders keep no stale text.
 */
package app.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.format.RelativeDateFormatter;
import app.util.StringUtils;

public abstract class SectionHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position 0 has no previous row, so -1 is passed as the previous timestamp.
        long prevLogItemTimeStamp = -1;
        if (position > 0) {
            prevLogItemTimeStamp = getItemTimestamp(position - 1);
        }

        long currentLogItemTimeStamp = getItemTimestamp(position);
        String date = RelativeDateFormatter.INSTANCE.getRelativeDate(prevLogItemTimeStamp, currentLogItemTimeStamp);
        // An empty date from the formatter means the row needs no header.
        if (StringUtils.isEmpty(date)) {
            ((HeaderViewHolder) (holder)).headerView.setVisibility(View.GONE);
        } else {
            HeaderViewHolder holder1 = (HeaderViewHolder) holder;
            holder1.headerView.setText(date);
            holder1.headerView.setVisibility(View.VISIBLE);
        }
    }

    public abstract long getItemTimestamp(int position);
}
