package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BattleMeIntent

/**
 * Helper working with runtime permissions logic
 */
object PermissionHelper {

    /**
     * Each rationale code is its base code plus 1. The result handler uses the code to tell a
     * first request from a repeat after the rationale dialog.
     */
    const val REQUEST_CODE_PERM_STORAGE = 1000
    const val REQUEST_CODE_PERM_STORAGE_RATIONALE = 1001
    const val REQUEST_CODE_PERM_RECORD_AUDIO = 1010
    const val REQUEST_CODE_PERM_RECORD_AUDIO_RATIONALE = 1011
    const val REQUEST_CODE_PERM_CAMERA = 1030
    const val REQUEST_CODE_PERM_CAMERA_RATIONALE = 1031

    /**
     * Request record audio permission
     *
     * @return true - permission already granted, otherwise false
     */
    fun requestRecordAudioPermission(activity: Activity? = null, fragment: Fragment? = null): Boolean {
        return requestPermission(Manifest.permission.RECORD_AUDIO, REQUEST_CODE_PERM_RECORD_AUDIO, REQUEST_CODE_PERM_RECORD_AUDIO_RATIONALE, activity, fragment)
    }

    /**
     * Request camera permission
     *
     * @return true - permission already granted, otherwise false
     */
    fun requestCameraPermission(activity: Activity? = null, fragment: Fragment? = null): Boolean {
        return requestPermission(Manifest.permission.CAMERA, REQUEST_CODE_PERM_CAMERA, REQUEST_CODE_PERM_CAMERA_RATIONALE, activity, fragment)
    }

