package unnamed

import androidx.fragment.app.Fragment
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.User

/**
 * Answers battle invites from a list: play(...) takes the invite and starts the recording flow
 * that responds to it (against its author, with a draft or beat when given). The flow reads the
 * kind of answer (feat, audio or video) from the invite itself. The listener hears onFinish once
 * the flow has started; release drops the fragment and the listener.
 */
class InviteActions(private var fragment: Fragment?, private var listener: StateListener?) {

    fun play(author: User?, invite: Invite, draft: DraftItem?, isFeat: Boolean, isVideo: Boolean, noOpponent: Boolean, beat: Beat?) {
        val context = fragment?.context ?: return
        Logger.debug("invite %s: respond (feat=%b, video=%b)", invite.uid, isFeat, isVideo)
        RecordingFlow.start(context, noOpponent = noOpponent, invite = invite, author = author, draft = draft, beat = beat)
        listener?.onFinish()
    }

    fun release() {
        fragment = null
        listener = null
    }
}
