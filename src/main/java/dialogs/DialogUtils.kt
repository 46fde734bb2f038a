package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.chat.ActivityUtils

/** Styles the settings screens' dialogs once they are shown. */
object DialogUtils {
    @JvmStatic
    fun styleDialog(dialog: AlertDialog, context: Context) = ActivityUtils.applyDialogTypeface(dialog, context)
}
