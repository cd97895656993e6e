/*
 * One class implements two small interfaces. invoke only casts its argument, and a scores a codec
 * value by its string field a: 1 for the two prefixes, -1 for one name below API 26, and 0
 * otherwise. The companion hands a migration the wrapped connection.
 */
package app.migration

import android.os.Build
import util.p_2
import r1.b_2
import z1.m_2
import z1.s_2

class CodecRanker private constructor(
    private val mode: Int
) : p_2.a_2, s_2.f_2 {

    constructor() : this(3)

    constructor(event: b_2.a_2, value: Int) : this(1)

    constructor(event: b_2.a_2, enabled: Boolean) : this(2)

    companion object {
        @JvmStatic
        fun migrateConnection(migration: MigrationStep, connection: h4.a_2) {
            // Other connection types are ignored, so the step never runs for them.
            if (connection is k4.a_2) {
                migration.migrate(connection.a)
            }
        }
    }

    override fun invoke(p1: Any?) {
        // The listener is left untouched in every mode
        p1 as b_2
    }

    override fun a(codec: Any?): Int {
        val info = codec as m_2
        return when {
            info.a.startsWith("OMX.google") -> {
                1
            }

            info.a.startsWith("c2.android") -> {
                1
            }

            Build.VERSION.SDK_INT < 26 && info.a == "OMX.MTK.AUDIO.DECODER.RAW" -> -1
            else -> 0
        }
    }
}
