package unnamed;

import com.ironsource.mediationsdk.model.Placement;

/**
 * Events of the rewarded video ad shown by AdManager: an ad became available, it opened, closed,
 * was clicked, earned its reward (the placement rewarded), or could not be shown.
 */
public interface AdListener {

    void onAdAvailable();

    void onAdOpened();

    void onAdClosed();

    void onAdClicked(Placement reward);

    void onRewarded(Placement reward);

    void onAdShowFailed(String message);
}
