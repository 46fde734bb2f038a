package theme

import android.graphics.drawable.Drawable
import com.solvidor.timetocall.SolvidorMobile

/**
 * The brand art of the app's theme: the logo the settings screen shows at its bottom.
 */
class ThemeProvider private constructor() {

    fun getDrawable(): Drawable? {
        val context = SolvidorMobile.getInstance().applicationContext
        return context.applicationInfo.loadIcon(context.packageManager)
    }

    companion object {
        val instance = ThemeProvider()
    }
}
