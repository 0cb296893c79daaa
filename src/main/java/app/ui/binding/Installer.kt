package app.ui.binding

import android.content.Context

/** Unit conversion for views built in code. */
object Installer {
    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
