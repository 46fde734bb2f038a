/*
 * Binds each ActionItem to a row inflated from the layout passed in, which must contain the
 * action_option_icon ImageView and the action_option_title TextView.
 */
package menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vocalocity.Administration.R;

import java.util.List;

/**
 * Shows menu options as rows of the given layout, each with the option's icon and title.
 */
public class ActionOptionAdapter extends ArrayAdapter<ActionItem> {

    /**
     * Kept because getView inflates rows itself rather than using the adapter's default text
     * binding.
     */
    private final int layoutRes;

    public ActionOptionAdapter(@NonNull Context context, int layoutRes, @NonNull List<ActionItem> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as is and only rebound; new rows are inflated without
        // attaching, since the list attaches them itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        ActionItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.action_option_icon)).setImageResource(item.iconRes);
        ((TextView) view.findViewById(R.id.action_option_title)).setText(item.titleRes);
        return view;
    }
}
