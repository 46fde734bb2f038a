package com.solvidor.timetocall.settings.nmac

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vocalocity.Administration.R
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import javax.inject.Inject

/** The follow-me rules, in ring order: each shows its number and seconds; tap edits, the button removes. */
class FollowMeRuleAdapter @Inject constructor() : RecyclerView.Adapter<FollowMeRuleAdapter.RuleHolder>() {

    class RuleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val numberText: TextView = view.findViewById(R.id.nmac_rule_number)
        val detailText: TextView = view.findViewById(R.id.nmac_rule_detail)
        val removeButton: ImageButton = view.findViewById(R.id.nmac_rule_remove)
    }

    private var rules: List<FollowMeRule> = emptyList()
    private var editListener: VoicemailGreeting? = null
    private var removeListener: RemoveRuleClickListener? = null

    fun submitRules(rules: List<FollowMeRule>) {
        this.rules = rules
    }

    fun setEditListener(listener: VoicemailGreeting) {
        editListener = listener
    }

    fun setRemoveListener(listener: RemoveRuleClickListener) {
        removeListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RuleHolder(LayoutInflater.from(parent.context).inflate(R.layout.nmac_rule_row, parent, false))

    override fun getItemCount() = rules.size

    override fun onBindViewHolder(holder: RuleHolder, position: Int) {
        val rule = rules[position]
        val resources = holder.itemView.resources
        holder.numberText.text = rule.phoneNumber
        holder.detailText.text = resources.getQuantityString(R.plurals.settings_seconds, rule.seconds, rule.seconds)
        holder.itemView.setOnClickListener { editListener?.onEditClick(holder.bindingAdapterPosition) }
        holder.removeButton.setOnClickListener { removeListener?.onRemoveClick(holder.bindingAdapterPosition) }
    }
}
