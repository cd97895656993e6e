package pending

/** An action kept to be run later. */
fun interface PendingAction {
    fun perform()
}
