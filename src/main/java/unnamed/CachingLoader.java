/*
 * Read-through cache keyed by Context. On a miss, get fetches from the next cache in the chain, or
 * from the loader when there is none, then saves the result through store. get is synchronized per
 * instance.
 */
package unnamed;

import android.content.Context;

public abstract class CachingLoader<T> implements ContextCache<T> {

    public final ContextCache<T> d_delegate;

    public CachingLoader(ContextCache<T> delegate) {
        d_delegate = delegate;
    }

    @Override
    public final synchronized T get(Context context,
            ContextLoader<T> contextLoader) {
        T result = read(context);
        if (result == null) {
            result = d_delegate == null ? contextLoader.load(context) : d_delegate.get(context, contextLoader);
            store(context, result);
        }
        return result;
    }

    public final void store(Context context, T result) {
        // A miss whose delegate or loader yields null ends here in a NullPointerException instead
        // of caching null.
        if (result == null) {
            throw new NullPointerException();
        }
        save(context, result);
    }

    public abstract T read(Context context);

    public abstract void save(Context context, T result);
}