    /**
     * Request storage permission
     *
     * @return true - permission already granted, otherwise false
     */
    fun requestStoragePermission(activity: Activity? = null, fragment: Fragment? = null): Boolean {
        return requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_PERM_STORAGE, REQUEST_CODE_PERM_STORAGE_RATIONALE, activity, fragment)
    }

    /**
     * Check if there is need to request Runtime Permissions
     * It works only for SDK_INT >= M (23)
     *
     * @return true if runtime permissions supported
     */
    val isRuntimePermissionSupported: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * Check record audio permission
     *
     * @return true if permission granted
     */
    val hasRecordAudioPermission: Boolean
        get() = hasPermission(Manifest.permission.RECORD_AUDIO)

    /**
     * Check storage permission
     *
     * @return true if permission granted
     */
    val hasStoragePermission: Boolean
        get() = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Check permission
     *
     * @param permission type of permission
     *
     * @return true if permission granted
     */
    fun hasPermission(permission: String): Boolean {
        // Below API 23, permissions are granted at install, so this always returns true there.
        val isRuntimePermissionSupported = isRuntimePermissionSupported
        if (isRuntimePermissionSupported) {
            val result = BattleMeApplication.getAppContext().checkSelfPermission(permission)
            // The billing and C2DM receive permissions count as granted whatever
            // checkSelfPermission reports.
            return permission == "com.android.vending.BILLING" || permission == "com.google.android.c2dm.permission.RECEIVE" || result == PackageManager.PERMISSION_GRANTED
        }
        return true
    }

    fun shouldShowRationale(permission: String, activity: Activity? = null, fragment: Fragment? = null): Boolean {
        // When both are given, the activity takes precedence and the fragment is ignored.
        activity?.let { return ActivityCompat.shouldShowRequestPermissionRationale(it, permission) }
        fragment?.let { return it.shouldShowRequestPermissionRationale(permission) }
        return false
    }

    /**
     * Request permission
     *
     * @param permission type of permission
     * @param requestCode request code for system permission requesting call
     * @param requestRationaleCode request code for system permission requesting call after showing a rationale dialog
     * @param activity in which permission result will be handled and user will be navigated to app settings
     * @param fragment in which permission result will be handled and user will be navigated to app settings
     *
     * @return true - permission already granted, otherwise false
     */
    fun requestPermission(permission: String?, requestCode: Int, requestRationaleCode: Int = 0, activity: Activity? = null, fragment: Fragment? = null): Boolean {
        // With no activity or fragment, no request can be made, so this reports not granted.
        if (activity == null && fragment == null) {
            return false
        }
        // Below API 23 or with a null permission, nothing is requested and the result is true.
        if (isRuntimePermissionSupported && permission != null && !hasPermission(permission)) {
            // Permission did not granted already
            activity?.let {
                // The rationale dialog is shown only when the system asks for it and a nonzero
                // rationale code was given. A code of 0 always goes straight to the system
                // request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(it, permission) && requestRationaleCode != 0) {
                    showRationaleDialog(permission, requestRationaleCode, activity, fragment)
                } else {
                    ActivityCompat.requestPermissions(it, arrayOf(permission), requestCode)
                }
            } ?: fragment?.let {
                if (it.shouldShowRequestPermissionRationale(permission) && requestRationaleCode != 0) {
                    showRationaleDialog(permission, requestRationaleCode, activity, fragment)
                } else {
                    it.requestPermissions(arrayOf(permission), requestCode)
                }
            }

            // False also while a request or dialog is pending. The outcome arrives later through
            // onRequestPermissionsResult.
            return false
        }
        return true
    }

    /**
     * Handle result of permissions system dialogs here
     *
     * @param requestCode request code from onRequestPermissionsResult callback
     * @param permissions permissions from onRequestPermissionsResult callback
     * @param grantResults grant results from onRequestPermissionsResult callback
     * @param activity in which permission result will be handled and user will be navigated to app settings
     * @param fragment in which permission result will be handled and user will be navigated to app settings
     * @param callback callback with result of user's permission decision
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray, activity: Activity? = null, fragment: Fragment? = null, callback: ((permission: String, permissionGranted: Boolean) -> Unit)? = null) {
        // Only the first permission that matches a known request code is handled. The method
        // returns right after it.
        for (i in permissions.indices) {
            val permission = permissions[i]
            // A missing grant result counts as denied.
            val permissionGranted = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
            when {
                permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && (requestCode == REQUEST_CODE_PERM_STORAGE || requestCode == REQUEST_CODE_PERM_STORAGE_RATIONALE) -> {
                    callback?.invoke(permission, permissionGranted)

                    // The dialog follows a denial only of the first request. A denial of the
                    // repeat request made with the rationale code shows nothing, so the dialog
                    // does not loop.
                    if (!permissionGranted && requestCode == REQUEST_CODE_PERM_STORAGE) {
                        showRationaleDialog(permission, REQUEST_CODE_PERM_STORAGE_RATIONALE, activity, fragment)
                    }
                    return
                }
                permission == Manifest.permission.RECORD_AUDIO && (requestCode == REQUEST_CODE_PERM_RECORD_AUDIO || requestCode == REQUEST_CODE_PERM_RECORD_AUDIO_RATIONALE) -> {
                    callback?.invoke(permission, permissionGranted)

                    if (!permissionGranted && requestCode == REQUEST_CODE_PERM_RECORD_AUDIO) {
                        showRationaleDialog(permission, REQUEST_CODE_PERM_RECORD_AUDIO_RATIONALE, activity, fragment)
                    }
                    return
                }
                permission == Manifest.permission.CAMERA && (requestCode == REQUEST_CODE_PERM_CAMERA || requestCode == REQUEST_CODE_PERM_CAMERA_RATIONALE) -> {
                    callback?.invoke(permission, permissionGranted)

                    if (!permissionGranted && requestCode == REQUEST_CODE_PERM_CAMERA) {
                        showRationaleDialog(permission, REQUEST_CODE_PERM_CAMERA_RATIONALE, activity, fragment)
                    }
                    return
                }
            }
        }
    }

    /**
     * Open application details settings
     *
     * @param activity from which user will be navigated to app settings
     * @param fragment from which user will be navigated to app settings
     */
    private fun openAppSettings(activity: Activity?, fragment: Fragment?) {
        (activity ?: fragment?.activity)?.let {
            // Opens this app's details screen in system settings, where the user can grant a
            // permission that can no longer be requested.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", it.packageName, null))
            BattleMeIntent.startIntent(it, intent)
        }
    }

    /**
     * Show alert with rationale description about permission
     *
     * @param requestCode rationale dialog code (could be 0 if you don't want to show rationale dialog)
     * @param activity in which permission rationale dialog will be handled
     * @param fragment in which permission rationale dialog will be handled
     */
    fun showRationaleDialog(permission: String, requestCode: Int, activity: Activity?, fragment: Fragment?) {
        if (activity != null || fragment != null) {
            // Only storage, record audio and camera have a description. Any other permission shows
            // no dialog.
            val descriptionRes = when (permission) {
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> R.string.permission_description_storage
                Manifest.permission.RECORD_AUDIO -> R.string.permission_description_record_audio
                Manifest.permission.CAMERA -> R.string.permission_description_camera
                else -> return
            }
            // Read before the dialog is shown. False means the system will not show its prompt
            // again, so confirming opens settings instead.
            val shouldShowRationale = shouldShowRationale(permission, activity, fragment)
            DialogHelper.showTextAlertNeutral(activity ?: fragment?.activity,
                    TextUtils2.getString2(descriptionRes),
                    if (shouldShowRationale) android.R.string.ok else R.string.go_to_settings,
                    android.R.string.cancel,
                    object : DialogCallback() {
                        override fun onConfirmed(checked: Boolean) {
                            if (!shouldShowRationale) {
                                openAppSettings(activity, fragment)
                            } else {
                                // The rationale code is passed as the request code. No rationale
                                // code is given here, so this goes straight to the system prompt
                                // without showing the dialog again.
                                requestPermission(permission, requestCode, activity = activity, fragment = fragment)
                            }
                        }
                    },
                    false)
        }
    }

}
