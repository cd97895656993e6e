package prirelor.quasi.tv.ui.guide

/** Orders by text, ignoring case (the guide's channel order). */
class CaseInsensitiveComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = a.toString().compareTo(b.toString(), ignoreCase = true)
}
