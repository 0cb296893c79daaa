/*
 * Tells whether a content section carries the app's "undefined" placeholder name.
 */
package app.media.util

import app.model.ContentSection
import com.evlavex.app.App
import com.evlavex.app.R

fun isDefaultValue (section: ContentSection? ) : Boolean {
    return section?.name ==  App.currentApplication.getString(R.string.undefined)
}
