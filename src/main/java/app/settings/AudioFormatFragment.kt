/*
 * Lets the user choose which of four audio codecs are enabled, showing one checkable action per
 * codec plus a cancel action. onCreateActions reads the comma-separated enabledAudioFormats
 * setting into enabledCodecs. Each click edits that set and writes it straight back. While the
 * fragment is resumed, a preference subscription hands off to DispatchFunction kind 0, which
 * re-reads the setting and resyncs every checkbox.
 */
package app.settings

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import guidedstep.GuidedActionFields
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.settings2.AppSettings
import g8.AppUtils
import g8.CodecSupport
import prirelor.quasi.tv.R

class AudioFormatFragment : GuidedStepSupportFragment() {
    /**
     * Codec keys that are currently enabled, kept in step with AppSettings.enabledAudioFormats. It
     * is replaced wholesale on create and on each preference emission, and changed in place on
     * clicks.
     */
    var enabledCodecs: MutableSet<String> = LinkedHashSet()
    /**
     * Action ids double as the keys here, so the click handler and DispatchFunction can map an
     * action back to its codec key. The cancel action uses -1, which stays out of this range.
     */
    val audioCodecNames: Map<Long, String> = mapOf(
        0L to "ac3",
        1L to "eac3",
        2L to "dca",
        3L to "truehd"
    )

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Empty pieces are dropped, so an empty setting gives an empty set and "ac3,,dca" gives
        // {ac3, dca}.
        enabledCodecs = AppSettings.enabledAudioFormats.split(",").filter { it.isNotEmpty() }.toMutableSet()
        for ((id, codecKey) in audioCodecNames) {
            // Codecs missing from CodecSupport.knownFormats get no action, so the list can hold
            // fewer than four entries and findActionById later returns null for them.
            CodecSupport.knownFormats[codecKey]?.let { formatName ->
                val action = GuidedActionFields()
                action.a = id
                action.c = formatName
                action.g = null
                action.d = null
                action.h = null
                action.b = null
                action.i = 0
                action.j = 524289
                action.k = 524289
                action.l = 1
                action.m = 1
                // Called only for its check: it throws IllegalStateException when the fragment has
                // no context.
                requireContext()
                // Checkbox action, checked when the codec is enabled
                action.f = 0x70 and 1.inv() or (if (enabledCodecs.contains(audioCodecNames[id])) 1 else 0)
                action.n = -1
                action.o = null
                actions.add(action)
            }
        }
        requireContext()
        val cancel = AppUtils.getStringResource(R.string.cancel)
        val goBack = AppUtils.getStringResource(R.string.go_back)
        val action2 = GuidedActionFields()
        // onGuidedActionClicked matches this id to pop the back stack.
        action2.a = -1L
        action2.c = cancel
        action2.g = null
        action2.d = goBack
        action2.h = null
        action2.b = null
        action2.i = 0
        action2.j = 524289
        action2.k = 524289
        action2.l = 1
        action2.m = 1
        action2.f = 112
        action2.n = 0
        action2.o = null
        actions.add(action2)
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val supportedFormats = AppUtils.getStringResource(R.string.supported_formats)
        return GuidanceStylist.Guidance(supportedFormats, AppUtils.getStringResource(R.string.supported_formats_desc), null, null)
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        val id = action.id
        if (audioCodecNames.containsKey(id)) {
            val key = audioCodecNames[action.id]
            if (key != null) {
                // The set keeps insertion order, so with {ac3} enabled, checking eac3 stores
                // "ac3,eac3".
                if (action.isChecked) {
                    enabledCodecs.add(key)
                } else {
                    enabledCodecs.remove(key)
                }
                AppSettings.enabledAudioFormats = enabledCodecs.joinToString(",")
            }
        } else {
            val actionId = action.id
            if (actionId == -1L) {
                parentFragmentManager.popBackStack()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Subscribed in onResume, so AutoDispose ends the subscription at the matching onPause and
        // a new one starts on the next resume.
        AppSettings.enabledAudioFormatsPreference.asObservable()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe({ DispatchFunction(this, 0)(it) }, { })
    }
}
