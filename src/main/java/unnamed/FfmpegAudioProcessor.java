/*
 * Builds FFmpeg command lines for audio jobs and runs each through the shared FfmpegRunner bound
 * to an application context. Most file-producing methods first delete an existing output and
 * return null if that fails. Most also swallow exceptions and return null, so callers see null for
 * both a setup failure and a thrown error. Probing runs FFmpeg with only an input and parses the
 * stream description it prints; prependSilence and mixWavToWav rely on this to match formats. The
 * two concat methods write a list file in a working directory and feed it to the concat demuxer.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Pair;

import com.zenratra.battleme.BattleMeApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegAudioProcessor {

    /**
     * Static and shared by all instances; every constructor sets its time zone to UTC, so times
     * format without a local offset.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
    public static final String TAG = FfmpegAudioProcessor.class.getSimpleName();

    // (Duration: (\d{2}):(\d{2}):(\d{2})\.(\d*))
    private static final Pattern DURATION_PATTERN = Pattern.compile("(Duration: ([0-9]{2}):([0-9]{2}):([0-9]{2})\\.([0-9]*))");

    public Context context;

    public FfmpegAudioProcessor(Context context) {
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Keeps the application context rather than the given one, so a shorter-lived context such
        // as an Activity is not held.
        this.context = context.getApplicationContext();
    }

    public FfmpegAudioProcessor() {
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.context = BattleMeApplication.getAppContext();
    }

    /**
     * Uses FFMpeg to add silence before input audio and saves to output audio
     *
     * inputAudio          - input audio file (например, mp3, aac, etc.)
     * startSilenceDurationMs   - длительность тишины в миллисекундах
     * outputPcmFile   - выходной файл с тишиной в начале.
     *
     * Возвращает результат работы command line утилиты FFMPEG.
     */
    public ProcessResult prependSilence(final File inputAudio, final int startSilenceDurationMs, final File outputPcmFile) {
        // Read first so the silence is generated with the same sample rate and channel count as
        // the input, because the concat below copies streams without re-encoding and that needs
        // matching formats.
        final kotlin.Pair<Integer, Integer> probeResult = probeAudioFormat(inputAudio);

        // The silence is written next to the input. Any earlier silence.wav there is deleted first.
        final File silence = new File(inputAudio.getParentFile(), "silence.wav");
        // Removing a leftover file makes the existence check below reflect only this run.
        silence.delete();
        generateSilence(probeResult.component1(), probeResult.component2(), startSilenceDurationMs, silence);

        // generateSilence's result is not checked; the file's existence stands for success.
        if (!silence.exists()) {
            return null;
        }

        // Silence is listed first, then the input, and both are joined with codec copy into
        // outputPcmFile.
        return concatFiles(inputAudio.getParentFile(), outputPcmFile, true, silence, inputAudio);
    }

    /**
     * Loops inputAudio1 enough times to cover totalDurationMs plus the length of inputAudio2;
     * inputAudio2 is read only for its duration and is not part of the output.
     */
    public ProcessResult concatWav(final File workingDir, final File inputAudio1, final File inputAudio2, final File outputPcm, final int totalDurationMs) {
        boolean success = true;
        if (outputPcm.exists()) {
            success = outputPcm.delete();
        }
        if (!success) {
            return null;
        }

        // MediaPlayer.create returns null for a file it cannot open. In that case null is
        // returned.
        final MediaPlayer mediaPlayer2 = MediaPlayer.create(context, Uri.fromFile(inputAudio2));
        if (mediaPlayer2 == null) {
            return null;
        }
        final int duration2 = mediaPlayer2.getDuration();
        // Each player is released right after its duration is read, since that is all it is used
        // for.
        mediaPlayer2.release();

        final MediaPlayer mediaPlayer1 = MediaPlayer.create(context, Uri.fromFile(inputAudio1));
        if (mediaPlayer1 == null) {
            return null;
        }
        final int duration1 = mediaPlayer1.getDuration();
        mediaPlayer1.release();

        // Example: totalDurationMs 60000, duration2 5000 and duration1 20000 give 65000 / 20000 +
        // 1 = 4 copies. A duration1 of 0 throws ArithmeticException, which nothing here catches.
        int numConcat = (totalDurationMs + duration2) / duration1 + 1;

        // When the first file alone is longer than the total plus the second file's length, the
        // count is 1 and the file is copied instead of concatenated.
        if (numConcat > 1) {
            Logger.debug(TAG, "concatWav: need to concatenate " + numConcat + " files");

            // Same list name as concatFiles, so a call replaces any list left in workingDir by an
            // earlier one.
            final File list = new File(workingDir, "files_list.txt");

            if (list.exists()) {
                success = list.delete();
            }
            if (!success) {
                return null;
            }

            try {
                // Writes one concat-demuxer line, file '<path>', per copy. Write errors are
                // swallowed; only the file's existence is checked afterwards.
                FileWriter fileWriter = new FileWriter(list);
                for (int i = 0; i < numConcat; i++) {
                    fileWriter.append("file '");
                    fileWriter.append(inputAudio1.getAbsolutePath());
                    fileWriter.append("'\n");
                }
                fileWriter.flush();
                fileWriter.close();
            } catch (Exception e) {
                //
            }

            if (!list.exists()) {
                return null;
            }

            ProcessResult transcodeResult = null;
            try {
                // -safe 0 lets the concat demuxer accept the absolute paths in the list.
                transcodeResult = FfmpegRunner.getInstance(context)
                            .execute(new String[]{"-f", "concat", "-safe", "0", "-i", list.getAbsolutePath(), outputPcm.getAbsolutePath()});
            } catch (Exception ignored){
            }
            try {
                // A run that finished but failed is retried once with -y and the libfdk_aac
                // encoder; a run that threw leaves the result null and is not retried.
                if (transcodeResult != null && !transcodeResult.isSuccess()) {
                    Logger.error(TAG, "failed to concat wavs with default params");
                    transcodeResult = FfmpegRunner.getInstance(context).execute(new String[]{
                            "-y", "-f", "concat", "-safe", "0", "-i", list.getAbsolutePath(), "-c:a", "libfdk_aac", outputPcm.getAbsolutePath()});
                }
            } catch (Exception ignored){
            }

            return transcodeResult;
        } else {
            try {

                Logger.debug(TAG, "concatWav: no need to concatenate files, just copy");
                // No FFmpeg run here: success is reported with a plain ProcessResult(true).
                FileUtils.copyFile(inputAudio1, outputPcm);
                return new ProcessResult(true);

            } catch (Exception exception) {
                Logger.error(TAG, "error while copping to concat file: " + exception.toString());
            }
            return null;
        }
    }

    /**
     * Joins the given files in argument order through the concat demuxer. With copyCodecs the
     * streams are copied without re-encoding, so the inputs must share a format.
     */
    public ProcessResult concatFiles(final File workingDir, final File outputPcm, final boolean copyCodecs, final File... concatAudios) {
        boolean success = true;
        if (outputPcm.exists()) {
            success = outputPcm.delete();
        }
        if (!success) {
            return null;
        }

        final File list = new File(workingDir, "files_list.txt");
        list.delete();

        try {
            FileWriter fileWriter = new FileWriter(list);
            for (File inputAudio : concatAudios) {
                fileWriter.append("file '");
                fileWriter.append(inputAudio.getAbsolutePath());
                fileWriter.append("'\n");
            }
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            //
        }

        if (!list.exists()) {
            return null;
        }

        try {
            // When copyCodecs is false, the two codec slots hold null instead of -c copy.
            return FfmpegRunner.getInstance(context).execute(new String[]{"-y", "-f", "concat", "-safe", "0", "-i", list.getAbsolutePath(), copyCodecs ? "-c" : null, copyCodecs ? "copy" : null, outputPcm.getAbsolutePath()});
        } catch (Exception ignored) {
        }
        return null;
    }

    public ProcessResult transcode(final File inputAudio, final File outputAudio, final FfmpegListener... listener) {
        // An existing output counts as done: a success result with empty output is returned and
        // FFmpeg is not run.
        if (outputAudio.exists()) {
            return new ProcessResult(true, "", null);
        }

        ProcessResult ffmpegResult = null;
        try {
            final List<String> command = new ArrayList<>();
            command.add("-y"); //Overwrite output if exist
            command.add("-i");
            command.add(inputAudio.getAbsolutePath());
            command.add(outputAudio.getAbsolutePath());
            // Listeners are passed on to the runner; any exception yields null.
            ffmpegResult = FfmpegRunner.getInstance(context).execute(command.toArray(new String[]{}), listener);
        } catch (Exception ignored) {
        }
        return ffmpegResult;
    }

    public ProcessResult compressAudio(File inputAudio, File outputAudio, boolean useAac, Integer bitrateKbps) {
        // True when there is no output or it was deleted; a failed delete returns null before
        // FFmpeg runs.
        boolean success = !outputAudio.exists() || outputAudio.delete();
        if (!success) {
            return null;
        }

        try {
            final List<String> command = new ArrayList<>();
            command.add("-i");
            command.add(inputAudio.getAbsolutePath());
            // Output is always forced to two channels; codec and bitrate are added only when
            // asked, e.g. 128 becomes -b:a 128k.
            command.add("-ac");
            command.add("2");
            if (useAac) {
                command.add("-c:a");
                command.add("libfdk_aac");
            }
            if (bitrateKbps != null) {
                command.add("-b:a");
                command.add(bitrateKbps + "k");
            }
            command.add(outputAudio.getAbsolutePath());
            return FfmpegRunner.getInstance(context).execute(command.toArray(new String[]{}));
        } catch (Exception ignored) {
        }
        return null;
    }

    public ProcessResult resampleWav(final File inputAudio, final File outputWav, int sampleRate) {
        boolean success = true;
        if (outputWav.exists()) {
            success = outputWav.delete();
        }
        if (!success) {
            return null;
        }

        try {
            final List<String> command = new ArrayList<>();
            command.add("-i");
            command.add(inputAudio.getAbsolutePath());
            command.add("-ac");
            command.add("2"); //make stereo
            // A sampleRate of 0 or less leaves out -ar and keeps the input's rate.
            if (sampleRate > 0) {
                command.add("-ar");
                command.add(String.valueOf(sampleRate));
            }
            command.add(outputWav.getAbsolutePath());

            return FfmpegRunner.getInstance(context).execute(command.toArray(new String[command.size()]));
        } catch (Exception ignored) {
        }
        return null;
    }

    public ProcessResult trimWav(final File inputAudio, final int trimStartMs, final File outputWav) {
        boolean success = true;
        if (outputWav.exists()) {
            success = outputWav.delete();
        }
        if (!success) {
            return null;
        }

        try {
            // -ss comes after -i, so the offset applies on the output side; 1500 ms becomes -ss
            // 1.500. With no trim the two slots hold null. -vn drops any video stream.
            return FfmpegRunner.getInstance(context).execute(new String[]{
                    "-i",
                    inputAudio.getAbsolutePath(),
                    trimStartMs > 0 ? "-ss" : null,
                    trimStartMs > 0 ? String.format(Locale.US, "%.3f", (float) trimStartMs / 1000) : null,
                    "-ac", "2", "-vn",
                    outputWav.getAbsolutePath()});
        } catch (Exception ignored) {
        }
        return null;
    }

    public ProcessResult generateSilence(int sampleRate, int numChannels, int durationMs, File outputWav) {
        try {
            // Uses the lavfi anullsrc source, e.g. 44100 Hz, 2 channels and 250 ms give
            // anullsrc=r=44100:cl=stereo and -t 0.250. Any channel count other than 1 is treated
            // as stereo, and a rate of -1 from a failed probe is passed as is.
            return FfmpegRunner.getInstance(context).execute(new String[]{
                    "-y",
                    "-f",
                    "lavfi",
                    "-i",
                    String.format(Locale.US, "anullsrc=r=%d:cl=%s", sampleRate, numChannels == 1 ? "mono" : "stereo"),
                    "-t",
                    String.format(Locale.US, "%.3f", (float) durationMs / 1000),
                    outputWav.getAbsolutePath()
            });
        } catch (Exception ignored) {
        }
        return null;
    }

    public int detectChannels(File inputAudio) {
        int channels = -1;
        try {
            // A run with only -i writes no output file; the stream description it prints is what
            // gets parsed. Any exception, including one from a null result, leaves -1.
            ProcessResult transcodeResult = FfmpegRunner.getInstance(context).execute(new String[]{"-i", inputAudio.getAbsolutePath()});
            final String ffmpegOutput = transcodeResult.getOutput();
            Matcher matcher = Pattern.compile(", (stereo|mono),").matcher(ffmpegOutput);
            if (matcher.find()) {
                String channelsDesc = matcher.group(1);
                Logger.debug("detected channels = " + channelsDesc); // stereo, mono, etc.
                // Only stereo or mono can match, mapped to 2 and 1.
                channels = "stereo".equalsIgnoreCase(channelsDesc) ? 2 : 1;
            }
        } catch (Exception ignored) {
        }
        return channels;
    }

    public int detectSampleRate(File inputAudio) {
        int sampleRate = -1;
        try {
            ProcessResult transcodeResult = FfmpegRunner.getInstance(context).execute(new String[]{"-i", inputAudio.getAbsolutePath()});
            final String ffmpegOutput = transcodeResult.getOutput();
            // Takes the first match, e.g. ", 44100 Hz," gives 44100; no match or a parse failure
            // leaves -1.
            Matcher matcher = Pattern.compile(", (\\d+) Hz,").matcher(ffmpegOutput);
            if (matcher.find()) {
                String khzDesc = matcher.group(1);
                try {
                    sampleRate = Integer.parseInt(khzDesc);
                    Logger.debug("detected sample rate = " + sampleRate);
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return sampleRate;
    }

    public kotlin.Pair<Integer, Integer> probeAudioFormat(File inputAudio) {
        // Defaults differ from the single probes: channels falls back to 1, the rate to -1. One
        // FFmpeg run supplies both.
        int channels = 1;
        int sampleRate = -1;
        try {
            ProcessResult transcodeResult = FfmpegRunner.getInstance(context).execute(new String[]{"-i", inputAudio.getAbsolutePath()});
            final String ffmpegOutput = transcodeResult.getOutput();

            Matcher sampleRateMatcher = Pattern.compile(", (\\d+) Hz,").matcher(ffmpegOutput);
            if (sampleRateMatcher.find()) {
                String khzDesc = sampleRateMatcher.group(1);
                try {
                    sampleRate = Integer.parseInt(khzDesc);
                    Logger.debug("detected sample rate = " + sampleRate);
                } catch (NumberFormatException ignored) {
                }
            }

            Matcher channelsMatcher = Pattern.compile(", (stereo|mono),").matcher(ffmpegOutput);
            if (channelsMatcher.find()) {
                String channelsDesc = channelsMatcher.group(1);
                Logger.debug("detected channels = " + channelsDesc); // stereo, mono, etc.
                channels = "stereo".equalsIgnoreCase(channelsDesc) ? 2 : 1;
            }
        } catch (Exception ignored) {
        }
        // Order is (sampleRate, channels), matching generateSilence's parameters as prependSilence
        // passes them.
        return new kotlin.Pair<>(sampleRate, channels);
    }

    public ProcessResult mixWavToWav(
            final File inputAudio1, float startMsAudio1, float volume1,
            final File inputAudio2, float startMsAudio2, float volume2,
            final File inputAudio3, float startMsAudio3, float volume3,
            int expectedDestSR,
            final File outputWav, final FfmpegListener... listener) {

        // Probed before anything else; -1 means unknown and skips the resample step below.
        final int inputAudio1SampleRate = detectSampleRate(inputAudio1);

        boolean success = true;
        if (outputWav.exists()) {
            success = outputWav.delete();
        }
        if (!success) {
            return null;
        }

        try {
            String stereoLayout = "stereo";

            final List<String> command = new ArrayList<>();
            final StringBuilder filterComplexBuilder = new StringBuilder();
            // Each input gets its own -ss before its -i, so FFmpeg seeks within that input; 2500
            // ms becomes 2.500.
            command.add("-ss"); command.add(String.format(Locale.US, "%.3f", startMsAudio1 / 1000)); //seconds
            command.add("-i");
            command.add(inputAudio1.getAbsolutePath());

            command.add("-ss"); command.add(String.format(Locale.US, "%.3f", startMsAudio2 / 1000));  //seconds
            command.add("-i");
            command.add(inputAudio2.getAbsolutePath());

            //amerge - merging the audio streams into one
            int streamsCount = 2;
            if (inputAudio3 != null) {
                streamsCount++;
                command.add("-ss"); command.add(String.format(Locale.US, "%.3f", startMsAudio3 / 1000)); //seconds
                command.add("-i"); command.add(inputAudio3.getAbsolutePath());
            }

            // Only when the first input's rate is known and below expectedDestSR is it converted
            // to 16-bit samples at that rate in stereo, labelled a0 and fed on.
            if (inputAudio1SampleRate != -1 && inputAudio1SampleRate < expectedDestSR) {
                filterComplexBuilder.append("[0:a]");
                filterComplexBuilder.append("aformat=sample_fmts=s16:sample_rates=");
                filterComplexBuilder.append(expectedDestSR);
                filterComplexBuilder.append(":channel_layouts="+stereoLayout);
                filterComplexBuilder.append("[a0];[a0]");
            } else {
                filterComplexBuilder.append("[0:a]");
            }

            filterComplexBuilder.append("[1:a]");

            if (streamsCount == 3) {
                filterComplexBuilder.append("[2:a]");
            }

            // amerge joins the inputs into one stream whose channels follow input order, so with a
            // stereo first input its channels are c0 and c1 and the second input starts at c2.
            filterComplexBuilder.append("amerge=inputs=").append(streamsCount);
            //pan - left and right from inputs to output
            filterComplexBuilder.append(",pan=stereo|c0<");
            filterComplexBuilder.append(volume1);
            filterComplexBuilder.append("*c0+");

            // The second input's channel count decides where the third input's channels begin in
            // the merged layout.
            int inputAudio2Channels = detectChannels(inputAudio2);
            filterComplexBuilder.append(volume2);
            filterComplexBuilder.append("*c2");

            if (inputAudio3 != null) {
                filterComplexBuilder.append("+").append(volume3);
                filterComplexBuilder.append(inputAudio2Channels == 2 ? "*c4" : "*c3");
            }
            filterComplexBuilder.append("|c1<");
            filterComplexBuilder.append(volume1);
            filterComplexBuilder.append("*c1+");
            filterComplexBuilder.append(volume2);
            filterComplexBuilder.append(inputAudio2Channels == 2 ? "*c3" : "*c2");

            if (inputAudio3 != null) {
                int inputAudio3Channels = detectChannels(inputAudio3);
                filterComplexBuilder.append("+").append(volume3);
                filterComplexBuilder.append("*c");

                // Right channel of the third input: with stereo second and third inputs this is 3
                // + 2 = c5; with both mono, 2 + 1 = c3.
                filterComplexBuilder.append((inputAudio2Channels == 2 ? 3 : 2) + (inputAudio3Channels == 2 ? 2 : 1));
            }

            // The mix is then scaled by the sum of the volumes. Example with a stereo second input
            // and volumes 1.0 and 0.5:
            // [0:a][1:a]amerge=inputs=2,pan=stereo|c0<1.0*c0+0.5*c2|c1<1.0*c1+0.5*c3, volume=1.5.
            final float totalVolume = volume1 + volume2 + (inputAudio3 == null ? 0 : volume3);
            filterComplexBuilder.append(", volume=");
            filterComplexBuilder.append(totalVolume);

            command.add("-filter_complex");
            command.add(filterComplexBuilder.toString());
            command.add(outputWav.getAbsolutePath());

            // Exceptions are logged and null is returned.
            return FfmpegRunner.getInstance(context).execute(command.toArray(new String[0]), listener);
        } catch (Exception e) {
            Logger.error(TAG, "mixWavToWav", e);
        }
        return null;
    }

    public ProcessResult cutWav(final File inputAudio, final int startTimeMs, final int endTimeMs, final File outputWav) {
        boolean success = true;
        if (outputWav.exists()) {
            success = outputWav.delete();
        }
        if (!success) {
            return null;
        }

        try {
            // -ss before -i seeks in the input; the -t value is a length, not an end time, so 1000
            // and 3000 keep seconds 1 to 4. Streams are copied without re-encoding. An endTimeMs
            // of 0 or less leaves null slots and keeps everything to the end.
            return FfmpegRunner.getInstance(context).execute(new String[]{
                    "-ss",
                    String.format(Locale.US, "%.3f", (float) startTimeMs / 1000),   // задаем время начала
                    "-i",
                    inputAudio.getAbsolutePath(),
                    endTimeMs > 0 ? "-t" : null,
                    endTimeMs > 0 ? String.format(Locale.US, "%.3f", (float) endTimeMs / 1000) : null, // задаем длительность
                    "-c", "copy", // копируем без перекодирования
                    outputWav.getAbsolutePath()                              // выходной файл
            });
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Peak normalization: raises the volume so that the max volume reaches the target level,
     * if the needed gain is positive and below the max gain.
     * Returns the detected max volume and the resulting one, or null on failure.
     */
    public Pair<Float, Float> normalizeVolume(File inputData, File outputAudio, float normalizationTargetDb, float normalizationMaxGainDb) {
        try {
            // detect max volume
            ProcessResult result = FfmpegRunner.getInstance(context).execute(new String[]{"-y", "-i", inputData.getAbsolutePath(), "-filter:a", "volumedetect", "-f", "null", "/dev/null"});
            // The first run only measures levels, sending its output to /dev/null; a failure is
            // logged but its output is still parsed.
            final String ffmpegOutput = result.getOutput();
            if (!result.isSuccess()) {
                Logger.error("volumePeakNormalization: %s", ffmpegOutput);
            }
            // E.g. "max_volume: -6.5 dB" gives -6.5; no match, a parse error or any exception
            // returns null.
            Matcher matcher = Pattern.compile("max_volume: ([-+]?[0-9]*\\.?[0-9]+) dB").matcher(ffmpegOutput);
            if (matcher.find()) {
                String max_volume = matcher.group(1);
                Logger.debug("detected max_volume = %s", max_volume);

                try {
                    final float detectedDb = Float.parseFloat(max_volume);
                    AnalyticsTracker.INSTANCE.trackScore(detectedDb, AudioConfig.isWiredHeadsetConnected(null));

                    // Example: target -1 and detected -6.5 give a gain of 5.5, written as
                    // volume=5.5dB when 5.5 is below the max gain.
                    final float dbGain = normalizationTargetDb - detectedDb;

                    if (0 < dbGain && dbGain < normalizationMaxGainDb) {
                        Logger.debug("volume changing from %f to %f", detectedDb, normalizationTargetDb);
                        // normalize audio to the target level
                        ProcessResult processorResult = FfmpegRunner.getInstance(context).execute(new String[]{"-y", "-i", inputData.getAbsolutePath(),
                                "-filter:a", "volume=" + dbGain + "dB", outputAudio.getAbsolutePath()});
                        // A failed gain run returns null even though the level was detected.
                        if (!processorResult.isSuccess()){
                            return null;
                        }
                        return new Pair<>(detectedDb, normalizationTargetDb);
                    }
                    // No gain is applied when it would be 0 or less or would reach the max gain,
                    // and no output file is written; both values are then the detected level.
                    return new Pair<>(detectedDb, detectedDb);
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
