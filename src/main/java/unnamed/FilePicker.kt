/*
 * Lets a fragment pick an audio file and turns the returned uri into a local File. pickAudio
 * starts a GET_CONTENT request with code 3333, and the host must forward its onActivityResult
 * here. That method resolves the uri to a path; if the path validates and exists, the File goes to
 * the listener, and if no path results a toast is shown. Resolution first maps file, document and
 * content uris to a filesystem path through known providers and the _data column. When that fails
 * or the path does not exist, the content is copied into the app's files directory after name and
 * size checks. The fragment is held weakly, and release drops it along with the listener.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.fragment.app.Fragment
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import java.io.File
import java.lang.ref.WeakReference

@Suppress("MemberVisibilityCanBePrivate")
class FilePicker(fragment: Fragment, private var listener: FileSelectedListener?) {

    fun interface FileSelectedListener {
        fun onFileSelected(file: File)
    }

    /**
     * Held weakly so the picker does not keep a finished fragment alive; once it is cleared,
     * pickAudio quietly starts nothing.
     */
    private val fragmentRef = WeakReference(fragment)

    /**
     * Returns (path, error). A successful copy gives its path and a null error. A name that fails
     * the audio check or a size that fails validation gives a null path and a message. An empty
     * query or any thrown exception gives (null, null).
     */
    private fun copyUriToFile(context: Context, uri: Uri): Pair<String?, String?> {
        var path: String? = null
        var error: String? = null
        try {
            context.contentResolver.query(uri, null, null, null, null).use { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    // Illegal characters become underscores, so the name is usable as a file name;
                    // a null display name falls back to "beat".
                    val displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    val correctDisplayName = displayName?.let {
                        Regex(FileUtils.ILLEGAL_CHARS).replace(it, "_")
                    } ?: "beat"
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    // A null size value leaves fileSize at 0 for the size check.
                    var fileSize: Long = 0L
                    if (!cursor.isNull(sizeIndex)) {
                        fileSize = cursor.getLong(sizeIndex)
                    }
                    if (!TrackUploadHelper.isAudioFile(correctDisplayName)) {
                        error = TextUtils2.getString2(R.string.error_track_extensions)
                    } else if (!TrackUploadHelper.isFileSizeValid(fileSize)) {
                        // The format arguments are 20 and the actual size in bytes.
                        error = TextUtils2.getStringFormatted(R.string.error_track_size,
                                20, fileSize)
                    } else {
                        // Falls back to internal storage when no external files directory is
                        // available; a leftover file of the same name is deleted first so the copy
                        // replaces it.
                        val filesDir = context.getExternalFilesDir(null) ?: context.filesDir
                        val tempFile = File(filesDir, correctDisplayName)
                        tempFile.delete()
                        FileUtils.writeStreamToFile(context.contentResolver.openInputStream(uri), tempFile)
                        path = tempFile.absolutePath
                    }
                }
            }
        } catch (ex: Exception) {
        }
        return path to error
    }

    /**
     * Reads the _data column of the first matching row. Returns null when the resolver is null,
     * the query throws or finds nothing, or reading the column fails. Any cursor obtained is
     * closed before returning, because the read error is caught first.
     */
    private fun getDataColumn(resolver: ContentResolver?, uri: Uri, selection: String?): String? {
        var path: String? = null
        val cursor: Cursor? = try {
            resolver?.query(uri, null, selection, null, null)
        } catch (ignored: Exception) {
            null
        }
        if (cursor != null && cursor.moveToFirst()) {
            if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI || uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI || uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
            }
            try {
                path = cursor.getString(cursor.getColumnIndex("_data"))
            } catch (ignored: Exception) {
            }
        }
        cursor?.close()
        return path
    }

    private fun getFragment() = fragmentRef.get()

    @SuppressLint("NewApi")
    private fun isDocumentUri(uri: Uri?): Boolean {
        return DocumentsContract.isDocumentUri(BattleMeApplication.getAppContext(), uri)
    }

    /**
     * Scheme comparison ignores case; a null uri or scheme gives false.
     */
    private fun isContentUri(uri: Uri?): Boolean = uri?.scheme?.equals(ContentResolver.SCHEME_CONTENT, ignoreCase = true) ?: false

    private fun isFileUri(uri: Uri?): Boolean = uri?.scheme?.equals("file", ignoreCase = true) ?: false

    private fun isExternalStorageDocument(authority: String?): Boolean = "com.android.externalstorage.documents" == authority

    private fun isDownloadsDocument(authority: String?): Boolean = "com.android.providers.downloads.documents" == authority

    private fun isMediaDocument(authority: String?): Boolean = authority == "com.android.providers.media.documents"

    /**
     * Only request 3333 with RESULT_OK and data is handled. A resolved path that fails validation
     * or no longer exists is dropped without a toast; a null path shows the copy error or a
     * general message.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 3333 && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            Logger.e("got selection result uri: $uri")
            val (filepath, error) = resolvePath(uri)
            if (filepath != null) {
                Logger.e("uri to path: $filepath")
                val file = File(filepath)
                if (TrackUploadHelper.validateCustomTrackFile(filepath) && file.exists()) {
                    listener?.onFileSelected(file)
                }
            } else {
                ToastHelper.showToast(error ?: TextUtils2.getString2(R.string.select_track_general_error))
            }
        }
    }

    /**
     * A null uri yields (null, null), which onActivityResult turns into the general error toast.
     */
    private fun resolvePath(uri: Uri?): Pair<String?, String?> {
        if (uri == null) {
            return null to null
        }
        return when {
            // From KitKat on, document uris are resolved through their providers; older versions
            // only query the _data column.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> resolveRealPath(BattleMeApplication.getAppContext(), uri)
            else -> {
                val context: Context = BattleMeApplication.getAppContext()
                getDataColumn(context.contentResolver, uri, null) to null
            }
        }
    }

    @SuppressLint("NewApi")
    private fun resolveRealPath(context: Context, uri: Uri): Pair<String?, String?> {
        var error: String? = null
        var path: String? = when {
            // File
            isFileUri(uri) -> uri.path
            // DocumentProvider
            isDocumentUri(uri) -> {
                val documentId = DocumentsContract.getDocumentId(uri)
                val authority = uri.authority
                when {
                    // MediaProvider
                    isMediaDocument(authority) -> {
                        // Media document ids have the form type:id. For example "audio:42" splits
                        // into audio and 42, giving the selection "_id = 42" on the audio store.
                        val split = Regex(":").split(documentId, 0).dropLastWhile { it.isEmpty() }
                        if (split.size == 2) {
                            val type = split[0]
                            val sub = split[1]
                            // An unrecognised type gives a null uri and so a null path, which
                            // later triggers the copy fallback.
                            val mediaUri: Uri? = when (type) {
                                "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                else -> null
                            }
                            val selection = "_id = $sub"
                            mediaUri?.let {
                                getDataColumn(context.contentResolver, it, selection)
                            }
                        } else {
                            null
                        }
                    }
                    // DownloadsProvider
                    isDownloadsDocument(authority) -> {
                        // Only a numeric document id is appended to the public downloads uri; a
                        // non-numeric id yields null and falls through to the copy.
                        val contentUri = Uri.parse("content://downloads/public_downloads")
                        val id = documentId.toLongOrNull()
                        if (id != null) {
                            val downloadUriAppendId = ContentUris.withAppendedId(contentUri, id)
                            getDataColumn(context.contentResolver, downloadUriAppendId, null)
                        } else {
                            null
                        }
                    }
                    // ExternalStorageProvider
                    isExternalStorageDocument(authority) -> {
                        // Only the primary volume maps to a direct path, for example
                        // "primary:Music/a.mp3" becomes the external storage root plus
                        // "/Music/a.mp3"; other volumes yield null.
                        val split = Regex(":").split(documentId, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (split.size == 2) {
                            val storageType = split[0]
                            val relPath = split[1]
                            if ("primary".equals(storageType, ignoreCase = true)) {
                                "${Environment.getExternalStorageDirectory()?.absolutePath}/$relPath"
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    }
                    else -> null
                }
            }
            // MediaStore (and general)
            isContentUri(uri) -> getDataColumn(context.contentResolver, uri, null)
            else -> null
        }
        // Any unresolved or missing path is replaced by a copy of the content, and the copy's
        // error becomes the returned error.
        if (path == null || !File(path).exists()) {
            val (newPath, copyError) = copyUriToFile(context, uri)
            path = newPath
            error = copyError
        }
        return path to error
    }

    fun pickAudio() {
        // EXTRA_LOCAL_ONLY asks the chooser for content already on the device.
        val pickIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "audio/*"
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        }

        try {
            // A cleared fragment makes this a no-op; the result comes back through the fragment,
            // which must forward it to onActivityResult.
            getFragment()?.startActivityForResult(pickIntent, 3333)
        } catch (e: ActivityNotFoundException) {
            ToastHelper.showToast(R.string.error_general)
        }
    }

    /**
     * After release, no picker is started and no selection is delivered.
     */
    fun release() {
        fragmentRef.clear()
        listener = null
    }
}
