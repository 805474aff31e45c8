package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A class representing a loading of an image, providing the target, URL, etc... It holds all the necessary
 * information used by the different image loader components, and holds the loading state.
 */
public abstract class ImageRequest<T> {

    /**
     * The target is held weakly, so a pending request does not keep it reachable. getTarget
     * returns null once it is collected.
     */
    public final WeakReference<T> target;

    public final Object tag;
    public final int targetWidth;
    public final int targetHeight;
    public final ImageLoader2 imageLoader;
    public final boolean noFade;

    public final String key;

    public final RequestData requestData;

    public boolean completed;

    public boolean canceled;

    public final int errorResId;

    public final Drawable errorDrawable;

    public ImageRequest(ImageLoader2 imageLoader, T target,
                        final RequestData requestData,
                        int targetWidth, int targetHeight,
                        int errorResId, Drawable errorDrawable,
                        String key,
                        Object tag,
                        boolean noFade) {
        this.imageLoader = imageLoader;
        this.requestData = requestData;

        // A null target gives a null reference. Otherwise the reference carries this request and
        // is registered with the loader's queue, so an entry taken from that queue leads back to
        // its request.
        this.target = target == null ? null : new RequestReference<T>(this, target,
                imageLoader.referenceQueue);

        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;

        this.noFade = noFade;

        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;

        this.key = key;
        // A missing tag falls back to the request itself, so getTag never returns null.
        this.tag = tag != null ? tag : this;
    }

    /**
     * Completes the image loading creating the respective image from the given {@link Bitmap}.
     *
     * @param bitmap The {@link Bitmap} which is used to load the image
     * @param from   The {@link ImageLoader2.LoadedFrom} which specifies where it is loaded from
     */
    public abstract void complete(final Bitmap bitmap, final ImageLoader2.LoadedFrom from);

    /**
     * Only sets completed; canceled is left as it is.
     */
    public void markCompleted() {
        completed = true;
    }

    public abstract void onError();

    public String getKey() {
        return key;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public ImageLoader2 getImageLoader() {
        return imageLoader;
    }

    /**
     * requestData must not be null here, or this throws.
     */
    public ImageLoader2.Priority getPriority() {
        return requestData.priority;
    }

    public RequestData getRequestData() {
        return requestData;
    }

    public Object getTag() {
        return tag;
    }

    public T getTarget() {
        return target == null ? null : target.get();
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public static class RequestReference<M> extends WeakReference<M> {

        public final ImageRequest request;

        public RequestReference(ImageRequest request, M r,
                                ReferenceQueue<? super M> q) {

            super(r, q);

            this.request = request;
        }

    }
}
