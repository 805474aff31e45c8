/*
 * Finds and stores audio recording settings and reads device audio state. resolveRecordingParams
 * decides the sample rate and buffer size: it either probes AudioRecord over a fixed list of rates
 * through detectSupportedParams and findSupportedParams, saving the working results to
 * preferences, or falls back to the output rate and buffer length reported by AudioManager. Those
 * results are cached in the static fields, and later calls with firstRun false return them without
 * probing. Other helpers read and write preference values, report wired and Bluetooth headset
 * state, set the music stream volume and read media durations.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.zenratra.battleme.BattleMeApplication;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 录音配置
 */
public class AudioConfig
  {

    /**
     * Rate of the last successful probe, written together with bufferSize by
     * resolveRecordingParams and returned on its non-first runs; both are 0 until a probe
     * succeeds.
     */
    public static int sampleRate;
    /**
     * Cached output rate, and defaultBufferSize below, from AudioManager or the 44100 and 512
     * fallbacks; 0 until the default path first runs, and not read from the system again once both
     * are positive.
     */
    public static int defaultSampleRate;

    public static int defaultBufferSize;
    public static int bufferSize;

    /**
     * Builds a microphone AudioRecord with 16-bit PCM and the given values; true only when it
     * reaches STATE_INITIALIZED, and any exception is logged and gives false.
     */
    public static boolean isAudioParamsSupported(int sampleRate, int bufferSize, int channelConfig)
      {
        boolean result = false;

        AudioRecord record = null;
        try
          {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            result = record.getState() == AudioRecord.STATE_INITIALIZED;
          }
        catch (Exception e)
          {
            Logger.logException(e, "isAudioParamsSupported exception");
          }
        finally
          {
            if (record != null)
              {
                // After release the thread pauses 500 ms, so each created recorder adds half a
                // second; an interrupt ends the pause and is swallowed.
                record.release();

                try
                  {
                    Thread.sleep(500);
                  }
                catch (InterruptedException ignored)
                  {
                  }
              }
          }

        return result;
      }


    /**
     * 获取频道数
     * <p>
     * 单声道录制或立体声录制
     * </p>
     */
    public static int getChannelCount()
      {
        return isStereoEnabled() ? 2 : 1;
      }

    public static int getDefaultMixingBitrate()
      {
        return 128;
      }

    public static int getDefaultNumBuffersIo()
      {
        return 2;
      }

    public static boolean isDefaultStereo()
      {
        return false;
      }

    public static int getDefaultPresetId()
      {
        // A case-insensitive match of Build.MANUFACTURER against one name selects preset 0; every
        // other device gets 1.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER))
          {
            return 0;
          }
        else
          {
            return 1;
          }
      }


    public static void setStreamVolume2(Boolean bluetoothConnected, Integer level)
      {
        // Does nothing when no level is given and the Bluetooth flag is null or false. (true,
        // null) sets the music stream to getStreamMaxVolume; (false, 5) sets 5.
        if (level == null && (bluetoothConnected == null || !bluetoothConnected))
          {
            return;
          }

        AudioManager audioManager = (AudioManager)BattleMeApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (level == null)
          {
            level = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
          }

        try
          {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
          }
        catch (Exception ignored)
          {
          }
      }

    public static int getStreamVolume2()
      {
        AudioManager audioManager = (AudioManager)BattleMeApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      }

    public static int getStreamMaxVolume2()
      {
        AudioManager audioManager = (AudioManager)BattleMeApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      }


    /**
     * Each setter writes to the same key its matching getter reads, so a stored value replaces
     * that getter's default.
     */
    public static void setSuperpoweredPresetId(int value)
      {
        AppPrefs.getInstance().putInt("KEY_SUPERPOWERED_AUDIO_PRESET_ID", value);
      }

    public static void setSuperpoweredBufferSizeFactor(int value)
      {
        AppPrefs.getInstance().putInt("KEY_SUPERPOWERED_AUDIO_BUFFER_SIZE_FACTOR", value);
      }

    public static void setMixingBitrate(int value)
      {
        AppPrefs.getInstance().putInt("KEY_MIXING_AUDIO_BITRATE", value);
      }

    public static void setSuperpoweredNumBuffersIo(int value)
      {
        AppPrefs.getInstance().putInt("KEY_SUPERPOWERED_AUDIO_NUM_BUFFERS_IO", value);
      }

    public static void setSuperpoweredStereo(boolean value)
      {
        AppPrefs.getInstance().putBoolean("KEY_SUPERPOWERED_AUDIO_STEREO", value);
      }

    public static void setSuperpoweredUseForRecording(boolean value)
      {
        AppPrefs.getInstance().putBoolean("superpowered_use_for_recording", value);
      }

    public static void setUseOptimalAudioParams(boolean value)
      {
        AppPrefs.getInstance().putBoolean("KEY_AUDIO_USE_OPTIMAL_AUDIO_PARAMS", value);
      }


    public static int getSuperpoweredPresetId()
      {
        return AppPrefs.getInstance().getInt("KEY_SUPERPOWERED_AUDIO_PRESET_ID", getDefaultPresetId());
      }

    public static int getSuperpoweredBufferSizeFactor()
      {
        // Default factor 1; resolveRecordingParams multiplies the default buffer size by it unless
        // a Bluetooth headset is connected.
        return AppPrefs.getInstance().getInt("KEY_SUPERPOWERED_AUDIO_BUFFER_SIZE_FACTOR", 1);
      }

    public static int getMixingBitrate()
      {
        return AppPrefs.getInstance().getInt("KEY_MIXING_AUDIO_BITRATE", getDefaultMixingBitrate());
      }

    public static int getSuperpoweredNumBuffersIo()
      {
        return AppPrefs.getInstance().getInt("KEY_SUPERPOWERED_AUDIO_NUM_BUFFERS_IO", getDefaultNumBuffersIo());
      }

    public static boolean isStereoEnabled()
      {
        return AppPrefs.getInstance().getBoolean("KEY_SUPERPOWERED_AUDIO_STEREO", isDefaultStereo());
      }

    public static boolean isBluetoothHeadsetConnected()
      {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothEnabled = false;
        // Any exception from isEnabled leaves the adapter treated as disabled.
        try
          {
            bluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
          }
        catch (Exception ignored)
          {
          }

        // True only with an adapter present, enabled, and its HEADSET profile in STATE_CONNECTED.
        return bluetoothAdapter != null && bluetoothEnabled
               && bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
      }

    public static boolean isWiredHeadsetConnected(boolean[] withMic)
      {
        boolean bluetoothConnected;
        boolean micConnected;
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // A null receiver subscribes to nothing; the call returns the last sticky
        // ACTION_HEADSET_PLUG intent, or null if none exists.
        Intent intent = BattleMeApplication.getAppContext().registerReceiver(null, filter);
        Pair<Boolean, Boolean> plugged = parseHeadsetPlug(intent);
        if (plugged != null)
          {
            bluetoothConnected = plugged.first;
            micConnected = plugged.second;
          }
        else
          {
            // Without a sticky intent, isWiredHeadsetOn gives the plugged state and the microphone
            // is reported absent.
            AudioManager audioManager = (AudioManager)BattleMeApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            bluetoothConnected = audioManager.isWiredHeadsetOn();
            micConnected = false;
          }

        // A non-null withMic needs at least two elements: index 0 gets the plugged state, index 1
        // the microphone state.
        if (withMic != null)
          {
            withMic[0] = bluetoothConnected;
            withMic[1] = micConnected;
          }

        return  bluetoothConnected;
      }

    public static boolean isSamsungDevice()
      {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
      }


    public static int getMediaDuration(File file)
      {
        int duration = 0;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
          {
            retriever.setDataSource(file.getAbsolutePath());
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A null or non-numeric string makes parseInt throw, which returns 0 without the
            // player; only a parsed 0 falls back to getPlayerDuration.
            duration = Integer.parseInt(durationStr);
            if (duration == 0)
              {
                duration = getPlayerDuration(file);
              }
          }
        catch (Exception ignored)
          {
          }
        finally
          {
            try { retriever.release(); } catch (java.io.IOException ignored) { }
          }

        return duration;
      }

    public static int getPlayerDuration(File file)
      {
        int duration = 0;

        MediaPlayer mp = null;
        try
          {
            // create returns null when the file cannot be prepared, leaving 0; a created player is
            // released in finally.
            mp = MediaPlayer.create(BattleMeApplication.getAppContext(), Uri.fromFile(file));
            if (mp != null)
              {
                duration = mp.getDuration();
                Logger.log("mp.getDuration() = %d", duration);
              }
          }
        catch (Exception ignored)
          {
          }
        finally
          {
            if (mp != null)
              {
                mp.release();
              }
          }

        return duration;
      }


    /**
     * Passing -1 as bufferSize substitutes AudioRecord.getMinBufferSize for the rate and channel
     * layout.
     */
    public static int[] findSupportedParams(int sampleRate, int bufferSize, int channelConfig)
      {
        // get min buffer size if possible
        if (bufferSize == -1)
          {
            int minBufferSize = AudioRecord.getMinBufferSize(
                sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            bufferSize = minBufferSize;
          }

        // getMinBufferSize reports errors as negative values, so a size of 0 or less gives null
        // without probing. Example: 48000 with -1, a minimum of 3840 and a recorder that
        // initializes gives {48000, 3840}.
        return bufferSize <= 0 || !isAudioParamsSupported(sampleRate, bufferSize, channelConfig)
               ? null
               // supported
               : new int[]{sampleRate, bufferSize};
      }

    /**
     * 检测支持的参数
     * <p> 将找到的参数保存到首选项。
     * </p>
     */
    public static int[] detectSupportedParams()
      {
        if (!PermissionHelper.INSTANCE.getHasRecordAudioPermission())
          {
            return null;
          }

        Gson gsonHolder = new Gson();
        // check saved samples and buffer sizes and use them if any
        String ratesJson = AppPrefs.getInstance().getString("audio_sample_rates_mono", "[]");
        // A missing preference reads as "[]" and triggers probing; any other stored string is
        // reused without probing again.
        if (!"[]".equals(ratesJson))
          {
            int[] rates = gsonHolder.fromJson(ratesJson, int[].class);
            int[] sizes = gsonHolder.fromJson(AppPrefs.getInstance().getString("audio_buffer_sizes_mono", "[]"), int[].class);

            Logger.log("saved params, stereo: samples: %s, buffers: %s", Arrays.toString(rates), Arrays.toString(sizes));

            if (rates.length > 0 && sizes.length > 0)
              {
                // return first found sample rate and buffer size pair
                return new int[] {rates[0], sizes[0]};
              }
            else
              {
                return null;
              }
          }
        else
          {
            // Insertion order keeps the first element of each set from the same highest-priority
            // successful probe; equal buffer sizes from different rates collapse into one entry.
            Set<Integer> sampleRates = new LinkedHashSet<>();
            Set<Integer> bufferSizes = new LinkedHashSet<>();

            int[] ratesPriority = {48000, 44100, 22050, 16000, 8000};
            for (int rate : ratesPriority)
              {
                // 做一些分组的尝试，以便不多次检查相同的速率和尺寸
                if (sampleRates.contains(rate))
                  {
                    continue;
                  }

                int[] supportedParams = findSupportedParams(
                    rate, -1, AudioFormat.CHANNEL_IN_MONO);

                if (supportedParams != null)
                  {
                    // found, save
                    sampleRates.add(supportedParams[0]);
                    bufferSizes.add(supportedParams[1]);
                  }
              }

            // Nothing is saved when no rate worked, so the next call probes again.
            if (sampleRates.size() > 0)
              {
                // save to prefs
                AppPrefs.getInstance().putString("audio_sample_rates_mono", gsonHolder.toJson(sampleRates, List.class));
                AppPrefs.getInstance().putString("audio_buffer_sizes_mono", gsonHolder.toJson(bufferSizes, List.class));
              }

            // Example: if 48000 fails and 44100 works with a minimum of 3528, the result is
            // {44100, 3528}, read back from preferences on later calls.
            return sampleRates.size() > 0 && bufferSizes.size() > 0
                ? new int[]{sampleRates.iterator().next(), bufferSizes.iterator().next()}
                : null;
          }
      }

    public static boolean hasSavedParams()
      {
        // Any non-empty string under the stereo key, or else the mono key, counts as saved, "[]"
        // included.
        String savedSampleRatesJson = AppPrefs.getInstance().getString("audio_sample_rates_stereo", null);
        if (TextUtils.isEmpty(savedSampleRatesJson))
          {
            savedSampleRatesJson = AppPrefs.getInstance().getString("audio_sample_rates_mono", null);
          }
        return !TextUtils.isEmpty(savedSampleRatesJson);
      }


    public static Pair<Integer, Integer> getRecordingParams()
      {
        boolean useForRecording = isUseForRecordingEnabled();
        return getRecordingParamsFor(useForRecording);
      }

    public static Pair<Integer, Integer> getRecordingParamsFor(boolean useSuperpowered)
      {
        return resolveRecordingParams(useSuperpowered, true);
      }

    /**
     * With firstRun false nothing is probed and cached values are returned; with firstRun true
     * results are cached in the static fields.
     */
    public static Pair<Integer, Integer> resolveRecordingParams(boolean useSuperpowered, boolean firstRun)
      {
        int sampleRate;
        int bufferSize;
        int[] params;
        // Superpowered且启用最佳参数时不检测支持的参数
        if (useSuperpowered && isOptimalAudioParamsEnabled())
          {
            params = null;
          }
        else if (!firstRun)
          {
            // These are the last probed values, 0 if no probe has succeeded yet.
            return new Pair<>(AudioConfig.sampleRate, AudioConfig.bufferSize);
          }
        else
          {
            params = detectSupportedParams();
          }
        if (params != null)
          {
            // A probe result is returned as found, without the buffer factor or the Bluetooth
            // adjustment.
            sampleRate = AudioConfig.sampleRate = params[0];
            bufferSize = AudioConfig.bufferSize = params[1];
          }
        else if (!firstRun)
          {
            // use cached default values
            return new Pair<>(defaultSampleRate, defaultBufferSize);
          }
        else
          {
            // use defaults
            if (defaultSampleRate <= 0 || defaultBufferSize <= 0)
              {
                // 第一次计算默认值
                AudioManager audioManager = (AudioManager)BattleMeApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                // Without an AudioManager the fallbacks 44100 and 512 are cached and returned,
                // skipping the adjustments below.
                if (audioManager == null)
                  {
                    defaultSampleRate = 44100;
                    defaultBufferSize = 512;
                    return new Pair<>(defaultSampleRate, defaultBufferSize);
                  }
                String rate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                String size = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
                // cache
                defaultSampleRate = !TextUtils.isEmpty(rate) ? Integer.parseInt(rate) : 44100;
                defaultBufferSize = !TextUtils.isEmpty(size) ? Integer.parseInt(size) : 512;
              }

            sampleRate = defaultSampleRate;
            // Example: factor 2 and a default of 192 frames gives 384.
            bufferSize = AudioConfig.getSuperpoweredBufferSizeFactor() * defaultBufferSize;
            if (isBluetoothHeadsetConnected())
              {
                // 使用蓝牙耳机时，缓冲区大小取默认缓冲区大小大于512的最小倍数
                bufferSize = defaultBufferSize;
                // The factor is ignored here. Example: a default of 192 steps through 192, 384 and
                // 576, giving 576; a default of 512 gives 1024.
                while (bufferSize <= 512)
                  {
                    bufferSize += defaultBufferSize;
                  }
              }
          }
        return new Pair<>(sampleRate, bufferSize);
      }

    public static boolean isUseForRecordingEnabled()
      {
        return AppPrefs.getInstance().getBoolean("superpowered_use_for_recording", true);
      }

    public static boolean isOptimalAudioParamsEnabled()
      {
        return AppPrefs.getInstance().getBoolean("KEY_AUDIO_USE_OPTIMAL_AUDIO_PARAMS", true);
      }

    /**
     * 解析耳机插入intent
     *
     * @param intent 耳机插入intent
     * @return 耳机插入状态和麦克风状态，intent为null时返回null
     */
    public static Pair<Boolean, Boolean> parseHeadsetPlug(Intent intent)
      {
        Pair<Boolean, Boolean> info = null;
        if (intent != null)
          {
            // Each extra counts as true only when it equals 1; a missing extra reads as 0.
            info = new Pair<>(intent.getIntExtra("state", 0) == 1, intent.getIntExtra("microphone", 0) == 1);
          }
        return info;
      }
  }
