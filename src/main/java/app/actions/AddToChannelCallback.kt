package app.actions

/** The screen a channel's show or movie is added or removed from (ChannelScheduleDialogFragment). */
interface AddToChannelCallback
