/*
 * Shows a list of sub-channels in a themed dialog and passes the chosen item's id back to the
 * caller, gated by a premium check. The nested adapter binds each row through data binding, marks
 * the clicked row as activated and hands the item to the dialog. The dialog runs
 * checkPremiumAccess, and only when that reports allowed does it invoke onSubChannelSelected and
 * dismiss itself. A denied item leaves the dialog open and shows a toast, and under MainActivity
 * it also opens AccountDialog. The adapter's selected position is the only state kept between
 * clicks.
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
import app.binding.ImageTitleBindingBase
import app.model.AppConfig
import app.model.SubChannel
import com.evlavex.app.MainActivity
import com.evlavex.app.R
import com.evlavex.app.utils.ConfigUtils

class SubChannelDialog(
    private val subChannels: List<SubChannel>,

    private val onSubChannelSelected: (String) -> Unit
) : DialogFragment() {

    /** The system recreates a shown dialog through this; the list and callback are not kept, so it is empty. */
    constructor() : this(emptyList(), {})

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both the inflater and the dialog use this themed context, so the layout's styled
        // attributes resolve against Base_Theme_App rather than the host's theme.
        val contextThemeWrapper = ContextThemeWrapper(requireContext(), R.style.Base_Theme_App)
        val dialog = AppCompatDialog(contextThemeWrapper, R.style.Base_Theme_App)

        val inflater = LayoutInflater.from(contextThemeWrapper)
        val layout = inflater.inflate(R.layout.layout_list_fragment, null, false)

        val recyclerView = layout.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // The adapter only reports the tapped item and access is decided here, so a click on a
        // denied item still moves the highlight in the list but leaves the dialog open.
        val adapter = SubChannelAdapter(subChannels) { selectedSubChannel ->
            // Handle item selection
            selectSubChannel(selectedSubChannel)
        }

        recyclerView.adapter = adapter

        val btnNo = layout.findViewById<Button>(R.id.btnNo)
        // The ?. skips the listener when the layout has no btnNo, and tapping outside the dialog
        // still closes it.
        btnNo?.setOnClickListener {onCancelClicked(it) }

        dialog.setContentView(layout)

        // Set transparent background
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCanceledOnTouchOutside(true)

        // 🔹 Set initial focus on first RecyclerView item
        dialog.setOnShowListener {
            // The 120 ms delay gives the RecyclerView time to lay out its rows after the dialog
            // appears, since until then there is no view holder at position 0 to focus.
            recyclerView.postDelayed({
                focusFirstItem(recyclerView)
            }, 120)
        }
        return dialog
    }

    private fun focusFirstItem(recyclerView: RecyclerView) {
        // This is null when the list is empty or row 0 is not laid out yet, and in that case
        // nothing gets focus.
        val firstVH = recyclerView.findViewHolderForAdapterPosition(0)
        firstVH?.itemView?.requestFocus()
    }

    private fun selectSubChannel(subChannel: SubChannel) {

        // 🔹 Premium check for subchannel
        checkPremiumAccess(subChannel) { isAllowed ->
            applyChannelChoice(subChannel,isAllowed)
        }
    }

    private fun applyChannelChoice(subChannel: SubChannel,isAllowed: Boolean) {
        // A denied choice does nothing here, because checkPremiumAccess has already shown the
        // prompt.
        if (isAllowed) {
            onSubChannelSelected.invoke(subChannel.id)
            dismiss()
        }

    }
    private fun onCancelClicked(view: View?) {
        dismiss()
    }

    private fun showPremiumPrompt() {
        Toast.makeText(requireContext(), "Only Premium Users.", Toast.LENGTH_LONG).show()
        // The account dialog opens only when the host is MainActivity, so under any other activity
        // the user sees just the toast.
        if(requireActivity() is MainActivity) {
            val dialog = app.account.AccountDialog()
            dialog.show(requireActivity().supportFragmentManager, "account_dialog")
        } }

    private fun checkPremiumAccess(
        subChannel: SubChannel,
        onResult: (allowed: Boolean) -> Unit
    ) {
        // Only items whose premium string equals the string form of the cached premium flag need a
        // license, and every other item is allowed at once. For example, if the flag gives true
        // and subChannel.premium is "true", the license lookup runs, while with "false"
        // onResult(true) follows directly.
        if (subChannel.premium == ConfigUtils.isCachedPremiumFlag().toString()) {

            val licenseKeyValue = AppPreferences().licenseKey

            // The stored license key must match an AppConfig license entry whose status is exactly
            // "active". When no entry matches, find gives null, which is not "active", so access
            // is denied.
            val isPremiumEnabled =
                AppConfig.instance.license.find { license ->
                    license.licenseKey == licenseKeyValue
                }?.status == "active"

            if (!isPremiumEnabled) {
                showPremiumPrompt()
                onResult(false)
                return
            }
        }
        onResult(true)
    }


    class SubChannelAdapter(
        private val subChannels: List<SubChannel>,
        private val onItemClicked: (SubChannel) -> Unit
    ) : RecyclerView.Adapter<SubChannelAdapter.SubChannelViewHolder>() {

        class SubChannelViewHolder(val binding: ImageTitleBindingBase) :
            RecyclerView.ViewHolder(binding.root) {
            fun bindSubChannel(subChannel: SubChannel) {
                binding.setItem(subChannel)
                binding.executePendingBindings()
            }
        }

        /**
         * -1 means no row is selected yet, and the value is an adapter position, not an item.
         */
        private var selectedPosition: Int = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubChannelViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding: ImageTitleBindingBase = DataBindingUtil.inflate(layoutInflater, R.layout.item_sub_channel, parent, false)
            return SubChannelViewHolder(binding)
        }

        override fun getItemCount(): Int = subChannels.size

        override fun onBindViewHolder(holder: SubChannelViewHolder, position: Int) {
            val subChannel = subChannels[position]
            holder.bindSubChannel(subChannel)
            // Rows are recycled, so the activated state is set on every bind to clear it from rows
            // other than the selected one.
            holder.itemView.isActivated = (position == selectedPosition)
            holder.itemView.setOnClickListener {
                val previousPosition = selectedPosition
                // The position is read from the holder at click time rather than the captured
                // position, which may be stale after the list changes.
                selectedPosition = holder.bindingAdapterPosition
                if (selectedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // Rebinding the old and new rows moves the highlight. For example, with row 2
                // selected, a click on row 5 refreshes row 2 as deactivated and row 5 as
                // activated. On the first click previousPosition is -1, so only the new row is
                // refreshed.
                if (previousPosition >= 0) notifyItemChanged(previousPosition)
                notifyItemChanged(selectedPosition)

                // 🔹 First check access
                onItemClicked(subChannel)
            }
        }
    }
}
