/*
 * Holds the views of one participant row. Each view is looked up by id once, when the row is
 * created, so that binding can set them directly. The row layout must contain every id used here,
 * since each field has a non-null type.
 */
package participants.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vocalocity.Administration.R
import com.solvidor.timetocall.ui.AvatarView

class ParticipantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameText: TextView =
        itemView.findViewById(R.id.active_meeting_participants_tab_participant_cell_name)
    val avatar: AvatarView =
        itemView.findViewById(R.id.active_meeting_participants_tab_participant_cell_avatar)
    val extraDetailText: TextView =
        itemView.findViewById(R.id.active_meeting_participants_tab_participant_cell_extra_detail)
    val cameraIcon: ImageView =
        itemView.findViewById(R.id.active_meeting_participants_tab_participant_cell_camera)
    val micIcon: ImageView =
        itemView.findViewById(R.id.active_meeting_participants_tab_participant_cell_mic)
    /**
     * Shown only while the participant shares a screen; the adapter toggles its visibility rather
     * than its selected state.
     */
    val shareScreenIcon: ImageView =
        itemView.findViewById(R.id.active_meeting_participants_tab_participant_cell_share_screen)
}
