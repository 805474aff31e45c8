// Stand-in for the native Superpowered real-time audio engine (Superpowered SDK over JNI, not served): plays the beat
// and voice files mixed (each with its volume and start offset) to an AudioTrack as the clock runs, and records the
// microphone (AudioRecord; silence where there is none) into 16-bit mono WAV files, both as the device clock runs
// (SystemClock: under Robolectric, as its scheduler moves time). Files are decoded with Debian's ffmpeg binary. Effects
// pass the audio through unchanged. Listeners are called on the engine's own threads.
package com.quanolin.superpowered;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.zenratra.battleme.v2.model.Effect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AutoTuneScale;
import unnamed.Note;

public class AudioEngine {
    public interface OnPlaybackUpdateListener {
        void onPositionChanged(int position, int total);
    }

    private static final AudioEngine instance = new AudioEngine();
    private static final int CHUNK_MS = 20;

    private static class Track {
        final File file;
        final int offsetMs;
        short[] pcm = new short[0]; // interleaved stereo
        float volume = 1f;
        boolean ended;

        Track(File file, int offsetMs) {
            this.file = file;
            this.offsetMs = offsetMs;
        }
    }

    private final List<Track> tracks = new ArrayList<>();
    private volatile AudioPlayerListener listener;
    private volatile OnPlaybackUpdateListener playbackListener;
    private int sampleRate = 44100;
    private int expectedPlayers;
    private int generation;
    private boolean running;
    private boolean prepared;
    private boolean playing;
    private boolean recording;
    private long positionFrames;
    private boolean positionMoved;

    public static AudioEngine getInstance() {
        return instance;
    }

    public void init(int sampleRate, int bufferSize, int presetId, int numBuffers) {
        init(sampleRate, bufferSize, presetId, numBuffers, 0, 1, false, false, 0);
    }

    public void init(int sampleRate, int bufferSize, int presetId, int input, int output, int numPlayers,
            boolean record, boolean dontStartPlayback, int latency) {
        init(sampleRate, bufferSize, presetId, input, output, numPlayers, record, dontStartPlayback, latency, true);
    }

    /** numPlayers: how many files (loadFile, then addVoiceFile) make the engine prepared; the rest is device tuning. */
    public void init(int sampleRate, int bufferSize, int presetId, int input, int output, int numPlayers,
            boolean record, boolean dontStartPlayback, int latency, boolean nativeRecorder) {
        stop();
        synchronized (this) {
            this.sampleRate = sampleRate > 0 ? sampleRate : 44100;
            expectedPlayers = numPlayers;
            running = true;
        }
        if (numPlayers == 0) loadTracks();
    }

    public void setListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    public void setPlaybackListener(OnPlaybackUpdateListener listener) {
        playbackListener = listener;
    }

    /** The beat: player 0. */
    public void loadFile(File file) {
        addTrack(file, 0);
    }

