/*
 * Runs one of several deferred jobs chosen by the taskId given at construction, casting the
 * untyped target to the type that branch needs. Id 0 refreshes an ArgumentFragment, and id 2
 * forwards a MainActivity's pending payload. Id 3 moves a ChildViewLayout's children between an
 * item group and a staging group by available width, and id 1 sets up app locales on API 33+. Id 4
 * runs a multicast receive loop, and any other id finishes an EditProfileFragment's activity with
 * a result. A target of the wrong type for its id throws ClassCastException.
 */
package tasks

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import app.channel.export.MulticastDiscovery
import prirelor.quasi.tv.ui.MainActivity
import java.net.DatagramPacket
import telmevan.LocaleListCompat
import telmevan.LocaleListWrapper
import localization.AppLocaleManager
import logging.Logger
import app.profile.EditProfileFragment
import storage.LocaleStore
import text.CharsetHolder
import layout.ChildViewLayout

public class ActivityTaskRunnable : Runnable {
    /**
     * Selects the branch taken in run and cannot change after construction.
     */
    @JvmField
    val taskId: Int

    /**
     * Object the chosen branch acts on; its required type depends on taskId and is checked only by
     * the cast in run.
     */
    @JvmField
    val target: Any?

    constructor(target: Any?, taskId: Int) {
        this.target = target
        this.taskId = taskId
    }

