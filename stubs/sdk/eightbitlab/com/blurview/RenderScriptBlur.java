// Stand-in for BlurView's RenderScriptBlur (com.eightbitlab:blurview, not served): RenderScript does not run on this
// host, and the stand-in BlurView draws no blur.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}
