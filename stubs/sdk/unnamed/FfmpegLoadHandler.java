// Stand-in for FFmpegAndroid's LoadBinaryResponseHandler (com.writingminds:FFmpegAndroid, not served): whether
// FfmpegRunner found an ffmpeg binary to run.
package unnamed;

public class FfmpegLoadHandler {
    public void onSuccess(String binary) {
    }

    public void onFailure() {
    }
}
