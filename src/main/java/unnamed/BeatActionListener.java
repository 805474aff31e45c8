/*
 * Callback receiving each of five actions taken on a given Beat.
 */
package unnamed;

import com.zenratra.battleme.v2.model.Beat;

public interface BeatActionListener {

    void onPlay(Beat beat);

    void onFavorite(Beat beat);

    void onDownload(Beat beat);

    void onRemove(Beat beat);

    void onShare(Beat beat);

}
