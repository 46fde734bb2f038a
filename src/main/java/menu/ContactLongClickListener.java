package menu;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.vocalocity.Administration.R;

import java.util.List;

/**
 * On a long click shows the given options in a dialog; the chosen one is handed to the listener
 * with the arguments kept under its id.
 */
public class ContactLongClickListener implements View.OnLongClickListener {

    public interface OptionSelectedListener {
        void onOptionSelected(int itemId, Bundle args);
    }

    private final List<ActionItem> items;
    private final SparseArray<Bundle> args;
    private final OptionSelectedListener listener;

    public ContactLongClickListener(List<ActionItem> items, SparseArray<Bundle> args, OptionSelectedListener listener) {
        this.items = items;
        this.args = args;
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        new AlertDialog.Builder(v.getContext())
                .setAdapter(new ActionOptionAdapter(v.getContext(), R.layout.action_option_cell, items), (dialog, which) -> {
                    int id = items.get(which).id;
                    listener.onOptionSelected(id, args.get(id));
                })
                .show();
        return true;
    }
}
