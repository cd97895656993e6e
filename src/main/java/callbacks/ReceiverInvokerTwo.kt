package callbacks

import app.functions.Function0

public class ReceiverInvokerTwo(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int
) : kotlin.jvm.internal.j_2(arity, receiver, owner, name, signature, flags), Function0<kotlin.Unit> {

    /**
     * Throws ClassCastException when the bound receiver is not a ReceiverTarget; otherwise it
     * returns kotlin.Unit.INSTANCE.
     */
    override fun invoke(): kotlin.Unit {
        (receiver as ReceiverTarget).update()
        return kotlin.Unit.INSTANCE
    }
}
