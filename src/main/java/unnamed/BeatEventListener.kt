package unnamed

import com.zenratra.battleme.v2.model.Beat

/**
 * The beats screen, as its pages (BeatsPageFragment) reach it: a beat picked (to record on, after
 * downloading it if needed), a beat's preview played or paused, a beat changed on one page (e.g.
 * made a favourite) that the other pages must show.
 */
interface BeatEventListener {
    fun onBeatClicked(beat: Beat)

    fun onPlayClicked(beat: Beat)

    fun onBeatChanged(beat: Beat)
}
