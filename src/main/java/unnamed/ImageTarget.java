/*
 * Image request that forwards only success or failure to a BillingCallback and discards the
 * bitmap. markCompleted clears the listener, so no callback fires after that point.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageTarget extends ImageRequest<Object> {
    public BillingCallback listener;
    public final Object lock;

    public ImageTarget(ImageLoader2 imageLoader2,
                RequestData requestData,
                int width, int height,
                Object target, String instanceConcat,
                BillingCallback listener) {
        super(imageLoader2, null, requestData, width, height, 0, null, instanceConcat, target, false);
        this.lock = new Object();
        this.listener = listener;
    }

    @Override
    public void markCompleted() {
        super.markCompleted();
        this.listener = null;
    }

    @Override
    public void complete(Bitmap value, ImageLoader2.LoadedFrom from) {
        // A local copy keeps a markCompleted call that clears the field between the check and the
        // call from causing a null dereference.
        BillingCallback listener = this.listener;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onError() {
        BillingCallback listener = this.listener;
        if (listener != null) {
            listener.onFailure();
        }
    }

    @Override
    public Object getTarget() {
        // Returns the private lock object rather than the target given to the constructor.
        return this.lock;
    }
}
