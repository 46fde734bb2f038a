package com.solvidor.timetocall.settings.nmac

/** A tap on a never-miss-a-call type row (its position: 0 send to voicemail .. 3 simultaneous ring). */
interface NmacRowClickListener {
    fun onRowClick(position: Int)
}

/** A tap on the settings button of the chosen type's row (the row's title). */
interface NmacSettingsClickListener {
    fun onSettingsClick(action: String)
}

/** A tap on a follow-me or simultaneous-ring rule, to edit it. */
interface VoicemailGreeting {
    fun onEditClick(position: Int)
}

/** A tap on a rule's remove button. */
interface RemoveRuleClickListener {
    fun onRemoveClick(position: Int)
}
