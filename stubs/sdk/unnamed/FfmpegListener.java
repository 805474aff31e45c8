// Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler (com.writingminds:FFmpegAndroid, not served): the
// callbacks of one FfmpegRunner run; override the ones needed.
package unnamed;

public class FfmpegListener {
    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }
}
