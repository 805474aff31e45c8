package unnamed;

/**
 * Result of one audio operation (an ffmpeg run or a step of FfmpegAudioProcessor): whether it
 * succeeded, what the tool printed, and the error when it failed.
 */
public class ProcessResult {

    private final boolean success;
    private final String output;
    private final String error;

    public ProcessResult(boolean success) {
        this(success, null, null);
    }

    public ProcessResult(boolean success, String output, String error) {
        this.success = success;
        this.output = output;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isSuccessful() {
        return success;
    }

    public String getOutput() {
        return output;
    }

    public String getError() {
        return error;
    }

    /** The error followed by the printed output, e.g. to find why the tool failed. */
    public String getErrorMessage() {
        return getMessage();
    }

    /** The error followed by the printed output, e.g. to find why the tool failed. */
    public String getMessage() {
        if (error == null) {
            return output;
        }
        return output == null ? error : error + "\n" + output;
    }
}
