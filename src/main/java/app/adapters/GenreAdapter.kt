package app.adapters

import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evlavex.app.R

class GenreAdapter(
    private val genres: List<String>,

    /** This can be set on-fly, but the adapter must be notified manually after changing it.
     */
    var selectedPosition: Int,

    private val onGenreClick: (String) -> Unit

) : RecyclerView.Adapter<GenreAdapter.GenreViewHolder>() {

    class GenreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.genre_text)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_genre_button, parent, false)
        return GenreViewHolder(view)
    }


    override fun getItemCount(): Int = genres.size


    override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
        val genre = genres[position]
        holder.textView.text = genre

        // Set the selected state based on position
        if (genre.length > 0) {
            // Selection is tracked by position, not by genre text. After the list is reordered,
            // the same index stays selected.
            val isSelected = position == selectedPosition

            holder.textView.isSelected = isSelected
            holder.textView.isActivated = isSelected

            if (isSelected) {
                holder.textView.background = ContextCompat.getDrawable(
                    holder.itemView.context,
                    R.drawable.mm_vector_channel_item_selected_bg
                )
            } else {
                holder.textView.background = ContextCompat.getDrawable(
                    holder.itemView.context,
                    R.drawable.mm_vector_channel_item_bg
                )
            }

        } else {
            // An empty genre is never shown as selected, even at selectedPosition, and its
            // background is removed.
            holder.textView.background = null
            holder.textView.isSelected = false
            holder.textView.isActivated = false
        }

        // Handle click
        holder.textView.setOnClickListener {
            // The old value is read before the update so that both the old and the new row are
            // passed to notifyItemChanged.
            val oldSelected = selectedPosition
            val adapterPosition = holder.bindingAdapterPosition
            // Clicks on a holder that has no current position are ignored and leave the selection
            // unchanged.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }

            selectedPosition = adapterPosition

            // notifyItemChanged runs once per distinct row. A click on the already selected row
            // passes it only once.
            if (oldSelected != RecyclerView.NO_POSITION && oldSelected != adapterPosition) {
                notifyItemChanged(oldSelected)
            }

            notifyItemChanged(selectedPosition)

            // Passes the genre captured at bind time.
            onGenreClick.invoke(genre)
        }

    } //onBindViewHolder

}
