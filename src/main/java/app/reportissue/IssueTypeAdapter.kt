/*
 * Adapts issue types for a spinner whose closed state can show a placeholder that never appears in
 * the open list. The constructor copies the given types into a private list and appends one
 * placeholder entry built from a string resource. getCount reports one less than that list's size,
 * so the dropdown rows (getDropDownView) cover only the real types. getView reads the same list
 * and styles the item at the final index as a hint with a red asterisk. A selected position equal
 * to getCount() is therefore what displays the placeholder.
 */
package app.reportissue

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.vocalocity.Administration.R

class IssueTypeAdapter (context: Context, data: MutableList<ReportIssueType>) :
    ArrayAdapter<ReportIssueType>(context, 0, data) {

    companion object {
        private const val HINT_INDEX = "placeholder"
    }

    /**
     * Both views read this copy rather than the base list, so the real types followed by the
     * placeholder are fixed at construction.
     */
    private val issueTypes: MutableList<ReportIssueType> = ArrayList()

    init {
        issueTypes.addAll(data)

        val hint = context.getString(R.string.activity_report_issue_type_placeholder)
        val reportIssueHint = ReportIssueType(HINT_INDEX, hint)
        // The placeholder must stay last: getCount and both view methods locate it purely by
        // index.
        issueTypes.add(reportIssueHint)
    }

    /**
     * The asterisk alone gets a red foreground span over its one character, leaving the preceding
     * text unstyled.
     */
    private fun appendRequiredMarker(value: String): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(value)

        val asterisk = SpannableString("*")
        asterisk.setSpan(ForegroundColorSpan(Color.RED), 0, asterisk.length, 0)
        ssb.append(asterisk)

        return ssb
    }

    override fun getCount(): Int {
        // Excludes the trailing placeholder; with 3 real types the list holds 4 entries and this
        // returns 3.
        return issueTypes.count() - 1
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = if (convertView == null) {
            val layoutInflater = LayoutInflater.from(context)
            layoutInflater.inflate(R.layout.activity_report_issue_dropdown_item, parent, false)
        } else {
            convertView
        }

        view.findViewById<TextView>(R.id.report_issue_dropdown_item_text)?.text = issueTypes[position].name

        // count - 1 is the last real type, e.g. position 2 of 3, so only that row loses its
        // separator.
        if (position == count - 1) {
            // Hide the separator line of the last item of the list
            view.findViewById<View>(R.id.report_issue_dropdown_item_separator)?.visibility = View.GONE
        } else {
            // Rows may be recycled views, so visibility is reset explicitly instead of relying on
            // the inflated default.
            view.findViewById<View>(R.id.report_issue_dropdown_item_separator)?.visibility = View.VISIBLE
        }

        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = if (convertView == null) {
            val layoutInflater = LayoutInflater.from(context)
            layoutInflater.inflate(R.layout.activity_report_issue_dropdown_item, parent, false)
        } else {
            convertView
        }

        val itemText = view.findViewById<TextView>(R.id.report_issue_dropdown_item_text)
        // With 3 real types the placeholder sits at index 3, the one position beyond getCount().
        if (position == issueTypes.size - 1) {
            // placeholder
            itemText.setText(appendRequiredMarker(issueTypes[position].name), TextView.BufferType.SPANNABLE)
            itemText.setTextColor(context.resources.getColor(R.color.hint_color, null))
        } else {
            // primary value
            itemText?.text = issueTypes[position].name
            itemText.setTextColor(context.resources.getColor(R.color.primary_dark, null))
        }

        // Hide the separator line
        view.findViewById<View>(R.id.report_issue_dropdown_item_separator)?.visibility = View.GONE

        return view
    }
}
