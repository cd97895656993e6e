package scope

import javamodel.JavaClass
import javamodel.JavaField
import javamodel.JavaMember
import javamodel.JavaMethod
import javamodel.JavaNestedClass
import names.Name

/**
 * A [MemberScope] over the members of [jClass] that pass [nameFilter].
 *
 * @param jClass the java class for which a scope will be created.
 * @param nameFilter the name filtering function.
 */
class JavaClassScope(val jClass: JavaClass, val nameFilter: (JavaMember) -> Boolean) : MemberScope {
    /**
     * Accepts the methods that pass [nameFilter], except Object's members declared on an interface.
     */
    @Suppress("UNCHECKED_CAST")
    private val methodFilter = MethodFilterFunction(this, 0) as (JavaMethod) -> Boolean

    /**
     * The methods in the [jClass] accepted by [methodFilter], grouped by name.
     */
    private val methodsByName = jClass.methods.asSequence().filter(methodFilter).groupBy(JavaMethod::getName)

    /**
     * The fields in the [jClass] filtered by [nameFilter], by name.
     */
    private val fieldsByName = jClass.fields.asSequence().filter(nameFilter).associate { it.name to it }

    /**
     * All inner classes in the [jClass] filtered by [nameFilter].
     */
    private val nestedClassesByName = jClass.nestedClasses.filter(nameFilter)
        .associate { it.name to it }

    /**
     * Rebuilt from jClass on each call in declaration order; a duplicate name appears once.
     */
    override fun getFieldNames(): Set<Name> =
        jClass.fields.asSequence().filter(nameFilter).mapTo(LinkedHashSet(), JavaField::getName)

    /**
     * For duplicate names, fieldsByName holds the last matching field.
     */
    override fun getField(name: Name): JavaField? =
        fieldsByName[name]

    /**
     * Uses the same methodFilter as methodsByName, so every name listed here has a non-empty
     * getMethods result.
     */
    override fun getMethodNames(): Set<Name> =
        jClass.methods.asSequence().filter(methodFilter).mapTo(LinkedHashSet(), JavaMethod::getName)

    /**
     * An unknown name gives an empty collection, never null.
     */
    override fun getMethods(name: Name): Collection<JavaMethod> =
        methodsByName[name].orEmpty()

    /**
     * Only nested classes that passed nameFilter are listed.
     */
    override fun getNestedClassNames(): Set<Name> =
        nestedClassesByName.keys

    override fun getNestedClass(name: Name): JavaNestedClass? =
        nestedClassesByName[name]
}
