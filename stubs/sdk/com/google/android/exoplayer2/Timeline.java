// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served): the stand-in
// plays one item and reports no timeline.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
