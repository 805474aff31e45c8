/*
 * Reports an operation's progress, VKError failure or completion.
 */
package unnamed;

import com.vk.sdk.api.VKError;

public interface VkCallback {
    public void onProgress(int progress);

    public void onError(VKError error);

    public void onComplete();
}
