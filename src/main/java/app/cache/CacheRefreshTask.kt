/*
 * Runnable that resolves key through the owner, skips null or default entries, and, while holding
 * owner.c, stores the result and a value built from it under one shared derived key.
 */
package app.cache

import app.database.j1_2
import app.work.d_2
import w4.m_2
import app.cache.c_2

class CacheRefreshTask(private val owner: c_2, private val key: String) : Runnable {
    override fun run() {
        val key2 = owner.a.f.c(key)
        // Entries that still carry the default d_2.j are not tracked
        if (key2 != null && d_2.j != key2.j) {
            // Both writes happen under one lock on owner.c, so code that also locks owner.c never
            // sees f updated without i.
            synchronized(owner.c) {
                owner.f[j1_2.j(key2)] = key2
                owner.i[j1_2.j(key2)] =
                    m_2.a(owner.o, key2, owner.b.a(), owner)
            }
        }
    }
}
