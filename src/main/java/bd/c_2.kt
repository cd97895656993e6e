/*
 * Function object that passes its b_2 argument to d_2.l and returns the result; a null argument
 * throws at the non-null assertion.
 */
package bd

import vb.b_2

class c_2 : (b_2?) -> Any? {
    override fun invoke(it: b_2?): Any? {
        return d_2.l(it!!)
    }
}
