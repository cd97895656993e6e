/*
 * Acts as a function object whose behaviour is chosen by index, with `captured` holding the state
 * that the chosen branch needs. Index 0 is the method filter of a `JavaClassScope`, which must be
 * passed as `captured`. Any other index adds a parameter, using `captured` as the type string, to
 * a function builder.
 */
package scope

import enhancement.Qualifiers
import enhancement.SignatureBuilder
import javamodel.JavaClass
import javamodel.JavaClassifierType
import javamodel.JavaMethod

internal class MethodFilterFunction(
    @JvmField val captured: Any,
    private val index: Int,
) : Function1<Any, Any> {
    override fun invoke(arg: Any): Any {
        return when (index) {
            0 -> run {
                val it = arg as JavaMethod
                val scope = this.captured as JavaClassScope
                if (scope.nameFilter.invoke(it)) {
                    // Object's hashCode, equals and toString declared on an interface are left out
                    !it.containingClass.klass.isInterface() || !run {
                        val name = it.name.asString()
                        when (name) {
                            "hashCode" -> it.valueParameters.isEmpty()
                            "equals" -> run {
                                // An `equals` with no parameters, or whose first parameter is not
                                // a classifier type, counts as no match and is kept.
                                // `equals(String)` is also kept, because its name is
                                // "java.lang.String".
                                val type = it.valueParameters.firstOrNull()?.type as? JavaClassifierType ?: return@run false
                                val classifier = type.classifier as? JavaClass
                                val fqName = classifier?.fqName
                                fqName != null && fqName.unsafe.value == "java.lang.Object"
                            }
                            "toString" -> it.valueParameters.isEmpty()
                            else -> false
                        }
                    }
                } else {
                    false
                }
            }
            else -> run {
                val type = this.captured as String
                val function = arg as SignatureBuilder.ClassBuilder.FunctionBuilder
                // The parameter gets default qualifiers, and the branch returns Unit so that it
                // fits the `Any` return type.
                function.parameter(type, Qualifiers.DEFAULT)
                Unit
            }
        }
    }
}
