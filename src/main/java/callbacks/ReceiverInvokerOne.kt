/*
 * Adapts a zero-argument Unit function to a bound call: each invoke casts the stored receiver to
 * ReceiverTarget and calls its update method.
 */
package callbacks

import app.functions.Function0

public class ReceiverInvokerOne(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int
) : kotlin.jvm.internal.j_2(arity, receiver, owner, name, signature, flags), Function0<kotlin.Unit> {

    override fun invoke(): kotlin.Unit {
        (receiver as ReceiverTarget).update()
        return kotlin.Unit.INSTANCE
    }
}
