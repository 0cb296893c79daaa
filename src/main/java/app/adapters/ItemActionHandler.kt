package app.adapters

import app.model.ContentSection

/** Receives the category a category tile was clicked for. */
interface ItemActionHandler {
    fun onItemClick(item: ContentSection?)
}
