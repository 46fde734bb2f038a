/*
 * Turns the session's tests into the rows of the test list. Tests are copied into a list on
 * creation and on each swap, keeping only visible tests that have left WAITING. Binding first
 * resets each recycled row to the look captured when it was inflated. A finished row then gets a
 * success or failure icon and grey text, except the last listed row, which does so only once the
 * session's last test is finished.
 */
package com.solvidor.timetocall.nqt;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.calls.nqt.NqtTest;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import java.util.ArrayList;
import java.util.Locale;

class NqtTestsAdapter extends RecyclerView.Adapter<NqtTestsAdapter.NqtTestViewHolder> {

    /**
     * Captures the inflated row's text colors, image and visibilities so onBindViewHolder can
     * restore them on recycled rows.
     */
    public static class NqtTestViewHolder extends RecyclerView.ViewHolder {
        private TextView  nameView;
        private ImageView resultImageView;
        private ProgressBar progressBar;
        private final ColorStateList defaultNameColors;
        private final Drawable defaultResultImage;
        private final int defaultResultImageVisibility;
        private final int defaultProgressBarVisibility;

        public NqtTestViewHolder(View _v) {
            super(_v);
            nameView = _v.findViewById(R.id.nqtTestName);
            resultImageView = _v.findViewById(R.id.nqtTestResultImage);
            progressBar = _v.findViewById(R.id.nqtTestRunningProgressBar);
            defaultNameColors = nameView.getTextColors();
            defaultResultImage = resultImageView.getDrawable();
            defaultResultImageVisibility = resultImageView.getVisibility();
            defaultProgressBarVisibility = progressBar.getVisibility();
        }
    }

    private ArrayList<NqtTest> tests;
    private Context context;
    /**
     * Becomes true once a snapshot's last entry is FINISHED; it lets the last listed row show its
     * result.
     */
    private boolean hasFinishedTests = false;

    NqtTestsAdapter(Context _context, SparseArray<NqtTest> _nqtTests) {
        this.context = _context;
        this.tests = new ArrayList<>();
        addTests(_nqtTests);
    }

    /**
     * Null input adds nothing. Otherwise the array is read by key, with keys 0..size-1 expected
     * and at least one entry.
     */
    private void addTests(SparseArray<NqtTest> _nqtTests) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingAdapter:addTests() invoked.");

        if (_nqtTests == null) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES, "NqtTestingAdapter:addTests() nqtTests array is null");
            return;
        }

        // Only the session's last test is checked here, because it decides whether the last listed
        // row may show its result.
        NqtTest.TestState lastTestState = _nqtTests.get(_nqtTests.size() - 1).getState();
        if (lastTestState == NqtTest.TestState.FINISHED) {
            hasFinishedTests = true;
        }

        for (int i = 0; i < _nqtTests.size(); i++) {
            // don't add waiting and non visible tests (running is ok)
            NqtTest currTest = _nqtTests.get(i);
            NqtTest.TestState currState = currTest.getState();
            boolean isVisible = currTest.isVisible();

            // WAITING or invisible tests are left out, so list positions need not match the
            // session's keys.
            if (currState != NqtTest.TestState.WAITING && isVisible) {
                tests.add(_nqtTests.get(i));
            }
        }
    }

    @NonNull
    @Override
    public NqtTestViewHolder onCreateViewHolder(ViewGroup _parent, int _viewType) {
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(_parent.getContext())
                .inflate(R.layout.nqt_test_row, _parent, false);

        return new NqtTestViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NqtTestViewHolder _holder, final int _position) {
        LoggerProvider.getLogger().logMessage("NqtTestingAdapter:onBindViewHolder() invoked.");
        NqtTest currTest = tests.get(_position);

        if (currTest == null) {
            LoggerProvider.getLogger().error("NqtTestingAdapter:onBindViewHolder() currNqtTest is null");
            return;
        }

        String testName = currTest.getReadableName();
        // Every field is reset to its captured default first, so a recycled row does not keep an
        // icon, color or hidden progress bar from an earlier test.
        _holder.nameView.setText(String.format(context.getString(R.string.nqt_test_name), testName.toLowerCase(Locale.US)));
        _holder.nameView.setTextColor(_holder.defaultNameColors);
        _holder.resultImageView.setImageDrawable(_holder.defaultResultImage);
        _holder.resultImageView.setVisibility(_holder.defaultResultImageVisibility);
        _holder.progressBar.setVisibility(_holder.defaultProgressBarVisibility);

        if (currTest.getState() == NqtTest.TestState.FINISHED) {
            // A finished row shows its result unless it is the last listed row. That row must wait
            // for hasFinishedTests. Example: with three rows and the last row finished while the
            // session's last test is hidden or still running, that row keeps its default look.
            if (_position < tests.size() - 1 || hasFinishedTests)
                setResultInUI(_holder, currTest);
        }
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    /**
     * The old rows are cleared before rebuilding, so a test that went back to waiting or became
     * invisible disappears. The full change notice is needed because rows may be added, removed or
     * shifted.
     */
    void swap(SparseArray<NqtTest> _data) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingAdapter:swap() invoked");
        tests.clear();
        addTests(_data);
        notifyDataSetChanged();
    }

    private void setResultInUI(@NonNull NqtTestViewHolder _holder, @NonNull NqtTest _currNqtTest) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingAdapter:setResultInUI() invoked with currNqtTest: " + _currNqtTest.getReadableName());
        NqtTest.TestResult result = _currNqtTest.getResult();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingAdapter:setResultInUI() result: " + result);
        // Only SUCCESS and FAILURE show an icon; any other result is logged and leaves the default
        // image in place.
        switch (result) {
            case SUCCESS:
                setResultImage(_holder);
                _holder.resultImageView.setImageResource(R.drawable.nqt_done_icon);
                break;
            case FAILURE:
                setResultImage(_holder);
                _holder.resultImageView.setImageResource(R.drawable.nqt_x_icon);
                break;
            default:
                LoggerProvider.getLogger().warn("NqtTestingAdapter:onBindViewHolder() undefined test result.");
                break;
        }

        // whatever the result, set the text color to gray.
        _holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.nqt_warm_grey));
    }

    /**
     * INVISIBLE rather than GONE hides the progress bar but keeps its space, so the row layout
     * does not shift when the icon appears.
     */
    private void setResultImage(@NonNull NqtTestViewHolder _holder) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NqtTestingAdapter:setResultImage() invoked.");
        _holder.resultImageView.setVisibility(View.VISIBLE);
        _holder.progressBar.setVisibility(View.INVISIBLE);
    }
}
