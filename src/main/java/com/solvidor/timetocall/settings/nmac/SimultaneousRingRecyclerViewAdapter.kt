/*
 * Lists the simultaneous-ring numbers, reusing FollowMeRuleAdapter's row holder and the
 * nmac_rule_row layout. Tapping a row reports its position to the edit listener, and its remove
 * button reports the position to the remove listener. setRules only stores the list, so the rows
 * change the next time they are bound.
 */
package com.solvidor.timetocall.settings.nmac

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vocalocity.Administration.R
import javax.inject.Inject

/** The numbers rung at the same time: tap edits a number, the button removes it. */
class SimultaneousRingRecyclerViewAdapter @Inject constructor() :
    RecyclerView.Adapter<FollowMeRuleAdapter.RuleHolder>() {

    private var rules: List<String> = emptyList()
    private var editListener: VoicemailGreeting? = null
    private var removeListener: RemoveRuleClickListener? = null

    fun setRules(rules: List<String>) {
        this.rules = rules
    }

    fun setEditRuleListener(listener: VoicemailGreeting) {
        editListener = listener
    }

    fun setRemoveRuleListener(listener: RemoveRuleClickListener) {
        removeListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FollowMeRuleAdapter.RuleHolder(LayoutInflater.from(parent.context).inflate(R.layout.nmac_rule_row, parent, false))

    override fun getItemCount() = rules.size

    override fun onBindViewHolder(holder: FollowMeRuleAdapter.RuleHolder, position: Int) {
        holder.numberText.text = rules[position]
        // Both listeners get the position at tap time. After a number is removed, each later row's
        // index is still the one of the number it shows.
        holder.itemView.setOnClickListener { editListener?.onEditClick(holder.bindingAdapterPosition) }
        holder.removeButton.setOnClickListener { removeListener?.onRemoveClick(holder.bindingAdapterPosition) }
    }
}
