package r1

/** The value that app.media.MiscUtils, a Callbacks.Handler, is handed. */
interface Destination
