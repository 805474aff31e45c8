// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served): the stand-in
// reports no track selections.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
