package app.events

/** The sync server tells that its server changed. */
class ServerChangedEvent
