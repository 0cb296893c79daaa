/*
 * Shows an about page with a fixed version label, the contributors text and three link buttons,
 * all filled from the first entry of AppConfig.instance.settings when one exists. Each button
 * hands its link to AppPreferences.openLink with the fragment's context.
 */
package app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.backend.AppPreferences
import app.binding.SettingAboutFragmentBinding
import app.model.AppConfig

class AboutFragment : Fragment() {

    private fun openFirstLink(url: String, view: View) {
        AppPreferences().openLink(requireContext(), url)
    }

    private fun openSecondLink(url: String, view: View) {
        AppPreferences().openLink(requireContext(), url)
    }

    private fun openThirdLink(url: String, view: View) {
        AppPreferences().openLink(requireContext(), url)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SettingAboutFragmentBinding.inflate(inflater, container, false)
        // The version label is a fixed string literal and is not read from the build or from
        // settings.
        binding.versionText.text = "EvlaVex v2.5.0 b26"
        // firstOrNull gives null for an empty settings list, so every value below falls back to
        // its default text or empty link.
        val settings = AppConfig.instance.settings.firstOrNull()
        binding.contributorsText.text = settings?.users ?: "Contributors not available"
        val firstLink = settings?.website ?: ""
        val secondLink = settings?.telegram ?: ""
        val thirdLink = settings?.contact ?: ""
        binding.firstLinkButton.setOnClickListener { openFirstLink(firstLink, it) }
        binding.secondLinkButton.setOnClickListener { openSecondLink(secondLink, it) }
        binding.thirdLinkButton.setOnClickListener { openThirdLink(thirdLink, it) }
        return binding.root
    }
}
