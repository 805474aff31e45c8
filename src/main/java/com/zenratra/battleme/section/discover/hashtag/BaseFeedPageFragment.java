/*
 * Base for a paged feed screen: a RecyclerView of feed items inside a refresh layout, with the
 * actual fetching left to subclasses through loadItems. A fetch starts from onRefresh, from
 * onPageShow, or from the scroll listener reaching the end of the list. Subclasses send results
 * back through onItemsLoaded, onRequestFinished and onRequestError, which update the adapter and
 * the spinner. The isLoading and refreshRequested flags are shared between these paths. The
 * binding and adapter exist only between onCreateView and onDestroyView.
 */
package com.zenratra.battleme.section.discover.hashtag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenratra.battleme.R;
import com.zenratra.battleme.fragment.FeedsFragment;
import com.zenratra.battleme.section.feed.view.LinearLayoutManagerWrapper;
import com.zenratra.battleme.section.hot.SendToHotDialogFragment;
import com.zenratra.battleme.v2.base.BillingFragment;
import com.zenratra.battleme.v2.model.Battle;
import com.zenratra.battleme.v2.model.PlaybackItem;
import com.zenratra.battleme.v2.model.news.Feed;
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse;
import com.zenratra.battleme.v2.rest.WebApiManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import unnamed.ApiCallback;
import unnamed.DraftRepository;
import unnamed.AutoShowType;
import unnamed.ErrorHandler2;
import unnamed.FeedAdapter;
import unnamed.FeedItemActions;
import unnamed.FeedPageBinding;
import com.bumptech.glide.Glide;
import unnamed.HolderProvider;
import unnamed.SpacingItemDecoration;
import unnamed.ToastHelper;
import kotlin.jvm.functions.Function1;

