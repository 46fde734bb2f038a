/*
 * Backs a single-choice list: each row shows a radio button beside text that the subclass builds
 * in getCellText from the same extensions array. Clicking either the radio button or the text
 * makes that row's position the selection and rebinds every row, so only that row stays checked.
 * The extensions array and selectedIndex are shared by binding, the click listeners and
 * getSelectedExtension, which returns the string at the current selection.
 */
package app.followme;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;

/**
 * Adapter for the voicemail extension recycler view.
 *
 * <p>The extension-specific logic is implemented in the child classes.</p>
 */

public abstract class BaseExtensionAdapter extends
        RecyclerView.Adapter<BaseExtensionAdapter.ExtensionViewHolder> {

    protected String[] extensions;
    /**
     * Index into extensions of the checked row, changed only by CellClickListener; the constructor
     * does not range-check it, so callers must pass an index inside extensions or
     * getSelectedExtension throws.
     */
    protected int selectedIndex;
    protected Resources resources;

    public BaseExtensionAdapter(String[] extensions, int selectedIndex, Resources resources) {
        this.extensions = extensions;
        this.selectedIndex = selectedIndex;
        this.resources = resources;
    }


    @Override
    public int getItemCount() {
        return extensions.length;
    }

    public String getSelectedExtension() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BaseNmacAdapter:getExtensionSelected() indexSelected: "+selectedIndex);
        return extensions[selectedIndex];
    }

    @Override
    public void onBindViewHolder(ExtensionViewHolder holder, int position) {
        holder.extension = extensions[position];
        holder.extensionText.setText(getCellText(holder, position));
        // A new listener is made on every bind so it captures this row's position; a reused holder
        // then never reports the position of the row it showed before.
        CellClickListener cellClickListener = new CellClickListener(position);
        // Checked state is set on every bind because holders are reused; skipping it would let a
        // recycled row keep an old check mark.
        holder.radioButton.setChecked(position == selectedIndex);
        holder.radioButton.setOnClickListener(cellClickListener);
        holder.extensionText.setOnClickListener(cellClickListener);
    }

    @Override
    public ExtensionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.follow_me_extension_cell, parent, false);
        return new ExtensionViewHolder(view);
    }

    /**
     * Returns the text for the extension text view in each cell.
     */
    protected abstract String getCellText(ExtensionViewHolder holder, int position);

    /**
     * Recycler view row.
     */
    public class ExtensionViewHolder extends RecyclerView.ViewHolder {

        public RadioButton radioButton;
        public TextView extensionText;
        public String extension;

        public ExtensionViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(
                    R.id.follow_me_voicemail_recycler_radio_button);
            extensionText = (TextView)
                    itemView.findViewById(R.id.follow_me_voicemail_recycler_extension_tv);
        }
    }

    private class CellClickListener implements View.OnClickListener {

        private final int position;

        public CellClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "OnCellClickListener:onClick() recycler view cell clicked. Position: "+position);
            selectedIndex = position;
            // A full rebind is needed so the previously checked row is unchecked too; refreshing
            // only the clicked row would leave two rows checked.
            notifyDataSetChanged();
        }
    }
}
