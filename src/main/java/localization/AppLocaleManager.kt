package localization

import android.app.LocaleManager
import android.content.Context
import android.os.LocaleList
import java.lang.ref.WeakReference
import telmevan.LocaleListCompat

/** The app's locale delegates and the locales they asked for (tasks.ActivityTaskRunnable kind 1 syncs them). */
object AppLocaleManager {
    @JvmField
    val instances = Delegates()

    @JvmField
    var appLocales: LocaleListCompat? = null

    @JvmField
    var initialized = false

    /** A delegate that may still hold the app's context. */
    interface Delegate {
        fun getAppContext(): Context?
    }

    /** Weak references to the live delegates. */
    class Delegates : ArrayList<WeakReference<Delegate>>() {
        inner class ElementIterator : MutableIterator<WeakReference<Delegate>> by iterator()
    }

    object Api33Impl {
        fun getLocales(localeManager: Any): LocaleList = (localeManager as LocaleManager).applicationLocales

        fun setApplicationLocales(localeManager: Any, locales: LocaleList) {
            (localeManager as LocaleManager).applicationLocales = locales
        }
    }

    object Api24Impl {
        fun forLanguageTags(tags: String): LocaleList = LocaleList.forLanguageTags(tags)
    }
}
