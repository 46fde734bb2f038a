/*
 * Shows a list of app entries as rows, each with a title and an icon, in a RecyclerView. The
 * constructor's darkMode flag picks one of two row layouts for every row the adapter creates. Each
 * row's click handler reports the tapped row's position through the callback given to the
 * constructor, and the caller maps that position back into the same apps list.
 */
package app.incall

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.vocalocity.Administration.R
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData

class AppCenterAdapter(
    onClickListener: (position : Int) -> Unit,
    private val apps: List<AppCenterApplicationData>,
    private val darkMode : Boolean
) : RecyclerView.Adapter<AppCenterAdapter.AppViewHolder>() {

    class AppViewHolder(
        view: View,
        onClickListener: (position : Int) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        private val rootView = itemView.findViewById<View>(R.id.in_call_recycler_item_root_view)
        val titleView = itemView.findViewById<TextView>(R.id.in_call_recycler_item_text_view)
        val iconView = itemView.findViewById<ImageView>(R.id.in_call_recycler_item_image_view)

        init {
            // The listener is attached once, when the holder is created. layoutPosition is read at
            // tap time, so a recycled holder reports the row it currently shows.
            rootView.setOnClickListener { onClickListener(layoutPosition) }
        }
    }

    override fun getItemCount(): Int = apps.size

    override fun onBindViewHolder(viewHolder: AppViewHolder, position: Int) {
        viewHolder.titleView.text = apps[position].title
        // The icon resource id is resolved separately for each entry, using the icon view's
        // context. Rebinding a recycled holder therefore replaces both its text and its image.
        viewHolder.iconView.setImageResource(apps[position].getGalleryIconResId(viewHolder.iconView.context))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val inflater : LayoutInflater
        val view : View
        // The two branches differ only in the layout resource. Passing false for attachToRoot
        // leaves it to the RecyclerView to add the row to its parent.
        if (darkMode) {
            inflater = LayoutInflater.from(parent.context)
            view = inflater.inflate(
                R.layout.in_call_bottom_sheet_recycler_view_item_dark_mode,
                parent,
                false
            )
            return AppViewHolder(view, onClickListener)
        }
        else {
            inflater = LayoutInflater.from(parent.context)
            view = inflater.inflate(
                R.layout.in_call_bottom_sheet_recycler_view_item,
                parent,
                false
            )
            return AppViewHolder(view, onClickListener)
        }
    }

    /**
     * Stores the constructor lambda so onCreateViewHolder can hand it to every holder it creates.
     */
    private val onClickListener = onClickListener
}
