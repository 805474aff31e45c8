/*
 * Loads remote or local images into ImageView widgets through Picasso or Glide and derives variant
 * image URLs by inserting a suffix before the file extension. The track and avatar helpers pick a
 * URL from the model and pass it to loadImage. loadImage adds the section suffix, sends plain
 * loads to Picasso and sends bitmap or listener loads to Glide. Cropping first measures the picked
 * image's bounds, rejects small images and then opens a square UCrop screen.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.Downsampler
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.squareup.picasso.Picasso
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Density
import com.zenratra.battleme.v2.model.ImageSection
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.yalantis.ucrop.UCrop
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.InputStream

object ImageLoader {

    /**
     * Inserts an underscore and the current density's enum name before the extension, and returns
     * the URL unchanged when the density or the URL is null.
     */
    @JvmStatic
    fun addDensitySuffix(url: String?) = applyDensity(url, UiUtils.getDensity())

    @JvmStatic
    fun loadPhoto(context: Context?, imageView: ImageView, photo: Photo?) {
        // Shows the general feed placeholder, then scales the photo to fit inside the view without
        // cropping.
        Picasso.with(context).load(photo?.img).apply {
            placeholder(R.drawable.ic_placeholder_feed_general)
            fit()
            centerInside()
        }.into(imageView)
    }

    fun loadTrackImage(context: Context?, imageView: ImageView, track: Track?, section: ImageSection? = null, isCropped: Boolean = false, expandOnLongPressing: Boolean = false,
                       defaultPlaceholder: Int = R.drawable.ic_placeholder_track, bitmapListener: RequestListener<Bitmap>? = null, longPressCallback: (() -> Any)? = null) {
        // A video shows its preview both inline and when expanded. Otherwise the track image is
        // used, or the owner's userpic when the image is blank. That URL gets the section suffix
        // for display and the RADIO suffix for the expanded view.
        val (imageUrl, originalImageUrl) = if (track?.isVideo == true) {
            track.videoPreview to track.videoPreview
        } else {
            val url = track?.imgUrl?.takeIf { !it.isBlank() } ?: track?.user?.userpic
            if (url == null || url.isBlank()) {
                null to null
            } else {
                applySectionSuffix(url, section) to applySectionSuffix(url, ImageSection.RADIO)
            }
        }

        // section is null here because the suffix is already applied; isVideo selects the Glide
        // bitmap path, and isCropped is passed as isCircle.
        loadImage(context, imageView, imageUrl, (track?.isVideo == true), null, isCropped, expandOnLongPressing, originalImageUrl, defaultPlaceholder, bitmapListener, longPressCallback)
    }

    /** The track's image (a video's preview) through Glide, cut by [transform], e.g. one half of a battle's pair. */
    fun loadTrackImage(context: Context?, imageView: ImageView, track: Track?, section: ImageSection?, placeholder: Int, transform: Transformation<Bitmap>) {
        context ?: return
        // A video uses its preview even when it is blank; the fallback to the userpic applies only
        // to non-video tracks.
        val url = if (track?.isVideo == true) track.videoPreview else track?.imgUrl?.takeIf { it.isNotBlank() } ?: track?.user?.userpic
        Glide.with(context).load(applySectionSuffix(url, section)).apply(RequestOptions().placeholder(placeholder).transform(transform)).into(imageView)
    }

    @JvmStatic
    fun loadImage(context: Context?, imageView: ImageView, url: String?, isBitmap: Boolean = false, section: ImageSection? = null, isCircle: Boolean = false, expandOnLongPressing: Boolean = false,
                  originalImageUrl: String? = url, placeholderResId: Int = 0, bitmapListener: RequestListener<Bitmap>? = null, longPressCallback: (() -> Any)? = null) {
        if (context == null) {
            return
        }
        // A blank URL becomes null, and the section suffix is added only to http URLs, so local
        // paths stay as they are.
        val imageUrl = if (url == null || url.isBlank()) null else {
            if (section == null || !url.startsWith("http")) url
            else applySectionSuffix(url, section)
        }
        // Plain loads without a bitmap listener go through Picasso; bitmap loads and listener
        // loads go through Glide.
        if (!isBitmap && bitmapListener == null)  {
            // anything not starting with "http" is treated as a local file path
            val request = when {
                imageUrl == null || imageUrl.startsWith("http") -> Picasso.with(context).load(imageUrl)
                else -> Picasso.with(context).load(File(imageUrl))
            }
            request.apply {
                if (placeholderResId != 0) {
                    placeholder(placeholderResId)
                }
                // In this branch isCircle only fits and centre-crops the image; the circular mask
                // comes from circleCrop in the Glide branch.
                if (isCircle) {
                    fit()
                    centerCrop()
                }
                if (imageView is CircleImageView) {
                    noFade()
                }
            }.into(imageView)
        } else {
            val options = RequestOptions().apply {
                if (placeholderResId != 0) {
                    placeholder(placeholderResId)
                }
                if (isCircle) {
                    circleCrop()
                }
            }
            // Bitmap requests decode as RGB_565, which uses 2 bytes per pixel instead of 4 and has
            // no alpha, skip the disk cache and report to bitmapListener.
            if (isBitmap) {
                val request = Glide.with(context).apply {
                    setDefaultRequestOptions(options)
                }.asBitmap()
                        .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(bitmapListener)
                request.load(imageUrl)
                request.into(imageView)
            } else {
                Glide.with(context).apply {
                    setDefaultRequestOptions(options)
                }.load(imageUrl).into(imageView)
            }
        }

        // The long-press viewer gets originalImageUrl, which by default is the raw url before any
        // section suffix.
        if (expandOnLongPressing) {
            ImageExpandHelper.attachLongPressListener(context, imageView, originalImageUrl, isBitmap, longPressCallback)
        }
    }

    @JvmStatic
    fun loadUserAvatar(context: Context?, imageView: ImageView, user: User?, imageSection: ImageSection, circular: Boolean = true, longPressCallback: (() -> Any)? = null) {
        // circular is used only as the long-press flag, so isCircle keeps its default of false.
        // The avatar gets imageSection's suffix for display and RADIO's for the expanded view.
        loadImage(context, imageView, user?.userpic, section = imageSection,
                expandOnLongPressing = circular, originalImageUrl = applySectionSuffix(user?.userpic, ImageSection.RADIO),
                placeholderResId = R.drawable.ic_default_avatar, longPressCallback = longPressCallback)
    }

    @JvmStatic
    fun cropImage(context: Context, fragment: Fragment, source: Uri, outputPath: String, onSelectAnotherImage: (() -> Any)?) {
        // If the bounds cannot be read, the size is zero or negative, so the image falls into the
        // rejection branch.
        val imageSize = getImageSize(source)
        // images up to 300px on a side are rejected, below 720px only a warning is shown
        if (imageSize.x <= 300 || imageSize.y <= 300) {
            DialogHelper.showResAlertNegative(context, R.string.dialog_image_selection_bad_quality, R.string.dialog_image_select_another, R.string.cancel, object : DialogCallback() { override fun onPositive(checked: Boolean) {
                onSelectAnotherImage?.invoke()
            } })
            return
        }
        if (imageSize.x < 720 || imageSize.y < 720) {
            ToastHelper.show(R.string.warn_image_selection_not_best_quality, false)
        }
        // The crop is forced square, scaled down to at most 720 by 720 and written to outputPath,
        // and it is started from fragment.
        UCrop.of(source, Uri.fromFile(File(outputPath)))
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(720, 720)
                .withOptions(UCrop.Options().apply {
                    setToolbarColor(UiUtils.getColor(R.color.bg_action_bar_main))
                    setStatusBarColor(UiUtils.getColor(R.color.bg_action_bar_main))
                    setActiveWidgetColor(UiUtils.getColor(R.color.gray_dark))
                })
                .start(context, fragment)
    }

    /**
     * With inJustDecodeBounds set, decoding fills only outWidth and outHeight and allocates no
     * pixels. Content URIs are read through the app's content resolver, and other schemes are
     * treated as file paths; a URI without a scheme throws on the assertion.
     */
    private fun getImageSize(uri: Uri): Point {
        var stream: InputStream? = null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        if (ContentResolver.SCHEME_CONTENT.equals(uri.scheme!!, true)) {
            try {
                stream = BattleMeApplication.getAppContext().contentResolver.openInputStream(uri)
                BitmapFactory.decodeStream(stream, null, options)
            } catch (e: Exception) {
                // the size stays unknown
            } finally {
                try {
                    stream?.close()
                } catch (e: Exception) {
                }
            }
        } else {
            BitmapFactory.decodeFile(uri.path, options)
        }
        return Point(options.outWidth, options.outHeight)
    }

    /**
     * A null section or an empty URL is returned unchanged. For example, THUMB turns an http URL
     * ending in a.jpg into one ending in a_thumb.jpg.
     */
    fun applySectionSuffix(imageUrl: String?, section: ImageSection?) : String? {
        return if (section == null || TextUtils.isEmpty(imageUrl)) imageUrl else when (section) {
            ImageSection.ICON -> appendSuffix(imageUrl, "_icon")
            ImageSection.THUMB -> appendSuffix(imageUrl, "_thumb")
            ImageSection.RADIO -> appendSuffix(imageUrl, "_radio")
        }
    }

    private fun applyDensity(url: String?, density: Density?): String? {
        if (density == null || url == null) return url

        return appendSuffix(url, "_${density.name}")
    }

    /**
     * Adds the suffix only to http URLs ending in jpg, jpeg, png or bmp (the check is
     * case-sensitive, so .JPG is skipped) that do not already carry it, so repeating a call
     * changes nothing. Different suffixes stack: RADIO on a_thumb.jpg gives a_thumb_radio.jpg. A
     * null input throws.
     */
    private fun appendSuffix(imageUrl: String?, suffix: String): String {
        val stringBuilder = StringBuilder(imageUrl!!)
        if (imageUrl.isImageUrl() && imageUrl.startsWith("http") && !imageUrl.endsWithSuffix(suffix)) {
            with(stringBuilder) {
                val index = imageUrl.lastIndexOf(".")
                insert(index, suffix)
            }
        }
        return stringBuilder.toString()
    }

    private fun String.isImageUrl(): Boolean = endsWith(".jpg") || endsWith(".jpeg") || endsWith(".png") || endsWith(".bmp")
    /**
     * This runs only after the extension check passes, which guarantees a dot, so index is never
     * -1.
     */
    private fun String.endsWithSuffix(suffix: String): Boolean {
        val index = lastIndexOf(".")
        return substring(0, index).endsWith(suffix)
    }
}
