/*
 * Shows four switches and a clear-cache button for the options dialog. The switches read and write
 * companion fields rather than preferences, so their values outlive the fragment, and
 * OptionsDialog copies them to and from AppPreferences. Clearing the cache takes effect at once
 * and then closes a hosting OptionsDialog.
 */
package app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import app.backend.AppPreferences
import app.binding.SettingAppFragmentBinding

class SettingsFragment : Fragment() {

    companion object {
        /**
         * These are staged values that OptionsDialog seeds each time its view is created; the
         * initializers only hold until then.
         */
        var launchAtBoot = false
        var openLastWatched = false
        var optimizePrebuffer = true
        var reverseNavigation = true
    }

    private fun onFirstSwitchClick(switch: SwitchCompat, view: View) {
        // The value is read in the click handler, after the switch has toggled, so the field takes
        // the switch's new state.
        launchAtBoot = switch.isChecked
    }

    private fun onSecondSwitchClick(switch: SwitchCompat, view: View) {
        openLastWatched = switch.isChecked
    }

    private fun onThirdSwitchClick(switch: SwitchCompat, view: View) {
        optimizePrebuffer = switch.isChecked
    }

    private fun onFourthSwitchClick(switch: SwitchCompat, view: View) {
        reverseNavigation = switch.isChecked
    }

    private fun clearCacheClick(view: View) {
        AppPreferences().clearCache()
        Toast.makeText(requireContext(), "Cache cleared successfully.", Toast.LENGTH_SHORT).show()

        val hostFragment = parentFragment
        if (hostFragment is OptionsDialog) {
            // Dismissing here does not go through Save, so staged switch changes are not written
            // to preferences.
            hostFragment.dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SettingAppFragmentBinding.inflate(inflater, container, false)

        binding.firstSwitch.apply {
            // Each switch starts from its staged field, so a recreated view shows the choice that
            // has not been saved yet.
            isChecked = launchAtBoot
            setOnClickListener { onFirstSwitchClick(this, it) }
        }

        binding.secondSwitch.apply {
            isChecked = openLastWatched
            setOnClickListener { onSecondSwitchClick(this, it) }
        }

        binding.thirdSwitch.apply {
            isChecked = optimizePrebuffer
            setOnClickListener { onThirdSwitchClick(this, it) }
        }

        binding.fourthSwitch.apply {
            isChecked = reverseNavigation
            setOnClickListener { onFourthSwitchClick(this, it) }
        }
        binding.clearCacheButton.setOnClickListener { clearCacheClick(it) }
        return binding.root
    }
}
