package app.account

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.appcompat.app.AppCompatDialog
import androidx.media3.ui.TrackSelectionView
import com.evlavex.app.R
import com.google.android.material.tabs.TabLayout
import com.google.common.collect.ImmutableList
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Shows one tab per track type that has groups (video, audio, then text), each tab a
 * TrackSelectionFragment. On OK, the fragments' disabled flags and overrides are merged into a
 * copy of the parameters given at creation, and the result goes to the listener passed to create.
 */
class TrackSelectionDialog : DialogFragment() {
    /**
     * Tab order: position i of the pager shows the fragment stored under trackTypeList[i] in
     * fragments. Both are filled together in setUpFragments, so the list and the map keys always
     * hold the same types.
     */
    private val trackTypeList = ArrayList<Int>()
    /**
     * Keyed by track type constant, with at most one fragment per type. The OK handler reads these
     * fragments by type, not by tab position.
     */
    private val fragments = android.util.SparseArray<TrackSelectionFragment>()
    private var titleRes = 0
    /**
     * Both listeners are set only by setUpFragments, so a dialog built with the plain constructor
     * has neither, and OK just dismisses.
     */
    private var okListener: DialogInterface.OnClickListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null

    init {
        // The tabs, listeners and title are held only in fields and never written to a Bundle.
        // Retaining the instance is what keeps them across a recreation caused by a configuration
        // change.
        retainInstance = true
    }

    /**
     * Holds the working selection for one track type. It is seeded by initialize, updated by the
     * TrackSelectionView callback, and read back by the dialog through the three getters when OK
     * is pressed.
     */
    class TrackSelectionFragment : Fragment(), TrackSelectionView.TrackSelectionListener {
        private var trackGroups: List<Tracks.Group>? = null
        private var disabled = false
        /**
         * Stays empty until initialize or a view callback replaces it, so reading it before either
         * gives no overrides.
         */
        private var overrides: Map<TrackGroup, TrackSelectionOverride> = LinkedHashMap()
        private var allowAdaptive = false
        private var allowMultiple = false

        init {
            retainInstance = true
        }

        /**
         * Must run before the fragment's view is created. If it does not, trackGroups is still
         * null, and onCreateView logs an error and leaves the TrackSelectionView uninitialised.
         */
        fun initialize(
            tracksGroups: List<Tracks.Group>,
            isDisabled: Boolean,
            overrides: Map<TrackGroup, TrackSelectionOverride>?,
            allowAdaptiveSelections: Boolean,
            allowMultipleOverrides: Boolean
        ) {
            // Copies the list, so later changes to the caller's list do not reach this fragment.
            this.trackGroups = tracksGroups.toMutableList()
            this.disabled = isDisabled
            this.allowAdaptive = allowAdaptiveSelections
            this.allowMultiple = allowMultipleOverrides
            // A null map becomes an empty one. A non-null map is copied into a HashMap, so the
            // caller's iteration order is not kept here.
            if (overrides == null) {
                this.overrides = LinkedHashMap()
            } else {
                this.overrides = HashMap(overrides)
            }
            // Used only in the log line below.
            val trackType = if (tracksGroups.isNotEmpty()) tracksGroups[0].type else "UNKNOWN"
            android.util.Log.d(
                "TrackSelectionDialog",
                "Fragment for type C.$trackType init. isDisabled: $isDisabled, overrides count: ${this.overrides.size}"
            )
            for ((key, value) in this.overrides) {
                // Element 0 is read only after checking that `length` is positive, so an empty group
                // logs null instead of failing.
                val groupId = if (key.length > 0) key.getFormat(0).id else null
                android.util.Log.d(
                    "TrackSelectionDialog",
                    "  Fragment init - Initial Override: Group Format0 ID: $groupId, Indices: ${value.trackIndices.joinToString()}"
                )
            }
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val rootView = inflater.inflate(R.layout.exo_track_selection_dialog, container, false)
            val trackSelectionView = rootView.findViewById<TrackSelectionView>(R.id.exo_track_selection_view)
            // The disable option lets the user turn the whole type off. That choice comes back
            // through onTrackSelectionChanged as isDisabled.
            trackSelectionView.setShowDisableOption(true)
            trackSelectionView.setAllowMultipleOverrides(this.allowMultiple)
            trackSelectionView.setAllowAdaptiveSelections(this.allowAdaptive)

            val currentTrackGroups = trackGroups
            if (currentTrackGroups != null) {
                // Only the view gets the sanitized groups. trackGroups keeps the original support
                // values, and getTrackGroups returns those.
                val newGroups = TrackSelectionDialog.sanitizeTrackGroups(currentTrackGroups)
                // Passing this as the listener is what keeps disabled and overrides in sync with
                // the user's choices. The null argument leaves the view's default track order.
                trackSelectionView.init(
                    newGroups,
                    disabled,
                    overrides,
                    null,
                    this
                )
                android.util.Log.d("TrackSelectionDialog", "TrackSelectionView with ${newGroups.size} groups (sanitized).")
            } else {
                android.util.Log.e("TrackSelectionDialog", "trackGroups is null!")
            }
            return rootView
        }