public abstract class BaseFeedPageFragment extends BillingFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    public boolean isLoading;
    public boolean refreshRequested;
    public FeedPageBinding binding;
    public FeedAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Load-more runs in two steps: onScrolled marks a request as pending while the user drags, and
     * the request only fires once scrolling settles to idle. This means a fling does not start a
     * fetch partway through.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        public boolean loadMorePending;
        public boolean isDragging;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isDragging = false;
                if (loadMorePending) {
                    loadMorePending = false;
                    requestRefresh(false);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                isDragging = true;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Despite its name, this holds the adapter position of the last fully visible item,
            // not a count.
            int visibleItemCount = layoutManager.findLastCompletelyVisibleItemPosition();
            if (!isDragging) {
                return;
            }
            // With 20 items, a last fully visible position of 19 equals 20 - 1, so a load is
            // queued. Nothing is queued while isLoading is set or while the list is empty.
            loadMorePending = !isLoading && adapter.getItemCount() > 0
                    && visibleItemCount == adapter.getItemCount() - 1;
        }
    };

    /**
     * A value of -1 means no drag is being tracked. Any other value is the Y position of the
     * current drag as adjusted by updateDragOffset.
     */
    public float dragStartY = -1f;

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onItemPlay(final PlaybackItem media) {
        // Redraws only the rows currently on screen so that their play, pause and error state
        // matches the player. Each playback callback below does the same.
        adapter.refreshVisibleItems(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    @Override
    public void onItemStop(final PlaybackItem media) {
        adapter.refreshVisibleItems(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    @Override
    public void onItemError(final PlaybackItem media) {
        adapter.refreshVisibleItems(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    @Override
    public void onItemPause(final PlaybackItem media) {
        adapter.refreshVisibleItems(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    @Override
    public void onItemSeek(final PlaybackItem media) {
        adapter.refreshVisibleItems(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    @Override
    public void onItemComplete(final PlaybackItem media) {
        adapter.refreshVisibleItems(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    @Override
    public void onRefresh() {
        requestRefresh(true);
    }

    public FeedAdapter getFeedAdapter() {
        return adapter;
    }

    public void onAdapterCreated(FeedAdapter adapter) {

    }

    public String getEmptyText() {
        return "";
    }

    public final void attachTouchListener() {
        binding.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float startY = event.getY();
                    // The first MOVE of a gesture only records its Y. Later MOVEs pass the new Y
                    // to updateDragOffset. UP or CANCEL clears the value back to -1.
                    if (dragStartY == -1f) {
                        dragStartY = startY;
                    } else {
                        updateDragOffset(startY);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    dragStartY = -1f;
                }

                // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls
                // normally.
                return false;
            }
        });
    }

    public final void setupRecyclerView(Bundle savedInstanceState) {
        // Pull-to-refresh is turned off for the user. The spinner is still shown from code through
        // setRefreshing.
        binding.refreshLayout.setEnabled(false);

        binding.emptyView.setText(getEmptyText());

        layoutManager = new LinearLayoutManagerWrapper(getActivity());
        // When the host activity provides a shared view pool, rows are returned to that pool on
        // detach so other feed pages can reuse them.
        if (getActivity() instanceof HolderProvider) {
            HolderProvider holderProvider = (HolderProvider) getActivity();
            binding.recyclerView.setRecycledViewPool(holderProvider.getViewHolder());

            layoutManager.setRecycleChildrenOnDetach(true);
        }
        binding.recyclerView.setHasFixedSize(false);
        binding.recyclerView.setLayoutManager(layoutManager);

        adapter = new FeedAdapter(null, -1, getActivity(), null,
                new FeedItemActions.FeedActionListener() {
                    @Override
                    public void onSendToHot(Feed feed) {
                        SendToHotDialogFragment.show(getChildFragmentManager(), feed, false,
                                AutoShowType.DEFAULT, null);
                    }

                    @Override
                    public void onDeleteResult(boolean success, Feed feed) {
                        if (success) {
                            adapter.removeFeed(feed);
                        } else {
                            ToastHelper.showToast(R.string.error_general);
                        }
                    }
                }, null);
        // The subclass hook runs before the adapter is attached to the RecyclerView, so it can
        // configure the adapter first.
        onAdapterCreated(adapter);
        binding.recyclerView.setRecyclerListener(adapter);
        // When the adapter reports a finished battle, the latest copy of that battle is fetched
        // from the server.
        adapter.setBattleCompletedListener(new Function1<Battle, Object>() {
            @Override
            public Object invoke(Battle battle) {
                fetchBattle(battle);
                return null;
            }
        });
        binding.recyclerView.setAdapter(adapter);

        binding.recyclerView.setEmptyView(binding.emptyView);

        // Add Divider for RecyclerView item in feeds page
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getActivity(),
                R.dimen.margin_medium, 0, 0, true, R.drawable.bg_feed_divider_line);
        binding.recyclerView.addItemDecoration(itemDecoration);

        binding.recyclerView.addOnScrollListener(scrollListener);
        binding.refreshLayout.setOnRefreshListener(this);
        attachTouchListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = FeedPageBinding.inflate(inflater, container, false);

        setupRecyclerView(savedInstanceState);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The adapter is released and detached before the view goes away, and Glide's memory cache
        // is then cleared to free the images the feed held.
        adapter.release();
        binding.recyclerView.setAdapter(null);
        super.onDestroyView();
        Glide.get(getActivity()).clearMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public abstract void loadItems(boolean refresh);

    public void requestRefresh(final boolean refresh) {
        // The flags and spinner are touched only while the fragment is attached. loadItems is
        // still called when it is not.
        if (isAdded()) {
            isLoading = true;
            refreshRequested = refresh;

            if (refresh) {
                binding.refreshLayout.setRefreshing(true);
            }
        }

        loadItems(refresh);
    }

    public final void updateDragOffset(float startY) {
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof FeedsFragment) {
            // The parent FeedsFragment computes an offset from the previous and current Y. The
            // stored start position becomes the current Y plus that offset.
            dragStartY = startY + ((FeedsFragment) parent).computeOffset(dragStartY, startY);
        }
    }

    public final void fetchBattle(Battle battle) {
        // Errors are ignored. On success the result updates the stored counters and the adapter's
        // row, but only when a battle came back and the fragment is still attached.
        WebApiManager.getApi().getBattleByUid(battle.getUid(), new ApiCallback<Battle>() {

            @Override
            public void onSuccess2(Battle battle, Response response) {
                if (battle != null && isAdded()) {
                    DraftRepository.getInstance().updateBattleCounters(battle);
                    adapter.updateBattle(battle);
                }
            }

            @Override
            public void onError(ErrorResponse error, RetrofitError retrofitError) {
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Requests go through the parent fragment, so the result is delivered to the parent rather
        // than to this page.
        getParentFragment().startActivityForResult(intent, requestCode);
    }

    public void onRequestFinished(boolean reset) {
        isLoading = false;
        refreshRequested = false;
        // The flags are cleared even when detached, so a later requestRefresh is not blocked.
        if (isAdded()) {
            binding.refreshLayout.setRefreshing(false);
        }
    }

    public void onRequestError(ErrorResponse error, RetrofitError retrofitError) {
        // Only the spinner is stopped here. isLoading is cleared only in onRequestFinished.
        ErrorHandler2.handleError(error);
        if (isAdded()) {
            binding.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPageShow(boolean isLoading) {
        super.onPageShow(isLoading);
        if (isLoading) requestRefresh(true);
    }

    public void onItemsLoaded(List<? extends Feed> items, final boolean refresh) {
        applyItems(items, refresh, false);
    }

    public final void applyItems(List<? extends Feed> items, final boolean refresh, boolean isOfflineResult) {
        // Remove load more feed
        adapter.removeLoadMore();

        // Apply new items
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items.size() > 0) {
            if (refresh) {
                // If the first row was fully visible before the replace, the list scrolls back to
                // the top. Otherwise the user's scroll position is left alone.
                int previousFirstItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                adapter.setFeeds(items);
                if (previousFirstItemPosition == 0) {
                    binding.recyclerView.smoothScrollToPosition(0);
                }
            } else {
                adapter.addFeeds(items);
            }

            // A full page of 20 suggests more items may exist, so a load-more row is added. A page
            // of 13 adds none.
            if (items.size() == 20) {
                adapter.addLoadMore();
            }
        } else if (adapter.getItemCount() == 0) {
            adapter.showEmptyState();
        }

        // Offline results leave the spinner running while the network request is still pending.
        if (!isOfflineResult) {
            binding.refreshLayout.setRefreshing(false);
        }
    }
}
