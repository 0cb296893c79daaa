/*
 * Shows a list of series parts in a dialog and passes the picked part to a callback after a
 * premium check. onCreateDialog builds a themed dialog with a RecyclerView whose SubSeriesAdapter
 * ignores clicks for the first 350 ms and highlights the tapped row. Each accepted tap runs
 * verifyPremium; only a permitted part reaches onSubSeriesSelected and closes the dialog, while a
 * refused one opens the account dialog.
 */
package com.evlavex.app.dialog

import app.account.AccountDialog
import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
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
import com.evlavex.app.R
import com.evlavex.app.model.SubSeries
import com.evlavex.app.utils.ConfigUtils
import app.model.AppConfig
import app.binding.ItemSubSeriesBinding

/**
 * The selection callback runs before the dialog is dismissed.
 */
class SubSeriesDialog(
    private val subSeriesList: List<SubSeries>,
    private val onSubSeriesSelected: (SubSeries) -> Unit
) : DialogFragment() {

    /** The system recreates a shown dialog through this; the list and callback are not kept, so it is empty. */
    constructor() : this(emptyList(), {})

    /**
     * Uptime in ms before which row clicks are ignored; it is reset each time the dialog is built.
     */
    private var acceptSelectionAfterMs = 0L

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val themedContext = ContextThemeWrapper(requireContext(), R.style.SubSeriesTheme)
        val dialog = AppCompatDialog(themedContext, R.style.SubSeriesTheme)

        val view = LayoutInflater.from(themedContext).inflate(R.layout.activity_item_sub_series_list, null, false)

        val list = view.findViewById<RecyclerView>(R.id.sub_series_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        // Anti auto-select: abaikan klik beberapa ms pertama setelah dialog tampil
        // agar item tidak terpilih otomatis saat dialog dibuka.
        acceptSelectionAfterMs = SystemClock.elapsedRealtime() + 350L
        list.adapter = SubSeriesAdapter(
            subSeriesList,
            { SystemClock.elapsedRealtime() >= acceptSelectionAfterMs },
        ) { series ->
            val access = verifyPremium(series)
            // A refused part leaves the dialog open, with that row still highlighted.
            if (access) {
                onSubSeriesSelected(series)
                dismiss()
            }
        }

        // Handle the cancel button
        view.findViewById<Button>(R.id.btn_cancel)?.setOnClickListener {
            dismiss()
        }

        // Set the view to the dialog
        dialog.setContentView(view)

        // Customize dialog attributes (like transparent background)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Dismiss on tap outside
        dialog.setCanceledOnTouchOutside(true)

        dialog.setOnShowListener {
            list.postDelayed({
                // Delayed so the rows can be laid out first; if the first row is not bound yet,
                // nothing gets focus.
                list.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
            }, 120L)
        }

        return dialog
    }

    private fun verifyPremium(series: SubSeries): Boolean {
        // A part whose premium text differs from the text of the cached premium flag opens freely;
        // only a matching part needs an active licence.
        if (series.premium != ConfigUtils.isCachedPremiumFlag().toString()) return true

        val key = AppPreferences().licenseKey
        val availableLicenses = AppConfig.instance.license
        // The saved licence key must match an entry in the loaded config's licence list whose
        // status is exactly "active".
        val license = availableLicenses.firstOrNull { it.licenseKey == key }
        val isActive = license != null && license.status == "active"

        if (isActive) return true


        Toast.makeText(requireContext(), "Only Premium Users.", Toast.LENGTH_LONG).show()
        try {
            // Any exception from showing the account dialog is ignored, and the part is still
            // refused.
            AccountDialog().show(requireActivity().supportFragmentManager, "account_dialog")
        } catch (e: Exception) {
        }
        return false
    }


    class SubSeriesAdapter(
        val items: List<SubSeries>,
        val canSelect: () -> Boolean,
        val onClick: (SubSeries) -> Unit
    ) : RecyclerView.Adapter<SubSeriesAdapter.SubSeriesViewHolder>() {

        /**
         * -1 means no row is highlighted yet.
         */
        var selectedPosition: Int = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubSeriesViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = DataBindingUtil.inflate<ItemSubSeriesBinding>(
                inflater,
                R.layout.item_sub_series,
                parent,
                false
            )
            return SubSeriesViewHolder(
                binding
            )
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: SubSeriesViewHolder, position: Int) {
            val item = items[position]
            holder.bindSeries(item)

            // Handle the selection color
            holder.itemView.isActivated = position == selectedPosition

            // item is captured at bind time, while the position is read again from the holder when
            // the row is clicked.
            holder.itemView.setOnClickListener {
                // Saat dialog baru dibuka, abaikan klik awal agar item pertama tidak
                // langsung terpilih sebelum user benar-benar memilih item.
                if (!canSelect()) {
                    Log.d("SubSeriesDialog", "Ignored early click to prevent auto-select on dialog open")
                    return@setOnClickListener
                }

                val previous = selectedPosition
                selectedPosition = holder.bindingAdapterPosition
                // The holder may no longer be bound to a position; in that case the click is
                // dropped.
                if (selectedPosition == -1) return@setOnClickListener
                // Refresh the previous and current position
                if (previous >= 0) notifyItemChanged(previous)
                notifyItemChanged(selectedPosition)
                onClick(item)
            }
        }

        class SubSeriesViewHolder(val binding: ItemSubSeriesBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bindSeries(data: SubSeries) {
                // Applies the item at once, so a recycled row does not show the previous part for
                // a frame.
                binding.setItem(data)
                binding.executePendingBindings()
            }
        }
    }
}
