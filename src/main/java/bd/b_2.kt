/*
 * Function object that maps a k_2 to whatever its d_4 call returns.
 */
package bd

import vb.k_2

object b_2 : (k_2) -> Any? {
    override fun invoke(it: k_2): Any? {
        return it.d_4()
    }
}
