package callbacks

import core.Unit
import app.functions.Function0

public class ReceiverInvokerTwo(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int
) : kotlin.jvm.internal.j_2(arity, receiver, owner, name, signature, flags), Function0<Unit> {

    /**
     * Throws ClassCastException when the bound receiver is not a ReceiverTarget; otherwise it
     * returns Unit.INSTANCE.
     */
    override fun invoke(): Unit {
        (receiver as ReceiverTarget).update()
        return Unit.INSTANCE
    }
}
