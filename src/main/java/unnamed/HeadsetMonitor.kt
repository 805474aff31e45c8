package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

/**
 * Watches whether headphones are in use while recording: a wired headset plugged in (and whether
 * it has a microphone), or a Bluetooth audio output. isConnected is true with either. While
 * registered, every change goes to the listener.
 */
class HeadsetMonitor {

    /** A change: Bluetooth output connected, wired headset plugged, that headset has a microphone. */
    interface Listener {
        fun onStateChanged(isConnectableAudioOutputDevice: Boolean, isHeadsetPlugged: Boolean, isHeadsetConnectable: Boolean)
    }

    private var listener: Listener? = null

    private var headsetPlugged = false
    private var headsetMicrophone = false
    private var bluetoothOutput = false
    private var registered = false

    val isConnected: Boolean
        get() = headsetPlugged || bluetoothOutput

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_HEADSET_PLUG) {
                headsetPlugged = intent.getIntExtra("state", 0) == 1
                headsetMicrophone = headsetPlugged && intent.getIntExtra("microphone", 0) == 1
            }
            bluetoothOutput = isBluetoothOutput(context)
            listener?.onStateChanged(bluetoothOutput, headsetPlugged, headsetMicrophone)
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Starts watching; the current state comes at once (the headset broadcast is sticky). */
    fun register(context: Context?) {
        if (context == null || registered) return
        registered = true
        bluetoothOutput = isBluetoothOutput(context)
        val filter = IntentFilter(Intent.ACTION_HEADSET_PLUG).apply {
            addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
            addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        }
        context.applicationContext.registerReceiver(receiver, filter)
    }

    fun unregister(context: Context?) {
        if (context == null || !registered) return
        registered = false
        context.applicationContext.unregisterReceiver(receiver)
    }

    @Suppress("DEPRECATION")
    private fun isBluetoothOutput(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
        return audioManager.isBluetoothA2dpOn || audioManager.isBluetoothScoOn
    }
}
