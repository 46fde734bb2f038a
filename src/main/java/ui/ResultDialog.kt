package ui

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A dialog with an icon, a title and a message that tells the outcome of a request; OK closes it
 * and runs onClose.
 */
class ResultDialog(
    private val iconId: Int,
    private val title: String,
    private val message: String,
    private val context: Context,
    private val onClose: () -> Unit,
) {
    fun show() {
        AlertDialog.Builder(context)
            .setIcon(iconId)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> onClose() }
            .show()
    }
}
