/*
 * Inflates a seven-bar equalizer and converts between seek bar positions and gain in dB. Each bar
 * runs from 0 to 12 in one-dB steps, which bandToDb maps to -6 through +6 and dbToProgress maps
 * back. One shared listener finds which bar moved and reports it to onProgressChangeListener as a
 * band from 1 to 7. applyDbValues takes values indexed the same way.
 */
package com.zenratra.battleme.v2.ui.view.studio

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import com.zenratra.battleme.R
import unnamed.UiUtils

class StudioEqualizerView : FrameLayout {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Receives a band from 1 to 7 and its gain in dB. While this is null, bar changes are dropped.
     */
    var onProgressChangeListener: OnProgressChangeListener? = null

    fun createSeekBarListener() = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            onProgressChangeListener?.let {
                // The band number comes from matching the bar against the seven inflated bars in
                // order. A bar not in this view returns without calling the listener.
                val band = when (seekBar) {
                    findViewById<SeekBar>(R.id.seekBarFrequency0) -> 1
                    findViewById<SeekBar>(R.id.seekBarFrequency1) -> 2
                    findViewById<SeekBar>(R.id.seekBarFrequency2) -> 3
                    findViewById<SeekBar>(R.id.seekBarFrequency3) -> 4
                    findViewById<SeekBar>(R.id.seekBarFrequency4) -> 5
                    findViewById<SeekBar>(R.id.seekBarFrequency5) -> 6
                    findViewById<SeekBar>(R.id.seekBarFrequency6) -> 7
                    else -> return
                }
                // fromUser is not checked, so progress set by applyDbValues also reaches the
                // listener.
                it.onProgressChanged(band, bandToDb(progress))
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
        override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
    }

    /**
     * Progress 0 gives -6 dB, progress 6 gives 0 dB, and progress 12 gives +6 dB.
     */
    fun bandToDb(progress: Int): Float {
        return -6 + progress * 1.0f
    }

    /**
     * Values at or beyond ±6 are clamped to 0 or 12. Otherwise the sum is truncated toward zero,
     * so 2.7 dB gives 8.7 and then 8, and -2.5 dB gives 3.5 and then 3.
     */
    fun dbToProgress(band: Float): Int {
        return when {
            band <= -6 -> 0
            band >= 6 -> 12
            else -> (6 + band).toInt() / 1
        }
    }

    fun initView(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_mixing_equalizer_bottom, this, true)

        // Only when the context is an Activity is the container's height set to the x value
        // returned by UiUtils.getScreenSize.
        if (context is Activity) {
            findViewById<LinearLayout>(R.id.containerRotated)
                .apply {
                    layoutParams.height = UiUtils.getScreenSize(context).x
                }
        }

        val seekBarListener = createSeekBarListener()

        findViewById<SeekBar>(R.id.seekBarFrequency0).apply {
            setOnSeekBarChangeListener(seekBarListener)
            // A maximum of 12 gives thirteen positions, one per dB from -6 to +6, which matches
            // bandToDb and dbToProgress.
            max = 12
        }

        findViewById<SeekBar>(R.id.seekBarFrequency1).apply {
            setOnSeekBarChangeListener(seekBarListener)
            max = 12
        }

        findViewById<SeekBar>(R.id.seekBarFrequency2).apply {
            setOnSeekBarChangeListener(seekBarListener)
            max = 12
        }

        findViewById<SeekBar>(R.id.seekBarFrequency3).apply {
            setOnSeekBarChangeListener(seekBarListener)
            max = 12
        }

        findViewById<SeekBar>(R.id.seekBarFrequency4).apply {
            setOnSeekBarChangeListener(seekBarListener)
            max = 12
        }

        findViewById<SeekBar>(R.id.seekBarFrequency5).apply {
            setOnSeekBarChangeListener(seekBarListener)
            max = 12
        }

        findViewById<SeekBar>(R.id.seekBarFrequency6).apply {
            setOnSeekBarChangeListener(seekBarListener)
            max = 12
        }
    }

    fun applyDbValues(dbValues: FloatArray) {
        // The array index is used as the band number. Indices 1 to 7 set the seven bars in order,
        // and index 0 or any index above 7 is skipped.
        dbValues.forEachIndexed { bandNumber, db ->
            val value = dbToProgress(db)
            when (bandNumber) {
                1 -> findViewById<SeekBar>(R.id.seekBarFrequency0).apply { progress = value }
                2 -> findViewById<SeekBar>(R.id.seekBarFrequency1).apply { progress = value }
                3 -> findViewById<SeekBar>(R.id.seekBarFrequency2).apply { progress = value }
                4 -> findViewById<SeekBar>(R.id.seekBarFrequency3).apply { progress = value }
                5 -> findViewById<SeekBar>(R.id.seekBarFrequency4).apply { progress = value }
                6 -> findViewById<SeekBar>(R.id.seekBarFrequency5).apply { progress = value }
                7 -> findViewById<SeekBar>(R.id.seekBarFrequency6).apply { progress = value }
            }
        }
    }

    fun setVisible(show: Boolean) {
        // Uses GONE rather than INVISIBLE, so the hidden view takes no layout space.
        visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setProgressDrawables(drawableId: Int) {
        // Each bar gets its own call to UiUtils.getDrawable for the same resource id.
        findViewById<SeekBar>(R.id.seekBarFrequency0).progressDrawable = UiUtils.getDrawable(drawableId)
        findViewById<SeekBar>(R.id.seekBarFrequency1).progressDrawable = UiUtils.getDrawable(drawableId)
        findViewById<SeekBar>(R.id.seekBarFrequency2).progressDrawable = UiUtils.getDrawable(drawableId)
        findViewById<SeekBar>(R.id.seekBarFrequency3).progressDrawable = UiUtils.getDrawable(drawableId)
        findViewById<SeekBar>(R.id.seekBarFrequency4).progressDrawable = UiUtils.getDrawable(drawableId)
        findViewById<SeekBar>(R.id.seekBarFrequency5).progressDrawable = UiUtils.getDrawable(drawableId)
        findViewById<SeekBar>(R.id.seekBarFrequency6).progressDrawable = UiUtils.getDrawable(drawableId)
    }

    interface OnProgressChangeListener {
        fun onProgressChanged(band: Int, db: Float)
    }
}