        /**
         * Replaces both fields wholesale with what the view reports. The map is stored as given,
         * so every later getOverrides call returns the view's map.
         */
        override fun onTrackSelectionChanged(
            isDisabled: Boolean,
            newOverridesFromView: Map<TrackGroup, TrackSelectionOverride>
        ) {
            this.disabled = isDisabled
            this.overrides = newOverridesFromView

            val trackType = if (trackGroups?.isNotEmpty() == true) trackGroups!![0].type else "UNKNOWN"
            android.util.Log.d(
                "TrackSelectionDialog",
                "Fragment for type C.$trackType onTrackSelectionChanged. isDisabled: $isDisabled, newOverridesFromView count: ${newOverridesFromView.size}"
            )
            newOverridesFromView.forEach { (trackGroup, trackOverride) ->
                val format0 = if (trackGroup.length > 0) trackGroup.getFormat(0) else null
                val format0Id = format0?.id ?: "no_id"
                val mimeType = format0?.sampleMimeType ?: "unknown_mime"
                // The mime-derived type is only logged here. It is the same test the dialog
                // applies at OK time to decide whether an override is kept.
                val derivedTrackTypeConstant = when (MimeTypes.getTrackType(mimeType)) {
                    C.TRACK_TYPE_AUDIO -> "AUDIO"
                    C.TRACK_TYPE_VIDEO -> "VIDEO"
                    C.TRACK_TYPE_TEXT -> "TEXT"
                    else -> "UNKNOWN_TYPE (${MimeTypes.getTrackType(mimeType)})"
                }
                android.util.Log.d(
                    "TrackSelectionDialog",
                    "  Selected Group (Override Change): Format0 ID: $format0Id, MimeType: $mimeType (DerivedType: $derivedTrackTypeConstant), GroupLength: ${trackGroup.length}, OverrideIndices: ${trackOverride.trackIndices.joinToString()}"
                )
            }
        }

        /**
         * Read by getOverridesForType and the OK handler. Before any user change it returns the
         * filtered overrides from initialize.
         */
        fun getOverrides(): Map<TrackGroup, TrackSelectionOverride> = overrides

        fun getTrackGroups(): List<Tracks.Group>? = trackGroups

        fun isDisabled(): Boolean = disabled
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AppCompatDialog(requireActivity(), R.style.TrackSelectionDialogThemeOverlay)
        dialog.setTitle(titleRes)
        // A transparent window background leaves the look to the inflated layout and the theme
        // overlay.
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.track_selection_dialog, container, false)
        val tabLayout = rootView.findViewById<TabLayout>(R.id.track_selection_dialog_tab_layout)
        val viewPager = rootView.findViewById<androidx.viewpager.widget.ViewPager>(R.id.track_selection_dialog_view_pager)
        val cancelButton = rootView.findViewById<Button>(R.id.track_selection_dialog_cancel_button)
        val okButton = rootView.findViewById<Button>(R.id.track_selection_dialog_ok_button)

        // The child fragment manager makes the pages children of this dialog. TrackPagerAdapter
        // hands out the fragments built in setUpFragments instead of creating new ones.
        val pagerAdapter = TrackPagerAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
        // With a single track type the tab strip is hidden and only that page shows.
        tabLayout.visibility = if (fragments.size() > 1) View.VISIBLE else View.GONE

