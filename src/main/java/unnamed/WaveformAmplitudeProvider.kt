package unnamed

import com.zenratra.battleme.section.video.view.StaticWaveformView

/**
 * Returns StaticWaveformView.thumbRadius as a float each time it is invoked.
 */
object WaveformAmplitudeProvider: ()->Float {
    fun getAmplitude(): Float {
        return StaticWaveformView.thumbRadius
    }

    override fun invoke() = getAmplitude()
}
