/*
 * Lists sub-movies in a themed dialog and returns the whole chosen SubMovie to the caller once it
 * passes a premium check. The nested adapter binds rows through data binding, highlights the
 * clicked row and forwards the item. selectMovie then asks checkAccess, which answers
 * synchronously, and on true it invokes onSubMovieSelected and dismisses the dialog. On false the
 * dialog stays open while a toast appears and AccountDialog is opened on the activity's fragment
 * manager.
 */
package app.account

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.backend.AppPreferences
import app.binding.ImageTextBindingBase
import app.model.AppConfig
import app.model.SubMovie
import com.evlavex.app.R
import com.evlavex.app.utils.ConfigUtils

class SubMovieDialog(
    private val subMovies: List<SubMovie>,
    private val onSubMovieSelected: (SubMovie) -> Unit
) : DialogFragment() {

    /** The system recreates a shown dialog through this; the list and callback are not kept, so it is empty. */
    constructor() : this(emptyList(), {})

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contextThemeWrapper = ContextThemeWrapper(requireContext(), R.style.Base_Theme_App)
        val dialog = AppCompatDialog(contextThemeWrapper, R.style.Base_Theme_App)

        val inflater = LayoutInflater.from(contextThemeWrapper)
        // The layout is inflated with the themed inflater so its styled attributes resolve against
        // Base_Theme_App.
        val layout = inflater.inflate(R.layout.layout_sub_movie_fragment, null, false)

        val recyclerView = layout.findViewById<RecyclerView>(R.id.recyclerViewSubMovies)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        val adapter = SubMovieAdapter(subMovies) { selectedSubMovie ->
            // Handle item selection
            selectMovie(selectedSubMovie)
        }

        recyclerView.adapter = adapter

        val btnNo = layout.findViewById<Button>(R.id.btnNoSubMovie)
        // The ?. skips the listener when the layout has no btnNoSubMovie, and tapping outside the
        // dialog still closes it.
        btnNo?.setOnClickListener {onCancelClicked(it) }

        dialog.setContentView(layout)

        // Set transparent background
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCanceledOnTouchOutside(true)

        // 🔹 Set initial focus on first RecyclerView item
        dialog.setOnShowListener {
            // The 120 ms delay lets the RecyclerView lay out its rows after the dialog shows,
            // since before that position 0 has no view holder.
            recyclerView.postDelayed({
                focusFirstItem(recyclerView)
            }, 120)
        }

        return dialog

    }
    private fun focusFirstItem(recyclerView: RecyclerView) {
        // This is null for an empty list or a row not yet laid out, and then no row gets focus.
        val firstVH = recyclerView.findViewHolderForAdapterPosition(0)
        firstVH?.itemView?.requestFocus()
    }
    private fun selectMovie(subMovie: SubMovie) {
            // The callback runs before dismiss, and a false result leaves the list open so another
            // item can be picked.
            if(checkAccess(subMovie)) {
                onSubMovieSelected.invoke(subMovie)

              dismiss()
            }

        }

    private fun onCancelClicked(view: View?) {

        dismiss()
    }

     fun checkAccess(subMovie: SubMovie):Boolean {
        // Only items whose premium string equals the string form of the cached premium flag are
        // checked against a license, and every other item returns true at once.
        if (subMovie.premium == ConfigUtils.isCachedPremiumFlag().toString()){

            val licenseKeyValue = AppPreferences().licenseKey


            // isPremiumEnabled is true when no license entry matches the stored key or the
            // matching entry's status is not "active", so a true value here blocks the item.
            val isPremiumEnabled = AppConfig
                .instance.license
                .find { license -> license.licenseKey ==licenseKeyValue  }?.status != "active"
            if (isPremiumEnabled) {
                Toast.makeText(requireContext(),"Only Premium Users.", Toast.LENGTH_LONG).show()

                // Any exception from showing AccountDialog, including requireActivity failing when
                // the fragment is detached, is swallowed, and the method still returns false.
                try {
                    val dialog = AccountDialog()
                    dialog.show(requireActivity().supportFragmentManager, "account_dialog")
                } catch (_: Exception) {
                    // Failures while showing the dialog are ignored
                }
                return false
            }
        }
        return true
    }

    class SubMovieAdapter(
        private val items: List<SubMovie>,
        private val onItemClick: (SubMovie) -> Unit
    ) : RecyclerView.Adapter<SubMovieAdapter.SubMovieViewHolder>() {

        class SubMovieViewHolder(val binding: ImageTextBindingBase) :
            RecyclerView.ViewHolder(binding.root) {
            fun bindSubMovie(subMovie: SubMovie) {
                binding.setItem(subMovie)
                binding.executePendingBindings()
            }
        }

        /**
         * -1 means nothing is selected, and the value holds an adapter position.
         */
        private var selectedPosition: Int = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubMovieViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = DataBindingUtil.inflate<ImageTextBindingBase>(layoutInflater,
                R.layout.item_sub_movie, parent, false
            )
            return SubMovieViewHolder(binding)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: SubMovieViewHolder, position: Int) {
            val subMovie = items[position]
            holder.bindSubMovie(subMovie)

            // Recycled rows get their activated state reset on every bind, so only the selected
            // row stays highlighted.
            holder.itemView.isActivated = (position == selectedPosition)
            holder.itemView.setOnClickListener {
                val previousPosition = selectedPosition
                // The position is taken from the holder when the click happens, because the bound
                // position may be stale after the list changes.
                selectedPosition = holder.bindingAdapterPosition
                if (selectedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // Refreshing both rows moves the highlight. For example, with row 1 selected, a
                // click on row 3 rebinds rows 1 and 3. On the first click previousPosition is -1,
                // so only row 3 is rebound.
                if (previousPosition >= 0) notifyItemChanged(previousPosition)
                notifyItemChanged(selectedPosition)
                onItemClick(subMovie)
            }
        }
    }
}