    /** The next voice player; its audio starts offsetMs into the file. */
    public void addVoiceFile(File file, int offsetMs) {
        addTrack(file, offsetMs);
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized boolean isPrepared() {
        return prepared;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public void play(boolean completePlayback) {
        setPlaying(true);
    }

    public synchronized void setPlaying(boolean play) {
        if (!play) {
            playing = false;
        } else if (prepared && !playing) {
            playing = true;
            positionMoved = true;
            final int current = generation;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    playLoop(current);
                }
            }, "AudioEngine-play").start();
        }
    }

    public synchronized void seekTo(long positionMs) {
        positionFrames = Math.max(0, positionMs) * sampleRate / 1000;
        positionMoved = true;
        for (Track track : tracks) track.ended = positionFrames >= endFrame(track);
    }

    public synchronized long getPosition(int player) {
        long position = positionFrames * 1000 / sampleRate;
        return player < tracks.size() ? Math.min(position, getDuration(player)) : position;
    }

    public synchronized long getDuration(int player) {
        return player < tracks.size() ? tracks.get(player).pcm.length / 2 * 1000L / sampleRate : 0;
    }

    public synchronized void setVolume(int player, float volume) {
        if (player < tracks.size()) tracks.get(player).volume = volume;
    }

    public void addEffect(int player, Effect effect, boolean offsetAtEnd, long start, long length, float[] data, float[] params) {
    }

    public void removeEffect(int player, Effect effect) {
    }

    public void setAutoTune(int player, Note key, AutoTuneScale scale) {
    }

    public void setForcedNote(int player, int noteIndex, float value) {
    }

    public void setDelay(int player, float delayMs) {
    }

    /** The device's buffer settings: nothing to tune here. */
    public void updateRecorderSettings(int sampleRate, int bufferSize, int preset, int numBuffers) {
    }

    public void updatePlayerSettings(int sampleRate, int bufferSize, int preset, int numBuffers) {
    }

    /**
     * Records the microphone into both files (effects pass through, so both hold the same take) and plays the players.
     * As the native recorder does, each file is the path given plus ".wav".
     */
    public void startRecording(File outputPath, File cleanOutputPath) {
        final File output = new File(outputPath.getPath() + ".wav");
        final File cleanOutput = new File(cleanOutputPath.getPath() + ".wav");
        final int current;
        synchronized (this) {
            if (!running || recording) return;
            recording = true;
            current = generation;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordLoop(current, output, cleanOutput);
            }
        }, "AudioEngine-record").start();
        setPlaying(true);
    }

    public void stopRecording() {
        boolean wasRecording;
        synchronized (this) {
            wasRecording = recording;
            recording = false;
        }
        AudioPlayerListener current = listener;
        if (wasRecording && current != null) current.onRecordJustStop();
    }

    /** Stops playing and recording and unloads the players. */
    public void stop() {
        stopRecording();
        synchronized (this) {
            generation++;
            running = false;
            prepared = false;
            playing = false;
            positionFrames = 0;
            tracks.clear();
        }
    }

    public void reset() {
        stop();
    }

    public void release() {
        listener = null;
        playbackListener = null;
        stop();
    }

    private void addTrack(File file, int offsetMs) {
        boolean complete;
        synchronized (this) {
            if (!running) return;
            tracks.add(new Track(file, offsetMs));
            complete = tracks.size() == expectedPlayers;
        }
        if (complete) loadTracks();
    }

    private void loadTracks() {
        final int current;
        final List<Track> toLoad;
        synchronized (this) {
            current = generation;
            toLoad = new ArrayList<>(tracks);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Track track : toLoad) track.pcm = decode(track.file);
                } catch (IOException e) {
                    AudioPlayerListener failed = listener;
                    if (failed != null) failed.onError(-1, e.getMessage());
                    return;
                }
                synchronized (AudioEngine.this) {
                    if (current != generation) return;
                    prepared = true;
                }
                AudioPlayerListener ready = listener;
                if (ready != null) ready.onPlayersPrepared();
            }
        }, "AudioEngine-load").start();
    }

    private short[] decode(File file) throws IOException {
        int rate;
        synchronized (this) {
            rate = sampleRate;
        }
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", file.getAbsolutePath(),
                "-f", "s16le", "-ac", "2", "-ar", String.valueOf(rate), "-")
                .redirectError(new File("/dev/null")).redirectInput(new File("/dev/null")).start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = ffmpeg.getInputStream()) {
            byte[] buffer = new byte[65536];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) bytes.write(buffer, 0, read);
        }
        try {
            if (ffmpeg.waitFor() != 0) throw new IOException("cannot decode " + file);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        byte[] raw = bytes.toByteArray();
        short[] pcm = new short[raw.length / 2];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) ((raw[2 * i] & 0xff) | (raw[2 * i + 1] << 8));
        return pcm;
    }

    private long endFrame(Track track) {
        return track.pcm.length / 2 - (long) track.offsetMs * sampleRate / 1000;
    }

    private void playLoop(int current) {
        AudioTrack output = null;
        int rate;
        synchronized (this) {
            rate = sampleRate;
        }
        try {
            output = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), 4096),
                    AudioTrack.MODE_STREAM);
            output.play();
        } catch (RuntimeException e) {
            output = null; // no audio device: the clock still runs
        }
        int frames = rate * CHUNK_MS / 1000;
        short[] chunk = new short[frames * 2];
        long startNanos = 0;
        long startFrame = 0;
        while (true) {
            List<Integer> ended = new ArrayList<>();
            boolean due;
            boolean endRecording = false;
            int positionMs;
            int totalMs;
            synchronized (this) {
                if (current != generation || !playing) break;
                if (positionMoved) {
                    startNanos = SystemClock.elapsedRealtimeNanos();
                    startFrame = positionFrames;
                    positionMoved = false;
                }
                due = positionFrames < startFrame + framesSince(startNanos, rate);
                if (due) {
                    boolean allEnded = !tracks.isEmpty();
                    for (int frame = 0; frame < frames; frame++) {
                        for (int channel = 0; channel < 2; channel++) {
                            float sum = 0;
                            for (Track track : tracks) {
                                long index = (positionFrames + frame + (long) track.offsetMs * rate / 1000) * 2 + channel;
                                if (index >= 0 && index < track.pcm.length) sum += track.pcm[(int) index] * track.volume;
                            }
                            chunk[frame * 2 + channel] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
                        }
                    }
                    positionFrames += frames;
                    for (int i = 0; i < tracks.size(); i++) {
                        Track track = tracks.get(i);
                        if (!track.ended && positionFrames >= endFrame(track)) {
                            track.ended = true;
                            ended.add(i);
                        }
                        allEnded &= track.ended;
                    }
                    if (allEnded) {
                        playing = false;
                        endRecording = recording; // a take over the players ends with them
                    }
                }
                positionMs = (int) (positionFrames * 1000 / rate);
                totalMs = (int) (tracks.isEmpty() ? 0 : tracks.get(0).pcm.length / 2 * 1000L / rate);
            }
            if (!due) {
                waitForClock();
                continue;
            }
            if (output != null) output.write(chunk, 0, chunk.length);
            AudioPlayerListener endedListener = listener;
            if (endedListener != null) for (int which : ended) endedListener.onPlayerEnded(which);
            if (endRecording) stopRecording();
            OnPlaybackUpdateListener update = playbackListener;
            if (update != null) update.onPositionChanged(positionMs, totalMs);
        }
        if (output != null) output.release();
    }

    private void recordLoop(int current, File output, File cleanOutput) {
        int rate;
        synchronized (this) {
            rate = sampleRate;
        }
        int frames = rate * CHUNK_MS / 1000;
        short[] chunk = new short[frames];
        byte[] bytes = new byte[frames * 2];
        AudioRecord microphone = null;
        try {
            microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), bytes.length));
            microphone.startRecording();
        } catch (RuntimeException e) {
            microphone = null; // no microphone: silence
        }
        long written = 0;
        long startNanos = SystemClock.elapsedRealtimeNanos();
        try (RandomAccessFile wav = openWav(output, rate); RandomAccessFile cleanWav = openWav(cleanOutput, rate)) {
            while (true) {
                synchronized (this) {
                    if (current != generation || !recording) break;
                }
                if (written >= framesSince(startNanos, rate)) {
                    waitForClock();
                    continue;
                }
                int read = microphone != null ? microphone.read(chunk, 0, frames) : 0;
                if (read <= 0) {
                    Arrays.fill(chunk, (short) 0);
                    read = frames;
                }
                for (int i = 0; i < read; i++) {
                    bytes[2 * i] = (byte) chunk[i];
                    bytes[2 * i + 1] = (byte) (chunk[i] >> 8);
                }
                wav.write(bytes, 0, read * 2);
                cleanWav.write(bytes, 0, read * 2);
                written += read;
            }
            closeWav(wav);
            closeWav(cleanWav);
        } catch (IOException e) {
            AudioPlayerListener failed = listener;
            if (failed != null) failed.onError(-1, e.getMessage());
        } finally {
            if (microphone != null) microphone.release();
            synchronized (this) {
                if (current == generation) recording = false;
            }
        }
        AudioPlayerListener finished = listener;
        if (finished != null) finished.onRecordFinished();
    }

    /** Frames of audio time since startNanos by the device clock (under Robolectric, the clock its scheduler moves). */
    private static long framesSince(long startNanos, int rate) {
        return (SystemClock.elapsedRealtimeNanos() - startNanos) * rate / 1000000000L;
    }

    private static void waitForClock() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static RandomAccessFile openWav(File file, int rate) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        RandomAccessFile wav = new RandomAccessFile(file, "rw");
        wav.setLength(0);
        wav.write(wavHeader(rate));
        return wav;
    }

    private static void closeWav(RandomAccessFile wav) throws IOException {
        long dataBytes = wav.length() - 44;
        byte[] size = new byte[4];
        putInt(size, 0, (int) (36 + dataBytes));
        wav.seek(4);
        wav.write(size);
        putInt(size, 0, (int) dataBytes);
        wav.seek(40);
        wav.write(size);
    }

    /** A 44-byte header of an empty 16-bit mono PCM WAV file (closeWav fills in the sizes). */
    private static byte[] wavHeader(int rate) {
        byte[] header = new byte[44];
        putAscii(header, 0, "RIFF");
        putInt(header, 4, 36);
        putAscii(header, 8, "WAVEfmt ");
        putInt(header, 16, 16);
        header[20] = 1; // PCM
        header[22] = 1; // mono
        putInt(header, 24, rate);
        putInt(header, 28, rate * 2);
        header[32] = 2;
        header[34] = 16;
        putAscii(header, 36, "data");
        return header;
    }

    private static void putAscii(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) target[offset + i] = (byte) text.charAt(i);
    }

    private static void putInt(byte[] target, int offset, int value) {
        for (int i = 0; i < 4; i++) target[offset + i] = (byte) (value >> (8 * i));
    }
}
