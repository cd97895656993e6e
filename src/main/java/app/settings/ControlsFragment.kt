/*
 * Builds a Leanback guided-step screen for remapping remote keys. It shows a toggle for
 * AppSettings.showControls, then one expandable entry per index in KeyAction.keys, then a cancel
 * entry. Each key entry's sub-actions list every KeyAction value. Picking one writes that button
 * id into the matching KeyAction property, then relabels the parent entry through findActionById
 * and notifyActionChanged.
 */
package app.settings

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import guidedstep.GuidedActionFields
import app.controls.KeyAction
import logging.Logger
import app.settings2.AppSettings
import g8.AppUtils
import prirelor.quasi.tv.R

class ControlsFragment : GuidedStepSupportFragment() {

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Throws IllegalStateException when the fragment is detached; the returned context is
        // unused, so this acts only as an attachment check.
        requireContext()
        val title = AppUtils.getStringResource(R.string.show_controls)
        val desc = AppUtils.getStringResource(R.string.show_controls_desc)
        // Lowest bit marks the action as checked
        val flags: Int = (0x70 and 1.inv()) or if (AppSettings.showControls) 1 else 0
        actions += GuidedActionFields().apply {
            a = -2L
            c = title
            g = null
            d = desc
            h = null
            b = null
            i = 0
            j = 524289
            k = 524289
            l = 1
            m = 1
            f = flags
            n = -1
            o = null
        }
        // Indexes 0..11 here must match actionMap and the when in onSubGuidedActionClicked, so all
        // three change together.
        val descMap = mapOf(
            0 to AppUtils.getStringResource(R.string.center),
            1 to AppUtils.getStringResource(R.string.up),
            2 to AppUtils.getStringResource(R.string.down),
            3 to AppUtils.getStringResource(R.string.left),
            4 to AppUtils.getStringResource(R.string.right),
            5 to AppUtils.getStringResource(R.string.play_pause),
            6 to AppUtils.getStringResource(R.string.channel_up),
            7 to AppUtils.getStringResource(R.string.channel_down),
            8 to AppUtils.getStringResource(R.string.play),
            9 to AppUtils.getStringResource(R.string.pause),
            10 to AppUtils.getStringResource(R.string.fast_forward),
            11 to AppUtils.getStringResource(R.string.rewind)
        )

        val actionMap = mapOf(
            0 to KeyAction.centerAction,
            1 to KeyAction.upAction,
            2 to KeyAction.downAction,
            3 to KeyAction.leftAction,
            4 to KeyAction.rightAction,
            5 to KeyAction.playPauseAction,
            6 to KeyAction.channelUpAction,
            7 to KeyAction.channelDownAction,
            8 to KeyAction.playAction,
            9 to KeyAction.pauseAction,
            10 to KeyAction.fastForwardAction,
            11 to KeyAction.rewindAction
        )

        // Build the tree
        KeyAction.keys.forEach { key ->
            val control = descMap[key] ?: AppUtils.getStringResource(R.string.unknown)
            // A key outside 0..11 gets the unknown label and, through this fallback, the current
            // rewind mapping as its selected value.
            val value = actionMap[key] ?: KeyAction.rewindAction
            val subActions = KeyAction.values().map { buttonAction ->
                val action = KeyAction.fromId(buttonAction.id).label
                requireContext()
                GuidedActionFields().apply {
                    // Packs key index and button id into one number: key 3 with button id 7 gives
                    // 30007, which onSubGuidedActionClicked splits with / and % 10000. This
                    // round-trips only while button ids stay below 10000.
                    a = (key * 10000 + buttonAction.id).toLong()
                    c = action
                    g = null
                    d = null
                    h = null
                    b = null
                    i = 0
                    j = 524289
                    k = 524289
                    l = 1
                    m = 1
                    // Only the choice equal to the key's current value gets 113; the rest get 112.
                    f = (0x70 and 1.inv()) or if (value == buttonAction.id) 1 else 0
                    n = 1
                    o = null
                }
            }

            requireContext()
            // The parent entry starts with the label of the current assignment;
            // onSubGuidedActionClicked replaces it after each change.
            val action = KeyAction.fromId(value).label
            actions += GuidedActionFields().apply {
                a = key.toLong()
                c = control
                g = null
                d = action
                h = null
                b = null
                i = 0
                j = 524289
                k = 524289
                l = 1
                m = 1
                f = 112
                n = 0
                o = subActions
            }
        }


        // Cancel
        requireContext()
        val title2 = AppUtils.getStringResource(R.string.cancel)
        val desc2 = AppUtils.getStringResource(R.string.go_back)
        actions += GuidedActionFields().apply {
            a = -1L
            c = title2
            g = null
            d = desc2
            h = null
            b = null
            i = 0
            j = 524289
            k = 524289
            l = 1
            m = 1
            f = 112
            n = 0
            o = null
        }
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title = AppUtils.getStringResource(R.string.controls)
        val desc = AppUtils.getStringResource(R.string.controls_desc)
        return GuidanceStylist.Guidance(title, desc, null, null)
    }

    override fun onGuidedActionClicked(action: GuidedAction) {

        if (action.id == -1L) {
            parentFragmentManager.popBackStack()
        } else if (action.id == -2L) {
            // Flips the stored preference, then mirrors it into the row's checked state so the UI
            // matches without rebuilding the actions.
            AppSettings.showControls = !AppSettings.showControls
            action.isChecked = AppSettings.showControls
        }
    }

    override fun onSubGuidedActionClicked(action: GuidedAction): Boolean {

        // Sub-action ids are key index * 10000 + button action id
        val key = (action.id % 10000).toInt()
        // For 30007, key becomes 7 (the button id) and actionType 3 (the key index), so the when
        // below sets leftAction to 7.
        val actionType = (action.id / 10000).toInt()

        Logger.debug("ALEX updating $actionType action to $key")

        // An actionType outside 0..11 changes nothing and only logs an error; the relabel below
        // still runs.
        when (actionType) {
            0 -> KeyAction.centerAction = key
            1 -> KeyAction.upAction = key
            2 -> KeyAction.downAction = key
            3 -> KeyAction.leftAction = key
            4 -> KeyAction.rightAction = key
            5 -> KeyAction.playPauseAction = key
            6 -> KeyAction.channelUpAction = key
            7 -> KeyAction.channelDownAction = key
            8 -> KeyAction.playAction = key
            9 -> KeyAction.pauseAction = key
            10 -> KeyAction.fastForwardAction = key
            11 -> KeyAction.rewindAction = key
            else -> Logger.error("Unknown action.  Cannot update button action")
        }

        // Key entries were built with the key index as their value, so this finds the row to
        // relabel. When nothing matches, no description changes.
        findActionById(actionType.toLong())?.apply {
            description = KeyAction.fromId(key).label
        }

        notifyActionChanged(actionType.toLong())
        // Returning true tells Leanback to collapse the sub-action list after the choice.
        return true
    }

}
