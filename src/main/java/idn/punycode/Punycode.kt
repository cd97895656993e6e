/*
 * Provides Punycode bias adaptation and digit-to-character mapping, plus the "xn--" prefix stored
 * once as an f_2 value.
 */
package idn.punycode

import of.f_2

object Punycode {

    @JvmField
    val acePrefix: f_2 = f_2.a_2.b("xn--")

    // Bias adaptation with base 36, damp 700 and skew 38
    @JvmStatic
    fun adaptBias(delta: Int, numPoints: Int, first: Boolean): Int {
        var _delta = delta / (if (first) 700 else 2)
        // Worked example with delta 1000, numPoints 2 and first false: 1000 / 2 = 500, then 500 +
        // 250 = 750. The loop runs once, giving 21 and k 36, and the result is 36 + 756 / 59 = 48.
        _delta += _delta / numPoints
        var k = 0
        while (_delta > 455) {
            _delta /= 35
            k += 36
        }
        return k + ((36 * _delta) / (_delta + 38))
    }

    // Maps 0..25 to 'a'..'z' and 26..35 to '0'..'9'
    @JvmStatic
    fun digitToBasic(digit: Int): Int {
        return when {
            digit < 26 -> digit + 97
            // Adding 22 moves 26..35 onto character codes 48..57; for example, digit 27 gives 49,
            // the character '1'.
            digit < 36 -> digit + 22
            else -> error("unexpected digit: $digit")
        }
    }
}
