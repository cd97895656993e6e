package telmevan

import android.os.LocaleList

/** A list of locales, empty when none was set. */
class LocaleListCompat(@JvmField val wrapper: LocaleListWrapper) {
    companion object {
        @JvmField
        val EMPTY = LocaleListCompat(LocaleListWrapper(LocaleList.getEmptyLocaleList()))
    }
}

class LocaleListWrapper(private val locales: LocaleList) {
    fun isEmpty(): Boolean = locales.isEmpty
}
