/*
 * Fluent setters for fields inherited from BaseRequestBuilder; each returns this so calls chain,
 * e.g. new RequestBuilder(ctx).setPath(p).setPriority(1).
 */
package unnamed;

import android.content.Context;

public class RequestBuilder extends BaseRequestBuilder<RequestBuilder> {

    public RequestBuilder(Context context) {
        super(context);
    }

    /**
     * Returns void, so it ends a chain; the listener is stored through the base class setListener.
     */
    public void deliverTo(RequestManager.Listener listener) {
        super.setListener(listener);
    }

    public RequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public RequestBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public RequestBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public RequestBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Stores the argument in the inherited category field.
     */
    public RequestBuilder setCategory(String type) {
        category = type;
        return this;
    }

    public RequestBuilder setDescription(String description) {
        this.description = description;
        return this;
    }
}
