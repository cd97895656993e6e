// Stand-in for the program-guide library's util object (shrunk to a5.j1_2): b is the schedule last scrolled to,
// which a row focuses when it is laid out.
package a5

object j1_2 {
    @JvmField var b: h6.b_2<*>? = null
}
