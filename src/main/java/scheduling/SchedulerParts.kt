package scheduling

/** Held by ChannelSchedulerWorker; it calls nothing on them. */
class ShowFilter

class EpisodeMapper

class TimeSlotHelper
