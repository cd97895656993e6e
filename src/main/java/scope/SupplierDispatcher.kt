/*
 * Produces a lazily computed value from `captured`, choosing the branch by index. Index 0 calls
 * `findParts` for the fragment's package name and then returns an empty map. Index 1 parses the
 * session proto into a map and returns its entries as a list. Index 2 invokes the constructor's
 * lazy request, if one is set. Index 3 builds a type from the caller's return type. Any other
 * index wraps a property in a getter.
 */
package scope

import callables.CallableFunctions
import deserialized.Session
import reflection.Caller
import reflection.PropertyImpl
import reflection.TypeImpl
import typecheck.LazyTypeConstructor

internal class SupplierDispatcher(
    @JvmField val captured: Any,
    private val index: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (index) {
            0 -> run {
                val it = this.captured as PackageFragment
                it.context.components.partProvider.findParts(it.fqName.unsafe.value)
                ArrayList<Pair<Any?, Any?>>().toMap()
            }
            1 -> run {
                val it = this.captured as Session
                val context = it.context
                context.components.loader.parseJsonToMap(it.proto, context.nameResolver).toList()
            }
            2 -> run {
                val it = this.captured as LazyTypeConstructor
                // This returns null when `requestLazyValue` is unset. The cast throws if the
                // request returns something other than a List.
                it.requestLazyValue?.invoke() as List<*>?
            }
            3 -> run {
                val it = this.captured as Caller<*>
                // Throws NullPointerException if the descriptor has no return type.
                val tmpJavaType = it.descriptor.returnType!!
                TypeImpl(tmpJavaType, CallableFunctions(it, 1))
            }
            else -> run {
                val it = this.captured as PropertyImpl<*>
                PropertyImpl.Getter(it)
            }
        }
    }
}
