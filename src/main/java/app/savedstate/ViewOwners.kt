package app.savedstate

import android.view.View

/**
 * Associates this view with a [SavedStateOwner] by storing it as a view tag.
 */
fun View.setViewOwner(owner: SavedStateOwner?) {
    // Passing null clears the tag; any previously stored owner is replaced.
    setTag(ViewTagIds.savedStateOwner, owner)
}
