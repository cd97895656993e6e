/*
 * Returns the view model stored under a key when it is an instance of the requested class;
 * otherwise it creates one with the factory and stores it under that key. All of this happens
 * under one lock per provider.
 */
package viewmodel

import androidx.lifecycle.p0_2
import androidx.lifecycle.r0_2
import androidx.lifecycle.s0_2
import app.database.CommonUtils
import g1.a_2
import g1.b_2
import kotlin.reflect.KClass

class ViewModelProviderImpl(
    val store: s0_2,
    val factory: r0_2.b_2?,
    val defaultExtras: a_2
) {
    val lock = CommonUtils()

    fun <T : p0_2> get(modelClass: KClass<T>, key: String): T {
        synchronized(lock) {
            val viewModel = store.a[key]
            return when {
                modelClass.isInstance(viewModel) -> {
                    // An existing match is passed to factory.d only when the factory is an
                    // r0_2.d_2, and is then returned unchanged.
                    if (factory is r0_2.d_2) {
                        factory.d(viewModel!!)
                    }
                    viewModel as T
                }
                else -> {
                    val extras = b_2(defaultExtras)
                    // The key goes into the extras under r0_2.a, so the factory receives it along
                    // with defaultExtras.
                    extras.a.put(r0_2.a, key)
                    // If the factory lacks a method, AbstractMethodError moves creation to the
                    // next call: first c with the class and extras, then b with the Java class and
                    // extras, then a with the Java class only. A null factory throws here.
                    val instance = try {
                        factory!!.c(modelClass, extras)
                    } catch (e: AbstractMethodError) {
                        try {
                            factory!!.b(modelClass.java, extras)
                        } catch (e: AbstractMethodError) {
                            factory!!.a(modelClass.java)
                        }
                    }
                    // An entry already under the key, such as one of another class, is replaced
                    // and then has a() called on it.
                    store.a.put(key, instance)?.a()
                    instance
                }
            }
        }
    }
}
