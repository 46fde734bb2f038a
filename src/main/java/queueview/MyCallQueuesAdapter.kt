/*
 * Shows the queues held in items as rows, each with a name and a switch, and passes every switch
 * change the user makes back to the view model, which sends it to the server. updateItems replaces
 * the whole list.
 */
package queueview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.vocalocity.Administration.R
import queuedata.FollowMeRule

/** The call queues list: a queue's name and a switch that joins or leaves it. */
class MyCallQueuesAdapter(
    private val fragment: Fragment,
    private val viewModel: MyCallQueuesViewModel,
    private val lifecycleOwner: LifecycleOwner
) : RecyclerView.Adapter<MyCallQueuesAdapter.QueueViewHolder>() {

    private var items: List<FollowMeRule> = emptyList()

    class QueueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.call_queue_name)
        val switch: SwitchCompat = view.findViewById(R.id.call_queue_switch)
    }

    fun updateItems(queues: List<FollowMeRule>) {
        items = queues
        // Redraws every row, since the list is swapped whole and no diff is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        QueueViewHolder(LayoutInflater.from(fragment.requireContext()).inflate(R.layout.item_my_call_queue, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: QueueViewHolder, position: Int) {
        val queue = items[position]
        // When the queue has no name, its id is shown instead.
        holder.name.text = queue.name ?: queue.queueId
        // The listener is cleared before isChecked is set because a recycled row still holds the
        // previous queue's listener, which setting the switch would otherwise fire and so send
        // that queue a join or leave.
        holder.switch.setOnCheckedChangeListener(null)
        holder.switch.isChecked = queue.loggedIn
        holder.switch.setOnCheckedChangeListener { _, checked ->
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
                viewModel.switchPressed(queue, checked)
            }
        }
    }
}
