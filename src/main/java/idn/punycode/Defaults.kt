/*
 * Holds one shared a_2 instance, created when Defaults is first accessed.
 */
package idn.punycode

import util.a_2

object Defaults {

    @JvmField
    val defaultHelper: a_2 = a_2()
}
