/*
 * RecyclerView adapter that shows InboxFilterCellData items in data-bound rows inflated from
 * drawer_cell_bix_one_line. Each bind passes the item, the shared CellListener and several flags
 * to the binding. Row 0 keeps the icon from its layout and is never muted. Every other row gets a
 * radio icon chosen from the item's state and a muted flag taken from checkable. checkable is read
 * only at bind time, so rows already shown reflect setCheckable only once they are rebound.
 */
package syrabex;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.navigation.drawer.InboxFilterCellData;

import java.util.ArrayList;

import app.databinding2.InboxFilterBinding;

import app.drawer.CellListener;

public class SyraBexAdapter extends RecyclerView.Adapter<SyraBexAdapter.CellViewHolder> {

    /**
     * Holds the caller's list by reference, so the owner's changes appear after the adapter is
     * notified.
     */
    private ArrayList<InboxFilterCellData> items;
    private boolean checkable;
    private CellListener listener;

    public SyraBexAdapter(@NonNull ArrayList<InboxFilterCellData> items, CellListener listener){
        this.items = items;
        this.checkable = false;
        this.listener = listener;
    }

    /* LIFE CYCLE DATA BINDING
    -------------------------------------------------------------------------------------------- */

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final CellViewHolder holder, int position) {
        InboxFilterCellData item = items.get(position);
        CellViewHolder.getBinding(holder).setFilterCell(item);
        CellViewHolder.getBinding(holder).setStarred(true);
        CellViewHolder.getBinding(holder).setFilterSection(this.listener);
        // The unread flag is driven by computeInitialChecked, not by any message count.
        CellViewHolder.getBinding(holder).setUnread(item.computeInitialChecked());
        ImageView icon = CellViewHolder.getBinding(holder).icon;
        if (position == 0) {
            CellViewHolder.getBinding(holder).setMuted(false);
        } else {
            // A personal inbox always shows the disabled icon whatever its checked state. Other
            // rows show pressed or not pressed according to isChecked.
            if (item.isPersonalInboxCell()) {
                icon.setImageResource(R.drawable.ic_radio_btn_disabled);
            } else {
                if (item.isChecked()) {
                    icon.setImageResource(R.drawable.ic_radio_btn_pressed);
                } else {
                    icon.setImageResource(R.drawable.ic_radio_btn_not_pressed);
                }
            }
            // Muted is set on every non-zero row, so a recycled holder never keeps a stale value.
            CellViewHolder.getBinding(holder).setMuted(this.checkable);
        }

    }


    @NonNull
    @Override
    public CellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view itself.
        InboxFilterBinding v = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.drawer_cell_bix_one_line, parent, false);
        return new CellViewHolder(v);
    }

    public void setCheckable(boolean checkable){
        this.checkable = checkable;
    }

    /**
     * Keeps the binding so that each bind reaches the views without looking them up again.
     */
    static class CellViewHolder extends RecyclerView.ViewHolder {

        private final InboxFilterBinding binding;

        public CellViewHolder(@NonNull InboxFilterBinding v) {
            super(v.getRoot());
            this.binding = v;
        }

        static InboxFilterBinding getBinding(CellViewHolder holder){
            return holder.binding;
        }

    }
}
