/*
 * Produces a value of type T from an Android Context.
 */
package unnamed;

import android.content.Context;

public interface ContextLoader<T> {

    T load(Context context);
}