    override fun run() {
        val target = this.target
        when (this.taskId) {
            0 -> {
                (target as ArgumentFragment).refresh()
                return
            }
            2 -> {
                val activity = target as MainActivity
                val payload = activity.pendingPayload
                // Nothing happens when no payload is pending.
                if (payload != null) {
                    activity.onVerifyPurchasePayload(payload)
                }
                return
            }
            3 -> {
                val layout = target as ChildViewLayout
                val expandAnimator = layout.expandAnimator
                val moreButton = layout.moreButton
                val root = layout.root
                val stagingGroup = layout.stagingGroup
                val itemGroup = layout.itemGroup
                // The whole reflow is skipped when either group is null.
                if (itemGroup != null && stagingGroup != null) {
                    // Width available for content inside the root's horizontal padding.
                    val maxWidth = root.width -
                            root.paddingLeft -
                            root.paddingRight

                    // move children that previously overflowed back into the item group
                    while (stagingGroup.childCount > 1) {
                        // Index childCount - 2 leaves the staging group's last child in place;
                        // children are taken from the end and each inserted at index 0 of
                        // itemGroup, so their order is restored. Example: staging [a, b, X] moves
                        // b, then a, giving itemGroup [a, b, ...].
                        val child = stagingGroup.getChildAt(stagingGroup.childCount - 2)
                        stagingGroup.removeViewAt(stagingGroup.childCount - 2)
                        itemGroup.addView(child, 0)
                    }

                    if (moreButton != null) {
                        moreButton.visibility = View.GONE
                    }

                    // start with the width of the trailing view
                    var trailingWidth = ChildViewLayout
                            .measureWidth(layout.trailingView)

                    // the last child is excluded
                    for (i in 0 until itemGroup.childCount - 1) {
                        trailingWidth += ChildViewLayout
                                .measureWidth(itemGroup.getChildAt(i))
                    }

                    // Example: maxWidth 300, trailing view 50, and non-last children 120, 100 and
                    // 90 give 360, which exceeds 300, so overflow handling starts.
                    if (trailingWidth > maxWidth) {
                        if (moreButton != null) {
                            moreButton.visibility = View.VISIBLE
                            // The more button takes space once shown, so its width joins the
                            // total.
                            trailingWidth += ChildViewLayout
                                    .measureWidth(moreButton)
                        }

                        val overflow = ArrayList<View>()

                        // the last child is excluded here as well
                        for (i in 0 until itemGroup.childCount - 1) {
                            val child = itemGroup.getChildAt(i)

                            // Children leave from the front until the rest fits; in the example,
                            // with a 40-wide more button the total 400 minus 120 gives 280, which
                            // is at most 300, so only the first child overflows. If it never fits,
                            // every non-last child overflows.
                            trailingWidth -= ChildViewLayout
                                    .measureWidth(child)

                            overflow.add(child)

                            if (trailingWidth <= maxWidth) {
                                break
                            }
                        }

                        if (!overflow.isEmpty()) {
                            // Overflowed children are always a prefix of itemGroup, so removing
                            // from index 0 drops exactly them.
                            itemGroup.removeViews(0, overflow.size)
                            for (i in 0 until overflow.size) {
                                // Each is inserted before the staging group's last child, which
                                // keeps their order and leaves that child last.
                                stagingGroup.addView(overflow[i],
                                        stagingGroup.childCount - 1)
                            }
                        }
                    } else {
                        val indicatorView = layout.indicatorView
                        // When everything fits, expansion starts only if the indicator is visible
                        // and the expand animation has not already started; collapse is cancelled
                        // first so the two do not run together.
                        if (indicatorView != null && indicatorView.visibility
                                == View.VISIBLE && !expandAnimator.isStarted) {
                            layout.collapseAnimator.cancel()
                            expandAnimator.start()
                        }
                    }
                }
                return
            }
            1 -> {
                val ctxIn = target as Context
                val sdkInt = Build.VERSION.SDK_INT
                // Runs only while the component below is not yet enabled; enabling it at the end
                // makes later runs skip this block.
                if (sdkInt >= 33) {
                    val componentName = ComponentName(ctxIn,
                            "androidx.appcompat.app.AppLocalesMetadataHolderService")
                    if (ctxIn.packageManager
                                    .getComponentEnabledSetting(componentName)
                            != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        val localesCompat: LocaleListCompat
                        if (sdkInt >= 33) {
                            // locale service of the first registered manager that still has a context
                            var localeManager: Any? = null
                            val iterator = AppLocaleManager.instances.ElementIterator()
                            while (iterator.hasNext()) {
                                // Entries whose get() returns null, or whose manager has no app
                                // context, are skipped.
                                val manager = iterator.next().get() ?: continue
                                val ctxMgr = manager.getAppContext() ?: continue
                                localeManager = ctxMgr.getSystemService("locale")
                                break
                            }
                            // Without any usable manager, the current locales count as empty.
                            if (localeManager != null) {
                                val locales = AppLocaleManager.Api33Impl.getLocales(localeManager)
                                localesCompat = LocaleListCompat(LocaleListWrapper(locales))
                            } else {
                                localesCompat = LocaleListCompat.EMPTY
                            }
                        } else {
                            localesCompat = AppLocaleManager.appLocales ?: LocaleListCompat.EMPTY
                        }
                        // The stored tag is pushed to the system locale service only when no app
                        // locales are set, so an existing system-side choice is kept.
                        if (localesCompat.wrapper.isEmpty()) {
                            val storedTag = LocaleStore.getStoredLocaleTag(ctxIn)
                            val localeManager = ctxIn.getSystemService("locale")
                            if (localeManager != null) {
                                AppLocaleManager.Api33Impl.setApplicationLocales(localeManager,
                                        AppLocaleManager.Api24Impl.forLanguageTags(storedTag))
                            }
                        }
                        // DONT_KILL_APP keeps the process running while the component state
                        // changes.
                        ctxIn.packageManager.setComponentEnabledSetting(componentName,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP)
                    }
                }
                // Set on every path, including below API 33 and when the component was already
                // enabled.
                AppLocaleManager.initialized = true
                return
            }
            4 -> {
                val discoveryMcast = target as MulticastDiscovery
                val mcSocket = discoveryMcast.socket
                try {
                    // One buffer is reused for every datagram; only the first length bytes are
                    // decoded, and a datagram longer than 1024 bytes is truncated.
                    val buffer = ByteArray(1024)
                    mcSocket.joinGroup(discoveryMcast.group)

                    // The flag is read on each pass, so clearing it ends the loop once the current
                    // receive returns.
                    while (discoveryMcast.joined) {
                        try {
                            val packetRx = DatagramPacket(buffer, buffer.size)
                            mcSocket.receive(packetRx)
                            val data = packetRx.data
                            val dataStr = String(data, 0, packetRx.length, CharsetHolder.charset)
                            discoveryMcast.handleMessage(dataStr)
                        } catch (outER: Throwable) {
                            // A per-packet failure is logged and the loop continues; a failure in
                            // joinGroup skips the loop and is logged by the outer catch.
                            Logger.logger.logError("safeRun %s", outER, outER.message)
                        }
                    }
                } catch (t: Throwable) {
                    Logger.logger.logError("safeRun %s", t, t.message)
                }
                return
            }
            else -> {
                val fragment = target as EditProfileFragment
                try {
                    val act = fragment.activity
                    if (act != null) {
                        val intent = Intent()
                        intent.putExtra("changed", true)
                        // -1 is Activity.RESULT_OK; a detached fragment with a null activity makes
                        // this a no-op, and any exception is logged rather than propagated.
                        act.setResult(-1, intent)
                        act.finish()
                    }
                } catch (thrown: Throwable) {
                    Logger.logger.logError("safeRun %s", thrown, thrown.message)
                }
                return
            }
        }
    }
}
