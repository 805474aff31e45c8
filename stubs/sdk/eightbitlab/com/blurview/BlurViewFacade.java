// Stand-in for BlurView's BlurViewFacade (com.eightbitlab:blurview, not served).
package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

/**
 * It lacks BlurView's setOverlayColor and setBlurEnabled.
 */
public interface BlurViewFacade {
    BlurViewFacade setFrameClearDrawable(Drawable frameClearDrawable);

    BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm);

    BlurViewFacade setBlurRadius(float radius);

    BlurViewFacade setBlurAutoUpdate(boolean enabled);
}