        // Cancel only dismisses. Whatever the fragments hold is dropped, and no parameters are
        // built.
        cancelButton.setOnClickListener {
            android.util.Log.d("TrackSelectionDialog", "Cancel button clicked.")
            dismiss()
        }
        // The OK listener runs before dismiss, so new parameters reach the listener first and the
        // dismiss listener sees the dialog closing afterwards.
        okButton.setOnClickListener {
            okListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            dismiss()
        }
        return rootView
    }

    /**
     * Runs for both OK and Cancel, and for any other dismissal, so the dismiss listener cannot
     * tell which one happened.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
        android.util.Log.d("TrackSelectionDialog", "Dialog dismissed.")
    }

    /**
     * A type with no fragment (no groups of that type when the dialog was set up) counts as
     * enabled.
     */
    fun isTrackTypeDisabled(trackType: Int): Boolean {
        val fragment = fragments.get(trackType)
        return fragment != null && fragment.isDisabled()
    }

    /**
     * Gives an empty map for a type without a fragment, so callers never get null.
     */
    fun getOverridesForType(trackType: Int): Map<TrackGroup, TrackSelectionOverride> {
        val fragment = fragments.get(trackType)
        return fragment?.getOverrides() ?: LinkedHashMap()
    }

    /**
     * Walks the types in trackTypes order and collects the groups whose type matches. Only types
     * with at least one group get a fragment and a tab. Example: two audio groups and one text
     * group give trackTypeList [AUDIO, TEXT], so two tabs appear with video absent.
     */
    private fun setUpFragments(
        tracks: Tracks,
        trackSelectionParameters: TrackSelectionParameters,
        titleRes: Int,
        allowAdaptiveSelections: Boolean,
        allowMultipleOverrides: Boolean,
        okClickListener: DialogInterface.OnClickListener,
        dismissListener: DialogInterface.OnDismissListener
    ) {
        this.titleRes = titleRes
        this.okListener = okClickListener
        this.dismissListener = dismissListener

        android.util.Log.d("TrackSelectionDialog", "Dialog init. Initial Player Params: $trackSelectionParameters")

        for (trackType in getTrackTypes()) {
            if (trackType == null) continue
            val trackGroups = ArrayList<Tracks.Group>()
            for (trackGroup in tracks.groups) {
                if (trackGroup.type == trackType) {
                    trackGroups.add(trackGroup)
                }
            }
            if (trackGroups.isNotEmpty()) {
                val trackSelectionFragment = TrackSelectionFragment()
                val relevantOverridesForThisType = LinkedHashMap<TrackGroup, TrackSelectionOverride>()
                // Overrides are assigned by the type derived from format 0's mime type, not by
                // TrackGroup.type. An override on an empty group, or one whose derived type is not this type,
                // is not given to this fragment.
                trackSelectionParameters.overrides.forEach { (trackGroup, trackOverride) ->
                    if (trackGroup.length > 0) {
                        val firstFormat = trackGroup.getFormat(0)
                        if (MimeTypes.getTrackType(firstFormat.sampleMimeType) == trackType) {
                            relevantOverridesForThisType[trackGroup] = trackOverride
                        }
                    }
                }
                android.util.Log.d(
                    "TrackSelectionDialog",
                    "Dialog init for TrackType C.$trackType. Original total overrides: ${trackSelectionParameters.overrides.size}, Filtered overrides count for this type: ${relevantOverridesForThisType.size}"
                )

                // The starting disabled state comes from disabledTrackTypes in the given
                // parameters. The adaptive and multiple flags are passed the same way to every
                // fragment.
                trackSelectionFragment.initialize(
                    trackGroups,
                    trackSelectionParameters.disabledTrackTypes.contains(trackType),
                    relevantOverridesForThisType,
                    allowAdaptiveSelections,
                    allowMultipleOverrides
                )
                // Stored in the map and appended to the list in the same step, which keeps pager
                // position, type and fragment in line.
                fragments.put(trackType, trackSelectionFragment)
                android.util.Log.d("TrackSelectionDialog", "Dialog init. Added fragment for trackType: C.$trackType")
                trackTypeList.add(trackType)
            }
        }
    }

    /**
     * Position i resolves to trackTypeList[i] and then to that type's fragment, so getCount and
     * getItem stay consistent as long as both collections are filled together.
     */
    private inner class TrackPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = trackTypeList.size
        /**
         * Only the three types in trackTypes reach trackTypeList, so getTrackTypeLabel's throwing
         * branch is not taken from here.
         */
        override fun getPageTitle(position: Int): CharSequence = getTrackTypeLabel(resources, trackTypeList[position])
        override fun getItem(position: Int): Fragment = fragments.get(trackTypeList[position]) as Fragment
    }

    // Listener for when track selection changes
    fun interface TrackSelectionListener {
        fun onParametersSelected(newParameters: TrackSelectionParameters)
    }

    companion object {
        /**
         * This order sets both the tab order and the order in which the OK handler rebuilds each
         * type's settings.
         */
        private val trackTypes: ImmutableList<Int> = ImmutableList.of(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT)

        fun getTrackTypes(): ImmutableList<Int> = trackTypes

        /**
         * Tracks and parameters are read once, at creation. On OK the built parameters are
         * assigned back to the same player, with adaptive selections allowed and multiple
         * overrides not allowed.
         */
        fun createForPlayer(
            player: Player,
            onDismissListener: DialogInterface.OnDismissListener
        ): TrackSelectionDialog {
            val currentTracks = player.currentTracks
            val currentParameters = player.trackSelectionParameters
            return create(
                R.string.track_selection_title,
                currentTracks,
                currentParameters,
                true,
                false,
                { params ->
                    android.util.Log.d("TrackSelectionDialog", "TrackSelectionListener (from createForPlayer) called. Applying to player: $params")
                    player.trackSelectionParameters = params
                },
                onDismissListener
            )
        }

        /**
         * Builds the dialog and its fragments right away, so the dialog can be shown as soon as it
         * is returned. The OK listener captures both the dialog and the parameters given here.
         */
        fun create(
            titleRes: Int,
            tracks: Tracks,
            trackSelectionParameters: TrackSelectionParameters,
            allowAdaptiveSelections: Boolean,
            allowMultipleOverrides: Boolean,
            trackSelectionListener: TrackSelectionListener,
            onDismissListener: DialogInterface.OnDismissListener
        ): TrackSelectionDialog {
            val dialog = TrackSelectionDialog()
            // Runs when OK is pressed. The first part only logs each fragment's state; the
            // parameters are built after that.
            val okClickListener = DialogInterface.OnClickListener { _, _ ->
                android.util.Log.d("TrackSelectionDialog", "OK button clicked. Building new parameters...")
                android.util.Log.d("TrackSelectionDialog", "Initial parameters for this dialog instance (from player): $trackSelectionParameters")

                android.util.Log.d("TrackSelectionDialog", "State of all fragments before processing overrides:")
                for (i in 0 until dialog.fragments.size()) {
                    val trackTypeKey = dialog.fragments.keyAt(i)
                    val fragment = dialog.fragments.valueAt(i)
                    val fragmentTrackGroups = fragment.getTrackGroups()
                    val guessedType = if (fragmentTrackGroups != null && fragmentTrackGroups.isNotEmpty()) fragmentTrackGroups[0].type else "UNKNOWN_IN_FRAG"

                    android.util.Log.d("TrackSelectionDialog", "  Fragment (map key C.$trackTypeKey, guessed type C.$guessedType) - isDisabled: ${fragment.isDisabled()}, overrides count: ${fragment.getOverrides().size}")
                    fragment.getOverrides().forEach { (tg, to) ->
                        val gFmt = if (tg.length > 0) tg.getFormat(0) else null
                        val gId = gFmt?.id ?: "no_id"
                        val gMimeType = gFmt?.sampleMimeType ?: "unknown_mime"
                        val derivedType = when (MimeTypes.getTrackType(gMimeType)) {
                            C.TRACK_TYPE_AUDIO -> "AUDIO"
                            C.TRACK_TYPE_VIDEO -> "VIDEO"
                            C.TRACK_TYPE_TEXT -> "TEXT"
                            else -> "UNKNOWN_TYPE (${MimeTypes.getTrackType(gMimeType)})"
                        }
                        android.util.Log.d("TrackSelectionDialog", "    Group (Format0 ID: $gId, MimeType: $gMimeType, DerivedType: $derivedType), Indices: ${to.trackIndices.joinToString()}")
                    }
                }

                // The builder starts from the parameters captured at creation, not from what the
                // player holds when OK is pressed. Settings outside the three track types are
                // carried over from that earlier copy.
                val builder = trackSelectionParameters.buildUpon()
                for (trackType in getTrackTypes()) {
                    if (trackType == null) continue
                    // A type without a fragment comes out enabled with its overrides cleared.
                    // Example: parameters that disabled TEXT, with no text groups present, lead to
                    // setTrackTypeDisabled(TEXT, false).
                    val isTypeDisabledInUI = dialog.isTrackTypeDisabled(trackType)
                    android.util.Log.d("TrackSelectionDialog", "Processing TrackType C.$trackType. UI selection - isDisabled: $isTypeDisabledInUI")
                    builder.setTrackTypeDisabled(trackType, isTypeDisabledInUI)
                    // Clearing before re-adding means an override the user removed in the UI does
                    // not survive, and each type's overrides come only from its own fragment.
                    builder.clearOverridesOfType(trackType)
                    android.util.Log.d("TrackSelectionDialog", "Cleared overrides for TrackType C.$trackType in builder.")

                    // A disabled type gets no overrides, even if its fragment still holds some.
                    if (!isTypeDisabledInUI) {
                        val overridesForThisTypeFromFragment = dialog.getOverridesForType(trackType)
                        if (overridesForThisTypeFromFragment.isNotEmpty()) {
                            android.util.Log.d("TrackSelectionDialog", "TrackType C.$trackType. Overrides selected in UI (from specific fragment, count: ${overridesForThisTypeFromFragment.size}):")
                            overridesForThisTypeFromFragment.forEach { (trackGroup, override) ->
                                val groupFormat = if (trackGroup.length > 0) trackGroup.getFormat(0) else null
                                val groupId = groupFormat?.id ?: "no_id"
                                val groupMimeType = groupFormat?.sampleMimeType ?: "unknown_mime"
                                val groupDerivedType = when (MimeTypes.getTrackType(groupMimeType)) {
                                    C.TRACK_TYPE_AUDIO -> "AUDIO"
                                    C.TRACK_TYPE_VIDEO -> "VIDEO"
                                    C.TRACK_TYPE_TEXT -> "TEXT"
                                    else -> "UNKNOWN_TYPE (${MimeTypes.getTrackType(groupMimeType)})"
                                }

                                val derivedTrackTypeConst = MimeTypes.getTrackType(groupMimeType)

                                // An override is kept only when the type derived from format 0's
                                // mime type equals the type being processed, which is the same
                                // rule setUpFragments used to hand overrides out. An empty group
                                // has mime "unknown_mime" and does not match any of the three
                                // types.
                                if (derivedTrackTypeConst == trackType) {
                                    android.util.Log.d("TrackSelectionDialog", "  Adding Override (Type Match) - Group (Format0 ID: $groupId, MimeType: $groupMimeType, DerivedType: $groupDerivedType, GroupLength: ${trackGroup.length}), SelectedIndices: ${override.trackIndices.joinToString()}")
                                    builder.addOverride(override)
                                } else {
                                    android.util.Log.e("TrackSelectionDialog", "  SKIPPING Override (Type Mismatch!) - For TrackType C.$trackType, found override for $groupDerivedType. Group (Format0 ID: $groupId, MimeType: $groupMimeType), SelectedIndices: ${override.trackIndices.joinToString()}")
                                }
                            }
                        } else {
                            android.util.Log.d("TrackSelectionDialog", "TrackType C.$trackType. No new overrides selected in UI (from specific fragment).")
                        }
                    } else {
                        android.util.Log.d("TrackSelectionDialog", "TrackType C.$trackType is disabled, no overrides will be applied.")
                    }
                }
                val newParameters = builder.build()
                android.util.Log.d("TrackSelectionDialog", "Finished building. New parameters to be applied: $newParameters")
                // The listener receives the built parameters before the click handler calls
                // dismiss.
                trackSelectionListener.onParametersSelected(newParameters)
            }

            // This has to run before the dialog is shown: onCreateView builds tabs from fragments
            // and trackTypeList, which are filled only here.
            dialog.setUpFragments(
                tracks,
                trackSelectionParameters,
                titleRes,
                allowAdaptiveSelections,
                allowMultipleOverrides,
                okClickListener,
                onDismissListener
            )
            return dialog
        }

        // Helper to get a label for a track type
        private fun getTrackTypeLabel(res: Resources, type: Int): String {
            // Throws for any type outside video, audio and text, so callers must pass one of those
            // three.
            return when (type) {
                C.TRACK_TYPE_AUDIO -> res.getString(R.string.exo_track_selection_title_audio)
                C.TRACK_TYPE_VIDEO -> res.getString(R.string.track_selection_title_video)
                C.TRACK_TYPE_TEXT -> res.getString(R.string.track_selection_title_text)
                else -> throw IllegalArgumentException()
            }
        }

        // Rebuilds the groups with sanitized support values
        private fun sanitizeTrackGroups(trackGroups: List<Tracks.Group>): List<Tracks.Group> {
            // One output group per input group, in the same order, each with the same track count
            // as the media group.
            val newGroups = ArrayList<Tracks.Group>(trackGroups.size)
            for (group in trackGroups) {
                val mediaGroup = group.mediaTrackGroup
                val trackCount = mediaGroup.length
                val supportTypes = IntArray(trackCount)
                for (i in supportTypes.indices) {
                    // Each value is first limited to the five known constants, and then
                    // exceeds-capabilities is raised to handled. Example: [FORMAT_HANDLED,
                    // FORMAT_EXCEEDS_CAPABILITIES, an unlisted value] becomes [FORMAT_HANDLED,
                    // FORMAT_HANDLED, FORMAT_UNSUPPORTED_TYPE].
                    var support = sanitizeTrackSupport(group.getTrackSupport(i))
                    // A track that exceeds the device's capabilities is passed on as handled
                    if (support == C.FORMAT_EXCEEDS_CAPABILITIES) {
                        support = C.FORMAT_HANDLED
                    }
                    supportTypes[i] = support
                }
                // Selection flags are copied track by track, so the view still shows which tracks
                // are currently playing.
                val isSelected = BooleanArray(trackCount)
                for (i in isSelected.indices) {
                    isSelected[i] = group.isTrackSelected(i)
                }
                // Only the support array is rebuilt. The media group, its adaptive support and the
                // per-track selection are passed through unchanged.
                newGroups.add(Tracks.Group(mediaGroup, group.isAdaptiveSupported, supportTypes, isSelected))
            }
            return newGroups
        }

        // Keeps the known support values, anything else becomes FORMAT_UNSUPPORTED_TYPE
        private fun sanitizeTrackSupport(support: Int): Int {
            // Any value outside these five, including newer or unknown constants, comes back as
            // FORMAT_UNSUPPORTED_TYPE.
            return if (support == C.FORMAT_UNSUPPORTED_TYPE ||
                       support == C.FORMAT_UNSUPPORTED_SUBTYPE ||
                       support == C.FORMAT_UNSUPPORTED_DRM ||
                       support == C.FORMAT_EXCEEDS_CAPABILITIES ||
                       support == C.FORMAT_HANDLED) {
                support
            } else {
                C.FORMAT_UNSUPPORTED_TYPE
            }
        }

        // Checks if a player has any tracks that the dialog can display
        fun hasSupportedTracks(player: Player): Boolean {
            // Uses the player's tracks at the time of the call. The dialog reads them again when
            // it is created.
            return hasSupportedTrackGroup(player.currentTracks)
        }

        /**
         * This returns false for an empty track list, or when no group's type is in trackTypes. In
         * that case create would produce a dialog with no tabs.
         */
        fun hasSupportedTrackGroup(tracks: Tracks): Boolean {
            // Returns at the first group whose Tracks.Group type is video, audio or text. This
            // test uses the group's type, while override filtering in setUpFragments and on OK
            // uses the mime-derived type.
            for (group in tracks.groups) {
                if (getTrackTypes().contains(group.type)) {
                    return true
                }
            }
            return false
        }
    }
}
