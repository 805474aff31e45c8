package unnamed;

import com.ironsource.mediationsdk.model.Placement;

/**
 * An AdListener that ignores every event; screens override the ones they need. A failure to show
 * is also handed to onAdFailed and onAdFailedToLoad.
 */
public class EmptyAdListener implements AdListener {

    @Override
    public void onAdAvailable() {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdClicked(Placement reward) {
    }

    @Override
    public void onRewarded(Placement reward) {
    }

    @Override
    public void onAdShowFailed(String message) {
        onAdFailed(message != null ? message : "");
        onAdFailedToLoad(message);
    }

    public void onAdFailed(String reason) {
    }

    public void onAdFailedToLoad(String message) {
    }
}
