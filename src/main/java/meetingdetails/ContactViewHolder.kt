/*
 * Holds the name, detail and avatar views of one contact row in a RecyclerView list, so binding
 * reuses them without searching the layout again.
 */
package meetingdetails

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvidor.timetocall.ui.AvatarView

class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * These lookups run at construction, and each ID must exist in the inflated row, or the
     * non-null property throws.
     */
    val nameView : TextView = itemView.findViewById(com.vocalocity.Administration.R.id.meeting_info_fragment_contact_list_cell_text)
    val detailView : TextView = itemView.findViewById(com.vocalocity.Administration.R.id.meeting_info_fragment_contact_list_cell_detail)
    val avatarView : AvatarView = itemView.findViewById(com.vocalocity.Administration.R.id.contact_avatar)
}
