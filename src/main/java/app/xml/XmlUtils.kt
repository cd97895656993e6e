/*
 * Small helpers for text output, XmlPullParser tag and attribute checks, and reporting missing
 * required fields. throwMissingFields builds its error text from set bits.
 */
package app.xml

import org.xmlpull.v1.XmlPullParser
import se.b_2
import ue.c_2

/**
 * A given converter always wins; otherwise Char uses the char overload and other objects use
 * toString().
 */
fun appendTo(dest: Appendable, item: Any?, convert: ((Any?) -> CharSequence?)?) {
    when {
        convert != null -> dest.append(convert.invoke(item))
        item == null || item is CharSequence -> dest.append(item as CharSequence?)
        item is Char -> dest.append(item)
        else -> dest.append(item.toString())
    }
}

/**
 * Matches only by local name, ignoring namespace; returns the first match or null.
 */
fun XmlPullParser.getAttributeValue(name: String): String? {
    for (i in 0 until attributeCount) {
        if (getAttributeName(i) == name) {
            return getAttributeValue(i)
        }
    }
    return null
}

fun XmlPullParser.isEndTag(name: String): Boolean {
    return eventType == XmlPullParser.END_TAG && this.name == name
}

fun XmlPullParser.isStartTag(name: String): Boolean {
    return eventType == XmlPullParser.START_TAG && this.name == name
}

fun throwMissingFields(seen: Int, descriptorSize: Int, descriptor: c_2) {
    val missing = ArrayList<Any>()
    var i = 0
    // The bits set in descriptorSize but not in seen; for example 0b111 and 0b101 give 0b010, so
    // only index 1 is collected.
    var bits = descriptorSize and seen.inv()
    while (i < 32) {
        if (bits and 1 != 0) {
            missing.add(descriptor.f(i))
        }
        i++
        bits = bits ushr 1
    }
    val reqArgs = descriptor.a()
    // One missing entry gets the singular message; several are listed together.
    throw b_2(
        if (missing.size == 1) {
            "Field '${missing[0]}' is required for type with serial name '$reqArgs', but it was missing"
        } else {
            "Fields $missing are required for type with serial name '$reqArgs', but they were missing"
        },
        null
    )
}
