/*
 * Keeps the full channel list and a filtered copy: adapter positions index the copy, while the
 * index a card hands back on a click is its place in the full list. A card click is debounced,
 * raises a loading dialog and enters handleChannelClick, and later steps run on the main-thread
 * handler. The paths end in openPlayer, the parts dialog, the premium prompt or an opened custom
 * ad, and each of those closes the dialog. Calls that enter handleChannelClick directly, as
 * SearchAdapter's do, skip the debounce and the loading dialog.
 */
package app.adapters

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountDialog
import app.account.SubChannelDialog
import app.ads.AdMobCoordinator
import app.backend.AppPreferences
import app.backend.TvModeDetector
import app.binding.StatsBinding
import app.model.AdmobAdConfig
import app.model.AppConfig
import app.model.ChannelConfig
import app.model.PlayData
import app.model.SubChannel
import app.model.UnityAdConfig
import com.evlavex.app.BR
import com.evlavex.app.MainActivity
import com.evlavex.app.PlayerActivity
import com.evlavex.app.R
import com.evlavex.app.utils.ConfigUtils
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

/**
 * The channel list of a category, as MovieAdapter is the movie list: a click goes through the
 * premium check and the ad chain, then through SubChannelDialog when the channel has parts, and
 * ends in PlayerActivity with the PlayData (category index, channel index, chosen part).
 */
