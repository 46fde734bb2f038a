package com.solvidor.timetocall.settings.nmac

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.followme.FormattedNumberAdapter
import app.followme.NmacUtils
import com.vocalocity.Administration.R
import databinding.ExtensionDialogBinding
import dialogs.DialogUtils
import models.AccountPhoneNumber

/**
 * The never-miss-a-call screens' helpers: the type labels and the caller-id picker.
 */
object ExtensionPickerDialog {

    private val TYPES = mapOf(
        "sendToVoiceMail" to "Send to Voicemail",
        "forwardAllCalls" to "Forward All Calls",
        "followMe" to "Follow Me",
        "simultaneousRing" to "Simultaneous Ring"
    )

    /** The type's analytics label, as NMACSession names it; "None" for no or an unknown type. */
    fun analyticsType(nmacType: String?): String = when (nmacType) {
        "followMe" -> "Follow me"
        "forwardAllCalls" -> "Forward all calls"
        "simultaneousRing" -> "Simultaneous ring"
        "sendToVoiceMail" -> "Send to Voicemail"
        else -> "None"
    }

    /** The title of the row of the chosen type (the rows are titled as NeverMissACallFragment adds them). */
    fun getRowTitle(nmacType: String?): String? = TYPES[nmacType]

    /**
     * Shows the caller ids (the originating caller id first, then the account's numbers) with the
     * one of accountId chosen; OK hands the chosen number to onPicked.
     */
    fun show(accountId: Int, phoneNumbers: List<AccountPhoneNumber>?, context: Context, callerIds: Array<String>,
             onPicked: (String) -> Unit) {
        val binding = ExtensionDialogBinding.inflate(LayoutInflater.from(context))
        binding.titleText.setText(R.string.follow_me_caller_id_title)
        val adapter = FormattedNumberAdapter(callerIds,
            NmacUtils.getIndexOfChosenCallerId(accountId, phoneNumbers.orEmpty()), context.resources)
        binding.extensionList.layoutManager = LinearLayoutManager(context)
        binding.extensionList.adapter = adapter
        val dialog = AlertDialog.Builder(context, R.style.SolvidorAlertGeneralDialogStyle)
            .setView(binding.root)
            .setNegativeButton(R.string.follow_me_voicemail_dialog_cancel) { d, _ -> d.dismiss() }
            .setPositiveButton(R.string.follow_me_voicemail_dialog_ok) { d, _ ->
                onPicked(adapter.selectedExtension)
                d.dismiss()
            }
            .create()
        dialog.setOnShowListener { DialogUtils.styleDialog(dialog, context) }
        dialog.show()
    }
}
