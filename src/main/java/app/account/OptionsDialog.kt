/*
 * Hosts the settings and about pages in a tabbed dialog and moves the four switch values between
 * AppPreferences and the companion fields of SettingsFragment. When the view is created, the
 * stored preferences are copied into those fields and the switches edit them. Only Save copies
 * them back and marks the dialog as saved. When the view is destroyed after a save and
 * playlistChanged is set, a local broadcast asks for a playlist update.
 */
package app.account

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.backend.AppPreferences
import app.binding.SettingDialogBinding
import androidx.appcompat.app.AppCompatDialog
import com.evlavex.app.R

class OptionsDialog : DialogFragment() {

    private val prefs = AppPreferences()
    /**
     * Stays true unless Save was pressed; onDestroyView uses it to skip the playlist broadcast
     * when the dialog was closed any other way.
     */
    private var shouldRefresh = true

    companion object {
        /**
         * Shared flag, reset each time the view is created and read in onDestroyView after a save.
         */
        var playlistChanged = false
    }

    private val pages = arrayOf<Fragment>(SettingsFragment(), AboutFragment())
    /**
     * Matched to pages by index, so both arrays must keep the same order and length.
     */
    private val titleResIds = arrayOf(R.string.tab_settings, R.string.tab_about)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AppCompatDialog(requireContext(), R.style.Theme_AppCompat).apply {
            setTitle(R.string.options_title)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = SettingDialogBinding.inflate(inflater, container, false)

        // Seeding the staged values here drops any edits left from an earlier session that closed
        // without Save.
        playlistChanged = false
        SettingsFragment.launchAtBoot = prefs.isLaunchAtBoot
        SettingsFragment.openLastWatched = prefs.isOpenLastWatched
        SettingsFragment.optimizePrebuffer = prefs.isOptimizePrebuffer
        SettingsFragment.reverseNavigation = prefs.isReverseNavigation

        binding.viewPager.adapter = PagerAdapter(childFragmentManager)
        binding.tabLayout.setupWithViewPager(binding.viewPager)

        binding.closeButton.setOnClickListener { onCloseClick(it) }
        binding.saveButton.setOnClickListener { onSaveClick(it) }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (shouldRefresh) {
            return
        }

        if (playlistChanged) {
            broadcastPlaylistUpdate(requireContext())
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onSaveClick(view: View) {
        shouldRefresh = false
        prefs.isLaunchAtBoot = SettingsFragment.launchAtBoot
        prefs.isOpenLastWatched = SettingsFragment.openLastWatched
        prefs.isOptimizePrebuffer = SettingsFragment.optimizePrebuffer
        prefs.isReverseNavigation = SettingsFragment.reverseNavigation
        dismiss()
    }

    private fun broadcastPlaylistUpdate(context: Context) {
        // The Intent action and its extra key are both MAIN_CALLBACK, and UPDATE_PLAYLIST is the
        // value of the extra.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            Intent("MAIN_CALLBACK").putExtra("MAIN_CALLBACK", "UPDATE_PLAYLIST")
        )
    }

    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = pages.size
        override fun getItem(position: Int): Fragment = pages[position]
        override fun getPageTitle(position: Int): CharSequence? = getString(titleResIds[position])
    }
}
