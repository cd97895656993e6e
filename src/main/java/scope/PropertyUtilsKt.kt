/*
 * `hasNoGetter` is true exactly when the descriptor's `getter` is null.
 */
package scope

import descriptors.PropertyDescriptor

val PropertyDescriptor.hasNoGetter: Boolean get() = getter == null
