package utils

import android.content.Context
import android.util.TypedValue

object ScreenUtils {
    /**
     * Density-independent pixels to pixels on the context's screen; 0 without a context.
     */
    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Int {
        val metrics = context?.resources?.displayMetrics ?: return 0
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }
}
