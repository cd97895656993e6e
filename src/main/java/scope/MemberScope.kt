/*
 * Defines the lookups for a class's members, by name or as sets of names. `EmptyScope` answers
 * every lookup with null or an empty collection.
 */
package scope

import javamodel.JavaField
import javamodel.JavaMethod
import javamodel.JavaNestedClass
import names.Name

interface MemberScope {
    fun getNestedClass(name: Name): JavaNestedClass?

    fun getMethodNames(): Set<Name>

    fun getField(name: Name): JavaField?

    fun getNestedClassNames(): Set<Name>

    fun getFieldNames(): Set<Name>

    fun getMethods(name: Name): Collection<JavaMethod>

    /**
     * A stateless singleton, so callers can use it where a scope is needed and every lookup should
     * find nothing.
     */
    object EmptyScope : MemberScope {
        override fun getNestedClass(name: Name): JavaNestedClass? = null

        override fun getMethodNames(): Set<Name> = emptySet()

        override fun getField(name: Name): JavaField? = null

        override fun getNestedClassNames(): Set<Name> = emptySet()

        override fun getFieldNames(): Set<Name> = emptySet()

        override fun getMethods(name: Name): Collection<JavaMethod> = emptyList()
    }
}
