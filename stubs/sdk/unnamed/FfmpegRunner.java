// Stand-in for the FFmpegAndroid runner (com.writingminds:FFmpegAndroid, JCenter only, not served; it ships its own
// ffmpeg binary): hands each command to Debian's ffmpeg binary and waits for it. Each line ffmpeg prints goes to the
// listeners' onProgress, then onSuccess or onFailure gets the whole output.
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FfmpegRunner {
    private static final String BINARY = "ffmpeg";
    private static FfmpegRunner instance;
    private static Boolean loaded;

    public static synchronized FfmpegRunner getInstance(Context context) {
        if (instance == null) instance = new FfmpegRunner();
        return instance;
    }

    /** Whether Debian's ffmpeg binary runs on this host. */
    public static synchronized boolean isLoaded(Context context) {
        if (loaded == null) loaded = getInstance(context).execute(new String[]{"-version"}).isSuccess();
        return loaded;
    }

    public void loadBinary(FfmpegLoadHandler handler) {
        if (isLoaded(null)) handler.onSuccess(BINARY);
        else handler.onFailure();
    }

    /** null arguments are left out; the run blocks until ffmpeg exits. */
    public ProcessResult execute(String[] command, FfmpegListener... listeners) {
        List<String> line = new ArrayList<>();
        line.add(BINARY);
        for (String argument : command) {
            if (argument != null) line.add(argument);
        }
        StringBuilder output = new StringBuilder();
        int exitCode;
        try {
            Process process = new ProcessBuilder(line).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String printed = reader.readLine(); printed != null; printed = reader.readLine()) {
                    output.append(printed).append('\n');
                    if (listeners != null) for (FfmpegListener listener : listeners) {
                        if (listener != null) listener.onProgress(printed);
                    }
                }
            }
            exitCode = process.waitFor();
        } catch (Exception e) {
            output.append(e).append('\n');
            exitCode = -1;
        }
        boolean success = exitCode == 0;
        if (listeners != null) for (FfmpegListener listener : listeners) {
            if (listener == null) continue;
            if (success) listener.onSuccess(output.toString());
            else listener.onFailure(output.toString());
        }
        return new ProcessResult(success, output.toString(), success ? null : "ffmpeg exited with code " + exitCode);
    }
}
