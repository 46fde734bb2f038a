/*
 * Renders one tour page from a layout id kept in the fragment's arguments, which lets the pager
 * restore the page after recreation. After inflating, it wires the layout's optional go button to
 * the hosting activity's onGoPressed when that activity implements OnGoPressedListener.
 */
package com.solvidor.timetocall.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.vocalocity.Administration.R;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class TourPageFragment extends Fragment {

    /**
     * Layouts without a go button are left unbound; clicks are ignored when the host activity does
     * not implement the listener.
     */
    private void bindGoButton(@NonNull View view) {
        View button = view.findViewById(R.id.tour_layout_go_btn);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof OnGoPressedListener) {
                        ((OnGoPressedListener) getActivity()).onGoPressed();
                    }
                }
            });
        }
    }

    /**
     * Requires setLayoutId to have run first, because getArguments returns null for a fragment
     * never given arguments.
     */
    private int getLayoutId() {
        return getArguments().getInt("arg_layout_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TourFragment.onCreateView() layoutId=" + getLayoutId() + " savedInstanceState=" + savedInstanceState);
        View retVal = inflater.inflate(getLayoutId(), container, false);
        bindGoButton(retVal);
        return retVal;
    }

    @Override
    public void onDestroy() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TourFragment.onDestroy() layoutId=" + getLayoutId());
        super.onDestroy();
    }

    /**
     * Replaces any earlier arguments with a new bundle holding only the layout id.
     */
    public void setLayoutId(int layoutId) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TourFragment.setLayoutId() layoutId=" + layoutId);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_layout_id", layoutId);
        setArguments(bundle);
    }

    /**
     * Implemented by both tour activities to store their confirmation, return RESULT_OK and
     * finish.
     */
    public interface OnGoPressedListener {
        void onGoPressed();
    }
}
