/*
 * Keeps Tokens keyed by TokenKey in insertion order, creating them lazily and removing them singly
 * or by work spec.
 */
package app.tokens

import database.TokenKey
import work.Token

class TokenStore {
    val map = LinkedHashMap<TokenKey, Token>()

    fun removeAllFor(workSpecId: String): List<Token> {
        // Matches are copied to a separate map first, so the removals do not change a map while it
        // is being iterated.
        val filtered = map.filterKeys { it.workSpecId == workSpecId }
        filtered.keys.forEach { map.remove(it) }
        return filtered.values.toList()
    }

    fun remove(id: TokenKey): Token? {
        return map.remove(id)
    }

    fun getOrCreate(id: TokenKey): Token {
        return map.getOrPut(id) { Token(id) }
    }
}