class ChannelAdapter(
    val channels: ArrayList<ChannelConfig>,
    val categoryIndex: Int,
) : RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>() {
    /**
     * Assigned in onCreateViewHolder (or by SearchAdapter, which opens channels through this class).
     */
    lateinit var context: Context
    /**
     * At most one loading dialog; null when none is shown.
     */
    private var loadingDialog: AlertDialog? = null
    /**
     * Both ad configs stay null until setAdConfig; a null or disabled config makes its ad steps
     * fall straight through.
     */
    private var adConfig: AdmobAdConfig? = null
    private var unityConfig: UnityAdConfig? = null
    /**
     * A separate copy, so filtering never changes channels; it starts as the full list.
     */
    private var filteredChannels = ArrayList(channels)
    private val handler = Handler(Looper.getMainLooper())
    private var clickEnabled = true

    /** On television the custom ad step is skipped, as in MovieAdapter. */
    private val isTelevision = TvModeDetector().isTelevision()

    class ChannelViewHolder(val binding: StatsBinding) : RecyclerView.ViewHolder(binding.root)

    /** As MovieAdapter.filterByGenre: empty, "semua" or "all" shows every channel. */
    fun filterByGenre(genre: String?) {
        // E.g. genre "sports" keeps a channel whose genre is "News, Sports" (split on commas,
        // trimmed, compared ignoring case); a channel with no genre is dropped by any real filter.
        filteredChannels =
            if (genre.isNullOrEmpty() || genre.equals("semua", true) || genre.equals("all", true)) {
                ArrayList(channels)
            } else {
                ArrayList(channels.filter { channel ->
                    channel.genre?.split(",")?.map { it.trim() }?.any { it.equals(genre, ignoreCase = true) } == true
                })
            }
        notifyDataSetChanged()
    }

    fun setAdConfig(admob: AdmobAdConfig?, unity: UnityAdConfig?) {
        this.adConfig = admob
        this.unityConfig = unity
    }

    override fun getItemCount(): Int = filteredChannels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        // Taken from the parent each time a holder is made, which sets the lateinit context before
        // any bind or click uses it.
        context = parent.context
        val binding = DataBindingUtil.inflate<StatsBinding>(
            LayoutInflater.from(context), R.layout.item_channel, parent, false,
        )
        return ChannelViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = filteredChannels[position]
        holder.binding.setVariable(BR.details, channel)
        // The binding hands these back on a click: the category and the place in the full list.
        holder.binding.setIndex(categoryIndex)
        // indexOf returns the first equal entry, so equal duplicate channels all hand back the
        // first one's index.
        holder.binding.setTotal(channels.indexOf(channel))
        holder.binding.setListener(object : ChannelClickListener {
            override fun onChannelClick(ch: ChannelConfig, catId: Int, chId: Int) {
                // Clicks within 300 ms of an accepted click are dropped.
                if (!clickEnabled) return
                clickEnabled = false
                handler.postDelayed({ clickEnabled = true }, 300)
                // Posted, so the dialog appears after this click handler returns; dismissals are
                // posted too and so follow it.
                handler.post { showLoadingDialog() }
                handleChannelClick(ch, catId, chId)
            }
        })
        holder.binding.executePendingBindings()
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) view.setBackgroundResource(R.drawable.border_focused) else view.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * A premium channel (premium text equal to the cached flag) plays only with a stored licence
     * key whose licence is "active"; any other channel goes through the ad chain.
     */
    fun handleChannelClick(ch: ChannelConfig, catId: Int, chId: Int) {
        // The premium text is compared with the flag's string form, case-sensitively: a flag
        // printing as "true" matches only premium "true"; anything else goes to the ads.
        if (ch.premium != ConfigUtils.isCachedPremiumFlag().toString()) {
            handler.post { playWithAds(ch, catId, chId) }
            return
        }
        val licenseKey = AppPreferences().licenseKey
        // The stored key is looked up in the config's licence list; the first entry with that key
        // decides.
        val license = licenseKey?.let { key -> AppConfig.instance.license.firstOrNull { it.licenseKey == key } }
        // A missing key, a key not in the list or any status other than exactly "active" leads to
        // the premium prompt.
        if (!licenseKey.isNullOrBlank() && license?.status == "active") {
            startPlayback(ch, catId, chId)
        } else {
            handler.post { showPremiumRequired() }
        }
    }

    /** As MovieAdapter.shouldShowAd: no active licence, the ad interval passed, an ad source set. */
    private fun shouldShowAd(): Boolean {
        // An active licence in the preferences turns off every ad.
        if (AppPreferences().isLicenseActive) return false
        val activity = context as? MainActivity
        // Without a MainActivity the gap counts as Long.MAX_VALUE and the interval as 0, so this
        // check passes; with one, e.g. an ad 30 000 ms ago against a 60 000 ms interval returns
        // false.
        val sinceLastAd = activity?.let { System.currentTimeMillis() - it.lastAdShownAt } ?: Long.MAX_VALUE
        if (sinceLastAd < (activity?.adIntervalMillis ?: 0L)) return false
        val admob = adConfig?.showAds.toBoolean()
        // A non-empty custom ad list is enough on its own, even with both networks off.
        return (admob && !adConfig?.rewardAdPlacement.isNullOrEmpty()) ||
            (admob && !adConfig?.interstitialAdPlacement.isNullOrEmpty()) ||
            (unityConfig?.showAds.toBoolean() && !unityConfig?.interstitialAdPlacement.isNullOrEmpty()) ||
            AppConfig.instance.customAd.isNotEmpty()
    }

    /** Rewarded, then interstitial (AdMob), then Unity; when none shows, the custom ad step. */
    private fun playWithAds(ch: ChannelConfig, catId: Int, chId: Int) {
        val activity = context as? MainActivity
        // No MainActivity means no ad at all, since every ad step needs one.
        if (!shouldShowAd() || activity == null) {
            startPlayback(ch, catId, chId)
            return
        }
        // onAdClosed plays directly; onAdFailed goes to the custom ad step, which may replace
        // playback.
        showRewardAd(activity, { startPlayback(ch, catId, chId) }) { playUnlessCustomAd(activity, ch, catId, chId) }
    }

    private fun showRewardAd(activity: MainActivity, onAdClosed: () -> Unit, onAdFailed: () -> Unit) {
        val rewardId = adConfig?.rewardAdPlacement
        if (!adConfig?.showAds.toBoolean() || rewardId.isNullOrEmpty()) {
            showInterstitialAd(activity, onAdClosed, onAdFailed)
            return
        }
        // Taken before the ad shows, so the interval counts from its start, whereas the Unity step
        // records when it completes; an unavailable rewarded ad falls to the interstitial with the
        // same two callbacks.
        val shownAt = System.currentTimeMillis()
        AdMobCoordinator.showRewarded(
            activity = activity,
            placementId = rewardId,
            onCompleted = { activity.markAdShown(shownAt); onAdClosed() },
            onUnavailable = { showInterstitialAd(activity, onAdClosed, onAdFailed) },
        )
    }

    private fun showInterstitialAd(activity: MainActivity, onAdClosed: () -> Unit, onAdFailed: () -> Unit) {
        val interstitialId = adConfig?.interstitialAdPlacement
        if (!adConfig?.showAds.toBoolean() || interstitialId.isNullOrEmpty()) {
            showUnityAd(activity, onAdClosed, onAdFailed)
            return
        }
        val shownAt = System.currentTimeMillis()
        // An unavailable interstitial moves on to the Unity step.
        AdMobCoordinator.showInterstitial(
            activity = activity,
            placementId = interstitialId,
            onCompleted = { activity.markAdShown(shownAt); onAdClosed() },
            onUnavailable = { showUnityAd(activity, onAdClosed, onAdFailed) },
        )
    }

    private fun showUnityAd(activity: MainActivity, onAdClosed: () -> Unit, onAdFailed: () -> Unit) {
        val unityId = unityConfig?.interstitialAdPlacement
        if (!unityConfig?.showAds.toBoolean() || unityId.isNullOrEmpty()) {
            // With Unity off as well, the chain gives up on network ads.
            onAdFailed()
            return
        }
        UnityAds.load(unityId, object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String) {
                // Shown only once loaded; a show failure counts as no ad, and start and click
                // events are ignored.
                UnityAds.show(activity, placementId, object : IUnityAdsShowListener {
                    override fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String) = onAdFailed()
                    override fun onUnityAdsShowStart(placementId: String) {}
                    override fun onUnityAdsShowClick(placementId: String) {}
                    override fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState) {
                        activity.markAdShown(System.currentTimeMillis())
                        onAdClosed()
                    }
                })
            }

            override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {
                Log.e("ChannelAdapter", "Unity load failure: $message")
                // A load failure is logged and counts as no ad.
                onAdFailed()
            }
        })
    }

    /** A custom ad that opens (off television) takes the place of playback. */
    private fun playUnlessCustomAd(activity: MainActivity, ch: ChannelConfig, catId: Int, chId: Int) {
        // selectAd returning true ends the click without playback; on television this step always
        // plays.
        if (!isTelevision && activity.adManager.selectAd(AppConfig.instance.customAd)) {
            dismissLoadingDialog()
        } else {
            startPlayback(ch, catId, chId)
        }
    }

    /** A channel with parts asks which one; any other plays at once. */
    private fun startPlayback(ch: ChannelConfig, catId: Int, chId: Int) {
        // Runs on the main-thread handler, whatever callback reached it.
        handler.post {
            val subs = ch.subChannels.orEmpty()
            val activity = context as? MainActivity
            // Without a MainActivity the parts dialog is not shown, so the channel opens with no
            // part and index -1.
            if (subs.isEmpty() || activity == null) {
                openPlayer(catId, chId, false, -1)
            } else {
                showSubChannelDialog(activity, catId, chId, subs)
            }
        }
    }

    private fun showSubChannelDialog(activity: MainActivity, catId: Int, chId: Int, subs: List<SubChannel>) {
        // The chosen part's id is turned into its index; an id not in the list gives -1.
        SubChannelDialog(subs) { subId ->
            openPlayer(catId, chId, true, subs.indexOfFirst { it.id == subId })
        }.show(activity.supportFragmentManager, "sub_channel_dialog")
        // Closed as soon as the parts dialog is shown, before any choice is made.
        dismissLoadingDialog()
    }

    private fun showPremiumRequired() {
        Toast.makeText(context, "Only Premium Users.", Toast.LENGTH_LONG).show()
        (context as? MainActivity)?.let { AccountDialog().show(it.supportFragmentManager, "account_dialog") }
        dismissLoadingDialog()
    }

    private fun openPlayer(catId: Int, chId: Int, isSubChannel: Boolean, subChId: Int) {
        val intent = Intent(context, PlayerActivity::class.java)
        // subChId is the part's index, or -1 when the channel opens without a part.
        intent.putExtra("PlayData", PlayData(catId = catId, chId = chId, isSubChannel = isSubChannel, subChId = subChId))
        context.startActivity(intent)
        dismissLoadingDialog()
    }

    private fun showLoadingDialog() {
        // A second call while one is showing does nothing.
        if (loadingDialog == null) {
            loadingDialog = AlertDialog.Builder(context).setView(R.layout.loading_dialog).setCancelable(false).create()
            loadingDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            loadingDialog?.show()
        }
    }

    /** Posted, so it lands after a showLoadingDialog posted before it. */
    private fun dismissLoadingDialog() {
        handler.post {
            loadingDialog?.dismiss()
            // Cleared so the next click builds a fresh dialog.
            loadingDialog = null
        }
    }
}
