/*
 * Tells DiffUtil how two participant lists differ. A row keeps its identity only when both id and
 * ExtensionExternalId match, so a PSTN row whose matched contact changes is removed and
 * reinserted. Contents use data-class equality over all fields.
 */
package participants.adapter

import androidx.recyclerview.widget.DiffUtil

class ParticipantsDiffCallback(
    private val oldList: List<ParticipantsTabParticipant>,
    private val newList: List<ParticipantsTabParticipant>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id && oldList[oldItemPosition].ExtensionExternalId == newList[newItemPosition].ExtensionExternalId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
