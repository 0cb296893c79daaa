/*
 * Shows a list of ContentSection rows in a RecyclerView and tracks one selected row. Each row's
 * binding receives the item, the current selection, the click handler and contentMode. A click
 * moves the selection, refreshes only the old and new rows, then reports the item to the listener.
 * Stable ids come from the section name, so a row keeps its id when its position changes.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.binding.MediaItemBinding
import app.model.ContentSection
import com.evlavex.app.BR
import com.evlavex.app.R

class CategoryAdapter(private val items: ArrayList<ContentSection>?) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    private var listener: ItemActionHandler? = null
    /**
     * Starts on the first item, or null when the list is null or empty.
     */
    private var selectedItem: ContentSection? = items?.firstOrNull()

    init {
        // RecyclerView only accepts this change while the adapter has no observers, so it is done
        // at construction.
        setHasStableIds(true)
    }

    /** Content mode passed to the item binding.
     */
    var contentMode: String = "LIVE_TV"


    fun setListener(listener: ItemActionHandler) {
        this.listener = listener
    }

    fun setSelectedItem(item: ContentSection?) {
        val oldItem = this.selectedItem
        // A null argument falls back to the first item instead of clearing the selection.
        val newItem = item ?: items?.firstOrNull()
        this.selectedItem = newItem
        updateSelection(oldItem, newItem)
    }

    /** Update selected-mark (do not notify full-refresh)
     */
    private fun updateSelection(oldItem: ContentSection?, newItem: ContentSection?) {
        if (items == null || items.isEmpty()) return

        // Find index of previously selected item by reference or by name
        var oldIndex = -1
        if (oldItem != null) {
            for (i in items.indices) {
                val it = items[i]
                // Matches by identity, or by name ignoring case. The first match wins, so
                // duplicate names resolve to the earliest index.
                if (it === oldItem || (it.name != null && it.name.equals(oldItem.name, true))) {
                    oldIndex = i
                    break
                }
            }
        }

        // Find index of newly selected item
        var newIndex = -1
        if (newItem != null) {
            for (i in items.indices) {
                val it = items[i]
                if (it === newItem || (it.name != null && it.name.equals(newItem.name, true))) {
                    newIndex = i
                    break
                }
            }
        }

        // Refresh the old and the new selection
        if (oldIndex >= 0) notifyItemChanged(oldIndex)
        // When old and new resolve to the same index, it is notified once.
        if (newIndex >= 0 && newIndex != oldIndex) notifyItemChanged(newIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context), R.layout.item_category, parent, false
        ) as MediaItemBinding
        return CategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = items?.get(position)
        // The row compares itself against selectedItem to decide its highlight. contentMode is a
        // plain property, so changing it affects rows only when they are next bound.
        holder.bind(item, selectedItem, listener, contentMode)
        holder.itemView.setOnClickListener { v: View? ->
            if (item != null) {
                // The selection is updated before the listener runs, so the old and new rows are
                // already queued for refresh when the handler sees the click.
                setSelectedItem(item)
                if (listener != null) {
                    listener!!.onItemClick(item)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return if (items != null) items.size else 0
    }

    override fun getItemId(position: Int): Long {
        if (items != null) {
            val it = items[position]
            if (it != null && it.name != null) {
                // A named row's id is the absolute value of its name's hashCode, so a hash of -42
                // gives id 42. The id follows the name, not the position.
                return Math.abs(it.name!!.hashCode()).toLong()
            }
        }
        // Rows without a name use their position as the id.
        return position.toLong()
    }

    class CategoryViewHolder(val binding: MediaItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(
            item: ContentSection?, selectedItem: ContentSection?,
            listener: ItemActionHandler?, contentMode: String
        ) {
            binding.setVariable(BR.item, item)
            binding.setVariable(BR.selectedItem, selectedItem)
            binding.setVariable(BR.itemActionHandler, listener)
            binding.setVariable(BR.contentMode, contentMode)

            // Applies the variables now rather than on the next frame, so the row shows the new
            // values before RecyclerView measures it.
            binding.executePendingBindings()
        }
    }
}
