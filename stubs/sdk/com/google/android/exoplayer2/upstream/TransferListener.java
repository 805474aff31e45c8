// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, Google Maven/JCenter, not served): the stand-in
// sources report no transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
