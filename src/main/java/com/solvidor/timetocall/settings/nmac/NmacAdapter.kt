/*
 * Shows the never-miss-a-call types as radio rows. A row is checked, and its settings button
 * shown, when its title equals chosenTitle; the other rows keep the button invisible. Tapping a
 * row makes it the chosen one and reports its current position, and tapping the settings button
 * reports the row's title. The setters only store their values, and rows show them the next time
 * they are bound.
 */
package com.solvidor.timetocall.settings.nmac

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vocalocity.Administration.R
import javax.inject.Inject

/**
 * The never-miss-a-call types: the chosen one is checked and shows its settings button.
 */
class NmacAdapter @Inject constructor() : RecyclerView.Adapter<NmacAdapter.RowHolder>() {

    /**
     * The title is the row's only identity: the chosen row is found by an equal title, not by
     * position.
     */
    class NmacRow(val title: String)

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radio: RadioButton = view.findViewById(R.id.nmac_radio_btn)
        val title: TextView = view.findViewById(R.id.nmac_text_view)
        val settings: ImageButton = view.findViewById(R.id.nmac_image_btn)
    }

    private var rows: List<NmacRow> = emptyList()
    private var chosenTitle: String? = null
    private var rowClickListener: NmacRowClickListener? = null
    private var settingsClickListener: NmacSettingsClickListener? = null

    fun setRows(rows: List<NmacRow>) {
        this.rows = rows
    }

    /** The title of the chosen type's row (null: none chosen). */
    fun setChosenTitle(chosenTitle: String?) {
        this.chosenTitle = chosenTitle
    }

    fun setRowClickListener(listener: NmacRowClickListener) {
        rowClickListener = listener
    }

    fun setSettingsClickListener(listener: NmacSettingsClickListener) {
        settingsClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.nmac_settings_layout_row, parent, false))

    override fun getItemCount() = rows.size

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = rows[position]
        // A null chosenTitle matches no row, so every row is unchecked and no settings button
        // shows.
        val chosen = row.title == chosenTitle
        holder.title.text = row.title
        holder.radio.isChecked = chosen
        // INVISIBLE rather than GONE keeps the button's space, so titles line up the same on
        // chosen and unchosen rows.
        holder.settings.visibility = if (chosen) View.VISIBLE else View.INVISIBLE
        // The tapped row becomes the chosen one (the listener refreshes the list).
        holder.itemView.setOnClickListener {
            chosenTitle = row.title
            // The position is read when the tap happens, not captured at bind, so it stays right
            // after rows move. It is RecyclerView.NO_POSITION (-1) while the row is being removed.
            rowClickListener?.onRowClick(holder.bindingAdapterPosition)
        }
        holder.settings.setOnClickListener { settingsClickListener?.onSettingsClick(row.title) }
    }
}
