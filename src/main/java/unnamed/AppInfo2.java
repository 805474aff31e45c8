/*
 * Builds a fixed set of directory and file paths under external storage and the app's data folder
 * once, at class load. It also offers helpers that read package, device and settings data.
 * buildDebugInfo and buildVersionString join user session fields, audio settings and the device
 * model into delimited strings. init must run before getZid, because the installation id lives
 * only in the static zid field, which init fills from shared preferences or a new UUID. Version
 * and signature lookups share one package-manager helper and return 0 or empty text when that
 * lookup fails.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Pair;

import com.zenratra.battleme.BattleMeApplication;

import java.io.File;
import java.security.MessageDigest;
import java.util.UUID;

public class AppInfo2
{
  /**
   * Null until init runs; getZid returns whatever is stored here.
   */
  private static String zid;
  public static final String appDataDir;
  public static String cacheDir;
  public static String currentLabel;
  public static final String d1NormWavPath;
  public static final String d1WavPath;
  public static final String d2NormWavPath;
  public static final String d2WavPath;
  public static final int defaultSize;
  public static String generalDir;
  public static final String beatsDir;
  public static final String beatPreparedPath;
  public static final String beatWavPath;
  public static final String dc2VWavPath;
  public static final String dc2WavPath;
  public static final String ec1WavPath;
  public static final String ecMp4Path;
  public static final String ecVWavPath;
  public static final String ecWavPath;
  public static final String ece1WavPath;
  public static final String ece2WavPath;
  public static final String eWavPath;
  public static final String externalRoot;
  public static final String filesDir;
  public static final String finalVideoDir;
  public static final String mixDir;
  public static final String musicDir;
  public static final String picDir;
  public static final String recordingDir;
  public static final String sampleWavPath;
  public static final String tempJpgPath;
  public static final String tmpUploadDir;
  public static final String videoDir;
  public static volatile long eventTimeA;
  public static volatile long eventTimeB;
  public static volatile long eventTimeC;
  public static volatile long eventTimeD;
  // Picks the server in WebApiManager: 3 production, 2 staging, 1 dev.
  public static final int APP_VERSION = 3;
  
  /**
   * Assignment order matters because each path is built from one made above it. Every final field
   * must be set exactly once in this block.
   */
  static
  {
    defaultSize = 0;
    // Concatenation turns the File into its path text, and the trailing slash lets later lines
    // append relative names directly.
    String root = Environment.getExternalStorageDirectory() + "/";
    externalRoot = root;
    musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/BattleMe";
    appDataDir = root + "Android/data/co.raptech.studios.battleme.android/";
    cacheDir = appDataDir + "cache";
    // The cache type's directory name is appended right after appDataDir's trailing slash, with no
    // separator added here.
    generalDir = appDataDir + ExoCacheManager.CacheType.GENERAL.getDirName();
    String myTracksDir = appDataDir + ExoCacheManager.CacheType.MY_TRACKS.getDirName();
    videoDir = appDataDir + "files/video";
    finalVideoDir = videoDir + "/final";
    filesDir = appDataDir + "files";
    recordingDir = filesDir + "/recording";
    beatsDir = filesDir + "/beats";
    mixDir = filesDir + "/mix";
    tmpUploadDir = filesDir + "/tmpupload";
    picDir = filesDir + "/pic";
    String iconsDir = filesDir + "/icons";
    String tempDir = filesDir + "/temp";
    // The scratch audio and video files all sit flat in recordingDir and are joined with
    // File.separator, while the directories above use a literal slash.
    eWavPath = recordingDir + File.separator + "e.wav";
    ece1WavPath = recordingDir + File.separator + "ece1.wav";
    ece2WavPath = recordingDir + File.separator + "ece2.wav";
    ec1WavPath = recordingDir + File.separator + "ec1.wav";
    ecWavPath = recordingDir + File.separator + "ec.wav";
    ecMp4Path = recordingDir + File.separator + "ec.mp4";
    ecVWavPath = recordingDir + File.separator + "ecV.wav";
    d1WavPath = recordingDir + File.separator + "d1.wav";
    d1NormWavPath = recordingDir + File.separator + "d1_norm.wav";
    d2WavPath = recordingDir + File.separator + "d2.wav";
    d2NormWavPath = recordingDir + File.separator + "d2_norm.wav";
    dc2WavPath = recordingDir + File.separator + "dc2.wav";
    dc2VWavPath = recordingDir + File.separator + "dc2V.wav";
    // Unlike the files around it, the temporary image sits directly in filesDir rather than in
    // recordingDir.
    tempJpgPath = filesDir + "/temp.jpg";
    sampleWavPath = recordingDir + File.separator + "sample.wav";
    beatWavPath = recordingDir + File.separator + "beat.wav";
    beatPreparedPath = recordingDir + File.separator + "beat_prepared.wav";
  }
  
  /**
   * Fields are separated by a pipe, except the email and the label, which are joined by a hyphen.
   * The bracketed part holds the audio pair resolved for the current recording mode, plus the
   * preset, buffer count and channel count.
   */
  public static String buildDebugInfo(String label, String message, String extra)
  {
    boolean superpowered = AudioConfig.isUseForRecordingEnabled();
    Pair audioParams = AudioConfig.resolveRecordingParams(superpowered, false);
    return UserSession.getUserId() + "|" + UserSession.getUserName() + "|" + UserSession.getDisplayName() + "|" + UserSession.getEmail() + "-" + label + "|[" + audioParams.toString() + ", superpowered=" + superpowered + ", preset=" + AudioConfig.getSuperpoweredPresetId() + ", numBuffers=" + AudioConfig.getSuperpoweredNumBuffersIo() + ", channels=" + AudioConfig.getChannelCount() + "]|region=" + UserSession.getUserLocale() + "|manufacturer=" + Build.MANUFACTURER + "|model=" + Build.MODEL + "|" + message + "|" + extra;
  }
  
  /**
   * Returns name/value parts separated by semicolons. The Android audio pair is added only when
   * the recording setting is off, and it is written with no separator before the second pair,
   * which is always present. Stereo reads true only for exactly two channels.
   */
  public static String buildVersionString()
  {
    String apiInfo = "AndroidAPI/" + Build.VERSION.SDK_INT;
    String manufacturerInfo = "Manufacturer/" + Build.MANUFACTURER;
    String modelInfo = "Model/" + Build.MODEL;
    boolean superpowered = AudioConfig.isUseForRecordingEnabled();
    Pair androidParams;
    if (superpowered)
    {
      androidParams = null;
    }
    else
    {
      androidParams = AudioConfig.resolveRecordingParams(false, false);
    }
    Pair superpoweredParams = AudioConfig.resolveRecordingParams(true, false);
    String audioInfo = (androidParams != null ? "AudioAndroid/sampleRate_" + androidParams.first + "__bufferSize_" + androidParams.second : "") + "AudioSuperpowered/sampleRate_" + superpoweredParams.first + "__bufferSize_" + superpoweredParams.second;
    audioInfo = audioInfo + "/optimal_" + AudioConfig.isOptimalAudioParamsEnabled();
    audioInfo = audioInfo + "/preset_" + AudioConfig.getSuperpoweredPresetId();
    audioInfo = audioInfo + "/stereo_" + (AudioConfig.getChannelCount() == 2) + "/bitrate_" + AudioConfig.getMixingBitrate();
    // The app version segment is a fixed literal and is not read from getVersionName.
    return "AppVersion/1.0.4;" + apiInfo + ";" + manufacturerInfo + ";" + modelInfo + ";" + audioInfo;
  }
  
  /**
   * Uses the first argument, or the built-in default when no codes or null are passed. Only the
   * text length is checked. So 12345678 becomes 2345678, a seven-digit code comes back unchanged,
   * and the eight-character -1234567 loses its sign and becomes 1234567.
   */
  public static int parseBuildCode(int... codes)
  {
    String code = String.valueOf(codes != null && codes.length > 0 ? codes[0] : 20000018);
    // An eight-digit code loses its leading digit
    if (code.length() == 8) {
      code = code.substring(1);
    }
    return Integer.parseInt(code);
  }

  /**
   * Loads the installation id sent as X-ZID, making and storing one on the first start.
   */
  public static void init()
  {
    // apply writes to disk in the background, but zid is already set in memory, so getZid works
    // right away.
    SharedPreferences prefs = AppPreferences.INSTANCE.getPrefs();
    zid = prefs.getString("zid", null);
    // A new id is made only when none is stored, so later launches reuse the stored one.
    if (zid == null) {
      zid = UUID.randomUUID().toString();
      prefs.edit().putString("zid", zid).apply();
    }
  }

  public static String getZid()
  {
    return zid;
  }

  /**
   * Asks the package manager about this app's own package through the application context. The
   * flags pass straight through, and a missing package throws to the caller.
   */
  private static PackageInfo getPackageInfo(int flags) throws PackageManager.NameNotFoundException
  {
    Context context = BattleMeApplication.getAppContext();
    return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
  }

  /**
   * Returns 0 when the package lookup throws.
   */
  public static int getVersionCode()
  {
    try {
      return getPackageInfo(0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }

  /**
   * Returns an empty string when the package lookup throws.
   */
  public static String getVersionName()
  {
    try {
      return getPackageInfo(0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }

  /**
   * Base64 of the SHA-1 of the first signing certificate; empty when the app is unsigned.
   */
  public static String getAppHash()
  {
    try {
      // The signatures flag is what makes the package manager fill the signatures array.
      Signature[] signatures = getPackageInfo(PackageManager.GET_SIGNATURES).signatures;
      if (signatures == null || signatures.length == 0) {
        return "";
      }
      // SHA-1 gives 20 bytes, which Base64 writes as 28 characters, and NO_WRAP keeps them on one
      // line.
      return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray()), Base64.NO_WRAP);
    } catch (Exception e) {
      return "";
    }
  }

  public static String getBuildFlavor()
  {
    // Any APP_VERSION other than 3 or 2 maps to dev.
    return APP_VERSION == 3 ? "prod" : APP_VERSION == 2 ? "stage" : "dev";
  }

  /**
   * The package of the store that installed the app, or null when it was installed otherwise.
   */
  public static String getReferrer()
  {
    Context context = BattleMeApplication.getAppContext();
    return context.getPackageManager().getInstallerPackageName(context.getPackageName());
  }

  public static String getDeviceId()
  {
    // Read from secure settings on every call; nothing is cached here.
    return Settings.Secure.getString(BattleMeApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
