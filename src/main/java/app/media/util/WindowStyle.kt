package app.media.util

import android.view.Window

/**
 * The app's dialog window style: the dialog's own layout shows, on a transparent window.
 */
fun Window.applyWindowStyle() {
    setBackgroundDrawableResource(android.R.color.transparent)
}
