// Stand-in for the FFmpegAndroid runner (com.writingminds:FFmpegAndroid, JCenter only, not served; it ships its own
// ffmpeg binary): hands each command to Debian's ffmpeg binary and waits for it. The listeners hear how far ffmpeg got
// (its "time=" progress) and can cancel the run; the result holds whether ffmpeg succeeded and all it printed.
// Debian's ffmpeg lacks the non-free libfdk_aac encoder that FFmpegAndroid's binary carries: its own aac encoder
// takes its place.
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegRunner {
    private static final String BINARY = "ffmpeg";
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2})\\.(\\d{2})");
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
            if (argument != null) line.add("libfdk_aac".equals(argument) ? "aac" : argument);
        }
        StringBuilder output = new StringBuilder();
        String error = null;
        try {
            Process process = new ProcessBuilder(line).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String printed = reader.readLine(); printed != null; printed = reader.readLine()) {
                    output.append(printed).append('\n');
                    if (listeners == null) continue;
                    Matcher time = TIME.matcher(printed);
                    for (FfmpegListener listener : listeners) {
                        if (listener == null) continue;
                        if (listener.isCancelled()) {
                            process.destroy();
                            error = "cancelled";
                        } else if (time.find(0)) {
                            listener.progress(((Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2))) * 60
                                    + Integer.parseInt(time.group(3))) * 1000 + Integer.parseInt(time.group(4)) * 10);
                        }
                    }
                }
            }
            int exitCode = process.waitFor();
            if (error == null && exitCode != 0) error = "ffmpeg exited with code " + exitCode;
        } catch (Exception e) {
            if (error == null) error = e.toString();
        }
        return new ProcessResult(error == null, output.toString(), error);
    }
}
