package com.zenratra.battleme.v2.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.zenratra.battleme.R
import de.hdodenhof.circleimageview.CircleImageView
import java.lang.ref.WeakReference
import kotlin.math.cos
import unnamed.UiUtils

class CircleImageViewWithStatus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CircleImageView(context, attrs, defStyleAttr) {

    private var online: Boolean = false
    private var onlineSize: Int = 0

    init {
        initOnlineSize()
    }

    /**
     * Init online indicator size.
     * This method can be used at runtime.
     */
    fun initOnlineSize() {
        // Edit mode uses a fixed 10 px instead of the dimension resource.
        onlineSize = if (isInEditMode) {
            10
        } else {
            UiUtils.getDimensionPixels(R.dimen.avatar_online_size)
        }
    }

    /**
     * Show or hide green indicator that marks online user.
     *
     * @param online Boolean to show or hide indicator.
     */
    fun setOnline(online: Boolean) {
        this.online = online
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw online indicator if needed
        if (online) {

            // Get and cache drawable
            var drawable: Drawable? = cachedOnlineDrawable.get()
            if (drawable == null) {
                // If the drawable cannot be loaded, no indicator is drawn this time.
                drawable = UiUtils.getDrawable(R.drawable.circle_green) ?: return
                cachedOnlineDrawable = WeakReference(drawable)
            }

            /*
                1    |
                   / |
                 /   |
               o-----
               c | r / |
               0 |/   |
          - - -----o  |
               b   l / |
        online_wh /    |
                -------o
             */
            val centerX = width / 2
            val centerY = height / 2
            // Offset of the 45° point on the circle from the centre. With a 100×100 view, centre
            // 50 and radius 35; with onlineSize 10 the bounds are 80..90. Only width is used, so a
            // square view is assumed.
            val radius = cos(Math.toRadians(45.0)).toFloat() * width / 2

            val l = centerX + radius.toInt() - onlineSize / 2
            val t = centerY + radius.toInt() - onlineSize / 2
            val r = l + onlineSize
            val b = t + onlineSize

            drawable!!.setBounds(l, t, r, b)
            drawable.draw(canvas)
        }
    }

    companion object {

        /**
         * Shared by all instances; the weak reference lets it be collected, and it is reloaded on
         * the next draw. Bounds are set on every draw because of this sharing.
         */
        private var cachedOnlineDrawable = WeakReference<Drawable?>(null)
    }
}
