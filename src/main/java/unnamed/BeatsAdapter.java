/*
 * Backs a RecyclerView with a mixed list of Beat items and at most one trailing LoadMoreFeedItem,
 * which use view types 1 and -1. Changes to favorite, selection or play state are sent as
 * single-byte payloads, so BeatViewHolder refreshes only the affected views rather than rebinding
 * the row. selectedBeat and playerState are adapter state that every BeatViewHolder reads in
 * updatePlayState; setPlayingBeat is the method that changes them. Row taps are forwarded to the
 * BeatActionListener, and release drops the listener and the handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.model.Beat;
import com.zenratra.battleme.v2.model.news.LoadMoreFeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Display a list of beats in a recycler view.
 */
public class BeatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * bindWithPayloads compares the first payload with these values to pick a partial update; any
     * other or missing payload gives a full bind.
     */
    public static final Byte PAYLOAD_FAVORITE = 1;

    public static final Byte PAYLOAD_SELECTED = 2;

    public static final Byte PAYLOAD_PLAY_STATE = 3;

    /**
     * Holds Beat and LoadMoreFeedItem objects side by side, so positions count the load-more row
     * too.
     */
    public final List<Object> items = new ArrayList<>();

    /**
     * Only describes selectedBeat; setPlayingBeat resets it to INIT when the selection moves to
     * another beat.
     */
    public PlayerState2 playerState = PlayerState2.INIT;
    public Beat selectedBeat;
    public BeatActionListener listener;

    /**
     * Runs on the main looper; after release it is null, so it must not be used again.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Adds load more item to adapter.
     */
    public void addLoadMore() {
        // The trailing-item check keeps at most one load-more row at the end.
        if (items.size() > 0 && (items.get(items.size() - 1) instanceof LoadMoreFeedItem)) {
            return;
        }
        int lastItemPosition = getItemCount();
        items.add(new LoadMoreFeedItem());
        // With 5 items, the new row is reported as inserted at position 5 with a count of 1.
        notifyItemRangeInserted(lastItemPosition, getItemCount() - lastItemPosition);
    }

    /**
     * Update favorite in adapter.
     *
     * @return true if the beat is in the adapter.
     */
    public boolean updateFavorite(Beat beat) {
        // Besides the return value, this copies the argument's favorite flag onto the stored Beat
        // that equals it.
        return updateBeatPayload(beat, PAYLOAD_FAVORITE);
    }

    /**
     * Get the item at the given position.
     *
     * @param position index of item.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * These values must match the cases in onCreateViewHolder, which throws for any other type.
     */
    public final int getViewTypeFor(Object item) {
        if (item instanceof LoadMoreFeedItem) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Add beat to the top of the list.
     *
     * @param beat the beat to be added.
     */
    public void addBeatFirst(Beat beat) {
        items.add(0, beat);
        notifyItemInserted(0);
    }

    /**
     * Add a beat to adapter, unless it is already present.
     *
     * @param beat     the beat to be shown.
     * @param position Index at which the beat should be added.
     */
    public void addBeat(Beat beat, int position) {
        // A beat that is already present only gets its favorite flag refreshed, so no duplicate is
        // inserted.
        if (updateFavorite(beat)) {
            return;
        }
        // position must lie between 0 and the current size, or ArrayList throws
        // IndexOutOfBoundsException.
        items.add(position, beat);
        notifyItemInserted(position);
    }

    /**
     * Set or append beats.
     *
     * @param newBeats the beats to be added.
     * @param animate  if true, the previous items are replaced and the changes are dispatched
     *                 using DiffUtil; otherwise the beats are appended.
     */
    public void setBeats(List<?> newBeats, boolean animate) {
        // The size is captured before any change so that the append branch can compute the
        // inserted range.
        int lastItemPosition = getItemCount();
        // A null list counts as empty, so with animate set it clears every item, including any
        // load-more row.
        if (newBeats == null) {
            newBeats = new ArrayList<>();
        }

        if (animate) {
            // The diff is computed against the old contents before they are replaced, and
            // dispatched only after items holds the new list, so the counts seen during dispatch
            // match the new data.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback(items, newBeats));
            items.clear();
            items.addAll(newBeats);
            diffResult.dispatchUpdatesTo(this);
        } else {
            items.addAll(newBeats);
            // For example, 3 existing items plus 2 new ones are reported as 2 items inserted at
            // position 3.
            notifyItemRangeInserted(lastItemPosition, getItemCount() - lastItemPosition);
        }

        // A list that stays empty still dispatches an empty removal so observers are notified.
        if (lastItemPosition == 0 && lastItemPosition == getItemCount()) {
            notifyItemRangeRemoved(0, 0);
        }
    }

    public void release() {
        // Passing null removes every pending callback and message. Click handlers check for a null
        // listener, so taps after release are ignored.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        listener = null;
    }

    /**
     * Remove a beat from adapter.
     *
     * @param beat the beat to be removed.
     */
    public void removeBeat(Beat beat) {
        // indexOf relies on Beat.equals and removes only the first matching entry.
        int removePosition = items.indexOf(beat);
        if (removePosition >= 0) {
            items.remove(removePosition);
            notifyItemRemoved(removePosition);
        }
    }

    /**
     * Remove the load more item if it is present.
     *
     * @return true if the item was removed, false if no item was removed.
     */
    public boolean removeLoadMore() {
        if (items.size() > 0 && (items.get(items.size() - 1) instanceof LoadMoreFeedItem)) {
            int startPosition = getItemCount();
            items.remove(items.size() - 1);
            // Exactly one item was removed, so itemCount is 1 and the notification starts at the
            // old last index.
            int itemCount = startPosition - getItemCount();
            notifyItemRangeRemoved(getItemCount(), itemCount);
            return true;
        }
        return false;
    }

    public void setListener(BeatActionListener listener) {
        this.listener = listener;
    }

    public void setPlayingBeat(Beat beat, PlayerState2 state) {
        // The old row is notified before selectedBeat is cleared. RecyclerView rebinds on a later
        // layout pass, so that row sees the new selection state and resets its player views.
        if (!beat.equals(selectedBeat) && selectedBeat != null) {
            updateBeatPayload(selectedBeat, PAYLOAD_SELECTED);
            selectedBeat = null;
            playerState = PlayerState2.INIT;
        }

        // A beat not in the list is not selected, so after a switch the selection stays empty.
        // Calling again with the same beat skips the block above and only updates the state.
        if (items.indexOf(beat) >= 0) {
            selectedBeat = beat;
            playerState = state;
            updateBeatPayload(selectedBeat, PAYLOAD_SELECTED);
        }
    }

    /**
     * Update the views representing the beat, if the beat is present.
     *
     * @param beat the beat to be updated.
     * @return true if the beat is present, and the items were updated.
     */
    public boolean removeBeatIfPresent(Beat beat) {
        // Nothing is removed here: the row at the beat's index gets a full rebind with no payload.
        int index = items.indexOf(beat);
        if (index >= 0) {
            notifyItemChanged(index);
            return true;
        }
        return false;
    }

    public final boolean updateBeatPayload(Beat beat, byte payload) {
        int position = items.indexOf(beat);
        if (position >= 0) {
            Object item = items.get(position);
            // PAYLOAD_FAVORITE is unboxed for the comparison. The stored item may be a different
            // instance that only equals the argument, so its flag is synced here.
            if ((item instanceof Beat) && payload == PAYLOAD_FAVORITE) {
                ((Beat) item).setFavorite(beat.isFavorite());
            }

            notifyItemChanged(position, payload);
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewTypeFor(getItem(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A full bind is the payload path with null payloads.
        onBindViewHolder(holder, position, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Load-more holders and non-Beat items are not bound.
        if (holder instanceof BeatViewHolder) {
            Object item = getItem(position);
            if (item instanceof Beat) {
                ((BeatViewHolder) holder).bindWithPayloads(position, (Beat) item, payloads);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                ItemBeatBinding itemBeatBinding = ItemBeatBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new BeatViewHolder(itemBeatBinding);
            case -1:
                ItemLoadMoreBinding itemLoadMoreBinding = ItemLoadMoreBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new LoadMoreViewHolder(itemLoadMoreBinding);
            default:
                throw new IllegalArgumentException("Not valid view type: " + viewType);
        }
    }

    public class LoadMoreViewHolder extends BaseViewHolder<LoadMoreFeedItem, ItemLoadMoreBinding> {
        public LoadMoreViewHolder(ItemLoadMoreBinding binding) {
            super(binding);
            // The progress view is made visible once here; bind does nothing, so it stays visible
            // for as long as the row is shown.
            binding.viewProgressLoadMore.setVisibility(View.VISIBLE);
        }

        @Override
        public void bind(int position, LoadMoreFeedItem item) {
            // do nothing
        }
    }

    public class BeatViewHolder extends SelectableViewHolder<Beat, ItemBeatBinding> {
        public BeatViewHolder(ItemBeatBinding binding) {
            super(binding);
            setSelected(true);
            setContentView(binding.containerContent);
        }

        /**
         * Joins tags with an HTML bullet entity. For example, ["a", "b"] gives "a &#8226; b", and
         * null or empty gives "".
         */
        public final String joinTags(List<String> tags) {
            if (tags == null || tags.size() == 0) {
                return "";
            }

            if (tags.size() == 1) {
                return tags.get(0);
            }

            StringBuilder builder = new StringBuilder(tags.get(0));
            for (int i = 1; i < tags.size(); i++) {
                builder.append(" &#8226; ").append(tags.get(i));
            }
            return builder.toString();
        }

        @Override
        public void bind(final int position, final Beat beat) {
            bindWithPayloads(position, beat, null);
        }

        @Override
        public void bindWithPayloads(final int position, final Beat beat, List<?> payloads) {
            // Only the first payload is examined. A null or empty payload list leads to the full
            // bind in the final branch.
            Object payload = payloads != null && payloads.size() > 0 ? payloads.get(0) : null;
            if (PAYLOAD_FAVORITE.equals(payload)) {
                getBinding().ivFavorite.setSelected(beat.isFavorite());
                // The pulse plays only when the beat becomes a favorite, not when it stops being
                // one.
                if (beat.isFavorite()) {
                    ImageExpandHelper.pulse(getBinding().ivFavorite);
                }
            } else if (PAYLOAD_SELECTED.equals(payload)) {
                // SELECTED and PLAY_STATE both only refresh the player views.
                updatePlayState(beat);
            } else if (PAYLOAD_PLAY_STATE.equals(payload)) {
                updatePlayState(beat);
            } else {
                getBinding().tvName.setText(beat.getName());
                boolean isLocal = beat.isCustom();
                if (beat.getUser() != null) {
                    getBinding().tvAuthor.setText(TextUtils2.getStringFormatted(R.string.by_author, beat.getUser()
                            .getDisplayName()));
                    // An empty user picture is treated as missing
                    String userPicture = beat.getUser().getUserpic();
                    // Picasso's load throws for an empty path string, while a null path just shows
                    // the placeholder.
                    if (userPicture != null && userPicture.length() == 0) {
                        userPicture = null;
                    }
                    RequestCreator request = Picasso.with(getContext())
                            .load(userPicture);
                    request.placeholder(R.drawable.bg_beat_placeholder);
                    request.into(getBinding().ivAvatar);
                } else {
                    getBinding().tvAuthor.setText("");
                    // A pending request is cancelled so that a recycled row does not later receive
                    // the previous beat's avatar.
                    Picasso.with(getContext()).cancelRequest(getBinding().ivAvatar);
                    getBinding().ivAvatar.setImageResource(R.drawable.bg_beat_placeholder);
                }
                // This runs after the author text is set, so local beats always show the local
                // label in place of the author.
                if (isLocal) {
                    getBinding().tvAuthor.setText(R.string.local_beat);
                    getBinding().tvPriceType.setText("");
                    getBinding().ivFavorite.setVisibility(View.GONE);
                } else {
                    if (beat.isFree()) {
                        getBinding().tvPriceType.setText(R.string.free);
                    } else {
                        getBinding().tvPriceType.setText(R.string.premium);
                    }
                    getBinding().ivFavorite.setVisibility(View.VISIBLE);
                }
                // The joined tags are parsed as HTML so that the bullet entity from joinTags
                // renders as a character.
                getBinding().tvTags.setText(TextUtils2.fromHtml(joinTags(beat.getTags())));
                if (TextUtils.isEmpty(beat.getLabel())) {
                    getBinding().tvLabel.setVisibility(View.GONE);
                } else {
                    getBinding().tvLabel.setText(beat.getLabel());
                    getBinding().tvLabel.setVisibility(View.VISIBLE);
                }
                getBinding().ivFavorite.setSelected(beat.isFavorite());
                updatePlayState(beat);

                // Listeners are reattached on each full bind and capture the current beat, so
                // recycled rows act on the beat they now show. Tapping the root triggers a
                // download.
                getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDownload(beat);
                        }
                    }
                });

                getBinding().ivPlayPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPlay(beat);
                        }
                    }
                });

                // The action button shares the beat.
                getBinding().btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onShare(beat);
                        }
                    }
                });

                getBinding().ivFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFavorite(beat);
                        }
                    }
                });

                // Tapping the price label triggers onRemove.
                getBinding().tvPriceType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRemove(beat);
                        }
                    }
                });
            }
        }

        public final void updatePlayState(Beat beat) {
            // Only the selected beat's row shows the player, laid out according to the shared
            // playerState.
            if (beat.equals(selectedBeat)) {
                getBinding().getRoot().setSelected(true);
                Logger.debug("### %s", playerState);
                switch (playerState) {
                    // INIT hides only the container, leaving the inner views as they were.
                    case INIT: {
                        getBinding().containerPlayer.setVisibility(View.GONE);
                        break;
                    }
                    case LOADING: {
                        getBinding().progressLoading.setVisibility(View.VISIBLE);
                        getBinding().ivPlayPause.setVisibility(View.GONE);
                        getBinding().btnAction.setVisibility(View.GONE);
                        getBinding().ivStatus.setVisibility(View.VISIBLE);
                        getBinding().containerPlayer.setVisibility(View.VISIBLE);
                        break;
                    }
                    case PLAYING:
                    case PAUSED:
                    case ERROR: {
                        getBinding().progressLoading.setVisibility(View.GONE);
                        getBinding().ivPlayPause.setVisibility(View.VISIBLE);
                        // The play/pause icon is selected only while PLAYING; PAUSED and ERROR
                        // show it unselected.
                        getBinding().ivPlayPause.setSelected(playerState == PlayerState2.PLAYING);
                        getBinding().btnAction.setVisibility(View.VISIBLE);
                        getBinding().ivStatus.setVisibility(View.GONE);
                        getBinding().containerPlayer.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } else {
                getBinding().getRoot().setSelected(false);
                getBinding().containerPlayer.setVisibility(View.GONE);
                getBinding().progressLoading.setVisibility(View.GONE);
                getBinding().btnAction.setVisibility(View.GONE);
                getBinding().ivStatus.setVisibility(View.VISIBLE);
            }
            // Custom beats hide the status icon in either branch, overriding the visibility set
            // above.
            if (beat.isCustom()) {
                getBinding().ivStatus.setVisibility(View.GONE);
            }
            // The favorite state is applied again here, so payload-only updates also keep it
            // current.
            getBinding().ivFavorite.setSelected(beat.isFavorite());
        }
    }

    public enum PlayerState2 {
        INIT, LOADING, PLAYING, PAUSED, ERROR
    }
}
