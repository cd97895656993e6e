package text

import java.nio.charset.Charset

/** The charset of the LAN discovery messages. */
object CharsetHolder {
    @JvmField
    val charset: Charset = Charsets.UTF_8
}
