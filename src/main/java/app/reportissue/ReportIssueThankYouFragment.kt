/*
 * Shows a thank-you layout whose close button finishes the whole host activity, not just this
 * fragment.
 */
package app.reportissue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.vocalocity.Administration.R

class ReportIssueThankYouFragment: Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_report_issue_thank_you, container, false)
        view.findViewById<Button>(R.id.close_button).setOnClickListener {
            // requireActivity() throws if the fragment is detached; taps can only arrive while the
            // view exists.
            requireActivity().finish()
        }
        return view;
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
