package x8

import event.PlaybackEndedEvent
import org.greenrobot.eventbus.EventBus

/** Posted 10 seconds after playback ended: the ended state is over. */
class m_2 : Runnable {
    override fun run() = EventBus.getDefault().post(PlaybackEndedEvent(false))
}
