package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A pager page that only shows a layout. The layout id is kept in the arguments, so a page that
 * the pager recreates shows the same layout.
 */
public class LayoutPageFragment extends Fragment {

    private static final String ARG_LAYOUT_ID = "layout_id";

    public void setLayoutId(@LayoutRes int layoutId) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putInt(ARG_LAYOUT_ID, layoutId);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(requireArguments().getInt(ARG_LAYOUT_ID), container, false);
    }
}
