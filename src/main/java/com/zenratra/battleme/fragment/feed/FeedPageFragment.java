/*
 * Displays one feed section as a paged list, filled first from the local database and then from
 * the web API. loadFeeds restarts the database loader, and onLoadFinished shows cached rows if the
 * list is empty, then requests 20 items from the server. Its callback stores the response and
 * starts a second loader that saves it to the database and reads it back. Both loaders share the
 * refresh flag and the top and bottom order ids. requestInProgress blocks scroll paging until a
 * chain ends, and scroll-depth milestones and active time go to analytics.
 */
package com.zenratra.battleme.fragment.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zenratra.battleme.R;
import com.zenratra.battleme.section.feed.view.LinearLayoutManagerWrapper;
import com.zenratra.battleme.section.hot.SendToHotDialogFragment;
import com.zenratra.battleme.v2.base.BillingFragment;
import com.zenratra.battleme.v2.model.Battle;
import com.zenratra.battleme.v2.model.Comment;
import com.zenratra.battleme.v2.model.Like;
import com.zenratra.battleme.v2.model.PlaybackItem;
import com.zenratra.battleme.v2.model.news.Feed;
import com.zenratra.battleme.v2.model.news.FeedSection;
import com.zenratra.battleme.v2.model.news.Following;
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse;
import com.zenratra.battleme.v2.model.rest.response.GetFeedsResponse;
import com.zenratra.battleme.v2.rest.WebApiManager;
import com.zenratra.battleme.v2.ui.view.RecyclerViewWithEmptyView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;

import retrofit.RetrofitError;
import retrofit.client.Response;

import unnamed.AnalyticsTracker3;
import unnamed.ApiCallback;
import unnamed.AutoShowType;
import unnamed.DraftRepository;
import unnamed.FeedAdapter;
import unnamed.FeedItemActions;
import unnamed.HolderProvider;
import unnamed.Logger;
import unnamed.SpacingItemDecoration;
import unnamed.ToastHelper;
import unnamed.UiUtils;

public class FeedPageFragment extends BillingFragment implements LoaderManager.LoaderCallbacks<List<Feed>>, SwipeRefreshLayout.OnRefreshListener {

    public RecyclerViewWithEmptyView recyclerView;
    /**
     * Latest server response, written by FeedsResponseCallback and handed to the save loader when
     * that loader is created.
     */
    public GetFeedsResponse feedsResponse;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Loader ids are derived from the section in onCreate, so each section has its own pair on the
     * activity-wide loader manager.
     */
    public int loaderId;
    public int secondLoaderId;
    public FeedAdapter feedAdapter;
    public FeedSection section;
    /**
     * Order ids of the first and last adapter items, captured when a loader is created;
     * bottomOrderId is the paging cursor for the server request and the database queries.
     */
    public String topOrderId;
    public String bottomOrderId;
    /**
     * Set when a server-backed load returns nothing and cleared by a refresh that returns items;
     * while set, scrolling does not page.
     */
    public boolean noMoreFeeds;
    /**
     * True from loadFeeds until the save loader's result is applied, the server call fails, or
     * onStop runs; onScrolled will not page while it is set.
     */
    public boolean requestInProgress;
    /**
     * Read both when loaders are created and when results are applied, so loadFeeds sets it before
     * restarting a loader.
     */
    public boolean isRefresh = true;
    /**
     * Runs database deletes off the main thread.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();
    public LinearLayoutManager layoutManager;
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Each milestone is reported at most once per fragment instance.
        public boolean reached1 = false;
        public boolean reached5 = false;
        public boolean reached10 = false;
        public boolean reached15 = false;

        // Compares the first completely visible position with 1, 5, 10 and 15, so one jump can
        // report several milestones. Example: landing on position 12 reports 1, 5 and 10 together.
        public final void checkMilestones() {
            if (!reached1 || !reached5 || !reached10 || !reached15 && FeedPageFragment.this.layoutManager != null) {
                int current = FeedPageFragment.this.layoutManager.findFirstCompletelyVisibleItemPosition();

                if (!reached1 && current >= 1) {
                    reached1 = true;
                    AnalyticsTracker3.INSTANCE.trackFeedScroll(FeedPageFragment.this.section, 1);
                }
                if (!reached5 && current >= 5) {
                    reached5 = true;
                    AnalyticsTracker3.INSTANCE.trackFeedScroll(FeedPageFragment.this.section, 5);
                }
                if (!reached10 && current >= 10) {
                    reached10 = true;
                    AnalyticsTracker3.INSTANCE.trackFeedScroll(FeedPageFragment.this.section, 10);
                }
                if (!reached15 && current >= 15) {
                    reached15 = true;
                    AnalyticsTracker3.INSTANCE.trackFeedScroll(FeedPageFragment.this.section, 15);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Milestones are checked only while scrolling down.
            if (dy > 0) checkMilestones();
            // Paging needs more than 4 items and findLastVisibleItemPosition() at or past itemCount - 5. Example: with 20
            // items it triggers at 15.
            final boolean needLoad = !noMoreFeeds && !requestInProgress && feedAdapter.getItemCount() > 4 && FeedPageFragment.this.layoutManager.findLastVisibleItemPosition() >= feedAdapter.getItemCount() - 1 - 4;
            if (needLoad) {
                loadFeeds(false);
            }
        }
    };

    /**
     * The section travels in the arguments and is read back in onCreate; onCreateView and the
     * loaders depend on it.
     */
    public static Fragment newInstance(FeedSection section) {
        Fragment fragment = new FeedPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_FEED_SECTION", section);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every playback callback refreshes the adapter range between findFirstVisibleItemPosition() and findLastVisibleItemPosition().
     */
    @Override
    public void onItemComplete(PlaybackItem item) {
        feedAdapter.refreshVisibleItems(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    @Override
    public void onItemError(PlaybackItem item) {
        feedAdapter.refreshVisibleItems(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    @Override
    public void onItemPause(PlaybackItem item) {
        feedAdapter.refreshVisibleItems(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    @Override
    public void onItemPlay(PlaybackItem item) {
        feedAdapter.refreshVisibleItems(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    @Override
    public void onItemSeek(PlaybackItem item) {
        feedAdapter.refreshVisibleItems(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    @Override
    public void onItemStop(PlaybackItem item) {
        feedAdapter.refreshVisibleItems(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }

    @Override
    public void updateContent(final Bundle args) {
        // Does nothing until the page has been shown.
        if (hasShown()) {
            boolean needScrollToTop = args != null && args.getBoolean("EXTRA_SCROLL_TO_TOP", false);
            if (needScrollToTop) {
                // Scrolls smoothly only when findLastVisibleItemPosition() is below 10. Otherwise it jumps straight to the
                // top.
                if (layoutManager != null && layoutManager.findLastVisibleItemPosition() < 10) {
                    recyclerView.smoothScrollToPosition(0);
                } else {
                    recyclerView.scrollToPosition(0);
                }
            }
            // Refreshes from the top whether or not a scroll was requested.
            loadFeeds(true);
        }
    }

    @Override
    public void onRefresh() {
        loadFeeds(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // onCreateView switches on section, so the arguments must carry one.
            section = (FeedSection) args.getSerializable("EXTRA_FEED_SECTION");
            if (section != null) {
                // Example: ordinal 2 gives ids 5 and 6. The pairs (2n+1, 2n+2) never overlap, so
                // two sections never share an id.
                loaderId = section.ordinal() * 2 + 1;
                secondLoaderId = section.ordinal() * 2 + 2;
            }
        }
    }

    @Override
    public Loader<List<Feed>> onCreateLoader(int id, Bundle args) {
        // The anchors are overwritten only when the adapter has items; an empty adapter keeps the
        // previous values.
        Feed feedFirst = feedAdapter.getFirstFeed();
        Feed feedLast = feedAdapter.getLastFeed();
        if (id == loaderId) {
            if (feedFirst != null) topOrderId = feedFirst.getOrderId();
            if (feedLast != null) bottomOrderId = feedLast.getOrderId();
            // The database query is anchored at topOrderId on refresh and at bottomOrderId
            // otherwise.
            return new LoadFeedsFromDbLoader(getActivity(), section, topOrderId, bottomOrderId, isRefresh);
        } else if (id == secondLoaderId) {
            if (feedFirst != null) topOrderId = feedFirst.getOrderId();
            if (feedLast != null) bottomOrderId = feedLast.getOrderId();
            // Built from the response stored by FeedsResponseCallback; this loader keeps only
            // bottomOrderId.
            return new SaveAndLoadFeedsLoader(getActivity(), feedsResponse, section, topOrderId, bottomOrderId, isRefresh);
        }
        // Any id outside this fragment's pair is rejected.
        throw new IllegalArgumentException("Unknown loader id " + id);
    }

    @Override
    public void onLoaderReset(Loader<List<Feed>> loader) {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_feed_page, container, false);
        recyclerView = (RecyclerViewWithEmptyView) view.findViewById(R.id.list_view_feeds);
        layoutManager = new LinearLayoutManagerWrapper(getActivity());
        // When the activity supplies a shared view pool, children are recycled on detach so their
        // holders return to that pool.
        if (getActivity() instanceof HolderProvider) {
            HolderProvider holderProvider = (HolderProvider) getActivity();
            recyclerView.setRecycledViewPool(holderProvider.getViewHolder());
            layoutManager.setRecycleChildrenOnDetach(true);
        }
        applyPadding();
        TextView emptyText = (TextView) view.findViewById(R.id.empty_text_view);
        switch (section) {
            case HOT:
                emptyText.setText(R.string.feed_hot_empty_text);
                break;
            case GENERAL:
                emptyText.setText(R.string.feed_audio_empty_text);
                break;
            case VIDEO:
                emptyText.setText(R.string.feed_video_empty_text);
                break;
            case MINE:
                emptyText.setText(R.string.feed_my_empty_text );
                break;
        }
        emptyText.setClickable(true);
        recyclerView.setEmptyView(emptyText);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        // A successful delete removes the item from the adapter at once and from the database on
        // the executor; a failed delete only shows a toast.
        feedAdapter = new FeedAdapter(null, -1, getActivity(), null, new FeedItemActions.FeedActionListener() {
            @Override
            public void onSendToHot(Feed feed) {
                SendToHotDialogFragment.show(FeedPageFragment.this.getChildFragmentManager(), feed, false, AutoShowType.DEFAULT, null);
            }

            @Override
            public void onDeleteResult(boolean success, Feed feed) {
                if (success) {
                FeedPageFragment.this.feedAdapter.removeFeed(feed);
                FeedPageFragment.this.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        DraftRepository.getInstance().deleteSectionItem(FeedPageFragment.this.section, feed.getOrderId());
                    }
                });
                } else ToastHelper.show(R.string.error_general);
            }
        }, null);
        recyclerView.setRecyclerListener(feedAdapter);
        // Restores the adapter contents that onSaveInstanceState stored for the same section.
        if (savedInstanceState != null) {
            feedAdapter.restoreFeeds(section, savedInstanceState);
        }
        // When a battle completes, its current state is fetched from the server and written to
        // both the database and the adapter.
        feedAdapter.setBattleCompletedListener(new Function1<Battle, Object>() {
            @Override
            public Object invoke(Battle battle) {
                FeedPageFragment.this.refreshBattle(battle);
                return null;
            }
        });
        recyclerView.setAdapter(feedAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getActivity(), R.dimen.margin_medium, 0, 0, true, R.drawable.bg_feed_divider_line);
        recyclerView.addItemDecoration(itemDecoration);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.view_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The adapter is released and detached, and both loaders are destroyed, so no result is
        // delivered to a view that has gone.
        feedAdapter.release();
        recyclerView.setAdapter(null);
        super.onDestroyView();
        Glide.get(getActivity()).clearMemory();
        getActivity().getSupportLoaderManager().destroyLoader(loaderId);
        getActivity().getSupportLoaderManager().destroyLoader(secondLoaderId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        feedAdapter.saveFeeds(section, outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Destroying the loaders abandons any load chain in progress, so requestInProgress is
        // reset here or paging would stay blocked.
        getActivity().getSupportLoaderManager().destroyLoader(loaderId);
        getActivity().getSupportLoaderManager().destroyLoader(secondLoaderId);
        requestInProgress = false;
    }

    public final void applyPadding() {
        // Bottom padding equals the tab bar plus the player height; with clipToPadding off, items
        // scroll under both.
        recyclerView.setPadding(0, 0, 0, UiUtils.getDimensionPixels(R.dimen.navigation_tab_height) + UiUtils.getDimensionPixels(R.dimen.player_white_height));
        recyclerView.setClipToPadding(false);
    }

    public FeedSection getFeedSection() {
        return section;
    }

    /**
     * Routes the request through the parent fragment, so the result arrives there rather than
     * here.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        getParentFragment().startActivityForResult(intent, requestCode);
    }

    /**
     * restartLoader replaces any running database load with a new one built from the current
     * isRefresh and adapter anchors.
     */
    public final void loadFeeds(boolean refresh) {
        requestInProgress = true;
        if (isAdded()) {
            isRefresh = refresh;
            // The spinner is shown only for refreshes; paging loads rely on the load-more row
            // instead.
            if(refresh) swipeRefresh.setRefreshing(true);
            getActivity().getSupportLoaderManager().restartLoader(loaderId, null, FeedPageFragment.this);
        }
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        saveActiveTime(false);
    }

    /**
     * Maps the section to its analytics event name. true is sent from onPageShow to start active
     * time, and false from onPageHide to end it.
     */
    public final void saveActiveTime(final boolean active) {
        switch (getFeedSection()) {
            case HOT:
                AnalyticsTracker3.INSTANCE.trackActiveEvent("time.active.feed.hot", active);
                break;
            case GENERAL:
                AnalyticsTracker3.INSTANCE.trackActiveEvent("time.active.feed.audio", active);
                break;
            case VIDEO:
                AnalyticsTracker3.INSTANCE.trackActiveEvent("time.active.feed.video", active);
                break;
            case MINE:
                AnalyticsTracker3.INSTANCE.trackActiveEvent("time.active.feed.my", active);
                break;
        }
    }

    @Override
    public void onPageShow(boolean needRefresh) {
        super.onPageShow(needRefresh);
        saveActiveTime(true);
        if (needRefresh) loadFeeds(true);
    }

    @Override
    public String getScreenName() {
        return null;
    }

    /**
     * Error responses are ignored, and a null battle leaves the database and the adapter
     * unchanged.
     */
    public final void refreshBattle(final Battle battle) {
        WebApiManager.getApi().getBattleByUid(battle.getUid(), new ApiCallback<Battle>() {
            @Override
            public void onSuccess2(final Battle b, final Response response) {
                if (b != null) {
                    DraftRepository.getInstance().updateBattleCounters(b);
                    FeedPageFragment.this.feedAdapter.updateBattle(b);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse, RetrofitError errorDescription) {
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<List<Feed>> loader, List<Feed> data) {
        // Only the database loader continues the chain; the save loader's result is applied
        // directly and ends the request.
        boolean finished = true;
        if (loader.getId() == loaderId) {
            // Cached rows are shown only when the adapter is empty, so an existing list is not
            // replaced by the cache before the server answers.
            if (feedAdapter.getItemCount() == 0) updateFeeds(data, isRefresh, true);
            Logger.debug("time: start web request");
            // A refresh asks for the top with a null cursor, and paging passes bottomOrderId. The
            // cached rows go to the callback so they can be shown if the request fails.
            WebApiManager.getApi().getFeedForSection(section.getSectionUrlPath(), isRefresh ? null : bottomOrderId, null, 20, new FeedsResponseCallback(data, isRefresh));
            finished = false;
        }
        if (finished) {
            Logger.debug("time: show data");
            updateFeeds(data, isRefresh, false);
            requestInProgress = false;
        }
    }

    public int getFirstVisiblePosition(FeedSection feedSection) {
        LinearLayoutManager linearLayoutManager = layoutManager;
        // Returns 0 before the view has been created.
        return linearLayoutManager != null ? linearLayoutManager.findFirstCompletelyVisibleItemPosition() : 0;
    }

    /**
     * Treats null as an empty list. The load-more row is removed first and re-added only when the
     * batch has at least 4 items. Example: a batch of 3 leaves no load-more row.
     */
    public final void updateFeeds(List<Feed> feeds, boolean isRefresh, boolean isFromDb) {
        feedAdapter.removeLoadMore();
        if (feeds == null) {
            feeds = new ArrayList<>();
        }
        // The personal section drops null entries and Comment, Like and Following items.
        if (section == FeedSection.MINE) {
            Iterator<Feed> it = feeds.iterator();
            while (it.hasNext()) {
                Feed feed = it.next();
                if (feed == null || feed instanceof Comment || feed instanceof Like || feed instanceof Following) {
                    it.remove();
                }
            }
        }
        // Emptiness is judged after filtering, so a batch that held only dropped items counts as
        // empty.
        final boolean notEmpty = feeds.size() > 0;
        if (notEmpty) {
            if (isRefresh) {
                // Read before setFeeds replaces the items. The list scrolls to the top only if
                // findFirstCompletelyVisibleItemPosition() was 0.
                final boolean scrollTop = layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
                feedAdapter.setFeeds(feeds);
                if (scrollTop) recyclerView.smoothScrollToPosition(0);
                noMoreFeeds = false;
            } else feedAdapter.addFeeds(feeds);
            if (feeds.size() >= 4) {
                feedAdapter.addLoadMore();
            }
        } else {
            // An empty server batch ends paging; an empty database batch does not, because the
            // server request still follows.
            if (!isFromDb) noMoreFeeds = true;
            // Forces the empty view to update when there is nothing to show.
            if (feedAdapter.getItemCount() == 0) feedAdapter.notifyDataSetChanged();
        }

        // Database results leave the spinner running because a server result is still expected.
        if (!isFromDb) swipeRefresh.setRefreshing(false);
    }

    public static class LoadFeedsFromDbLoader extends AsyncTaskLoader<List<Feed>> {
        public FeedSection section;
        public boolean refresh;
        public String topOrderId;
        public String bottomOrderId;
        /**
         * Set after the first query. onStartLoading then cancels instead of forcing another one,
         * so each instance queries the database once.
         */
        public boolean loaded;

        public LoadFeedsFromDbLoader(Context context, FeedSection section, String topOrderId, String bottomOrderId, boolean refresh) {
            super(context);
            this.section = section;
            this.topOrderId = topOrderId;
            this.bottomOrderId = bottomOrderId;
            this.refresh = refresh;
        }

        @Override
        public List<Feed> loadInBackground() {
            Logger.debug("time: load from db");
            // Returns up to 20 rows anchored at topOrderId on refresh and at bottomOrderId
            // otherwise.
            List<Feed> ret = DraftRepository.getInstance().getFeeds(section.getSectionTableName(), refresh, refresh ? topOrderId : bottomOrderId, 20);
            Logger.debug("time: load from db END");
            loaded = true;
            return ret;
        }

        @Override
        public void onStartLoading() {
            super.onStartLoading();
            if (loaded) {
                cancelLoad();
            } else {
                forceLoad();
            }
        }
    }

    public static class SaveAndLoadFeedsLoader extends AsyncTaskLoader<List<Feed>> {
        public GetFeedsResponse feedsResponse;
        public FeedSection section;
        public String orderId;
        public boolean refresh;

        public SaveAndLoadFeedsLoader(Context context, GetFeedsResponse feedsResponse, FeedSection section, String topOrderId, String bottomOrderId, boolean refresh) {
            super(context);
            this.feedsResponse = feedsResponse;
            this.section = section;
            this.orderId = bottomOrderId;
            this.refresh = refresh;
        }

        @Override
        public List<Feed> loadInBackground() {
            Logger.debug("time: save to db");
            // Inserts the server response using the refresh flag, then reads back up to 20 rows,
            // with no anchor on refresh and bottomOrderId otherwise.
            DraftRepository.getInstance().insertFeedResponse(section.getSectionTableName(), feedsResponse, refresh);
            List<Feed> ret = DraftRepository.getInstance().getFeeds(section.getSectionTableName(), refresh, refresh ? null : orderId, 20);
            Logger.debug("time: save to db END");
            return ret;
        }

        @Override
        public void onStartLoading() {
            super.onStartLoading();
            // Unlike the database loader, this one reloads every time it starts.
            forceLoad();
        }
    }

    /**
     * Keeps the cached rows and refresh flag of its own request, so a later loadFeeds cannot
     * change how this response is applied.
     */
    public class FeedsResponseCallback extends ApiCallback<GetFeedsResponse> {
        public List<Feed> pendingFeeds;
        public boolean refresh;

        public FeedsResponseCallback(List<Feed> currentFeeds, boolean isRefresh) {
            pendingFeeds = currentFeeds;
            refresh = isRefresh;
        }

        @Override
        public void onSuccess2(GetFeedsResponse feedsList, Response response) {
            Logger.debug("time: success feeds response");
            feedsResponse = feedsList;
            // A refresh reporting more than 20 new items clears the stored section before the save
            // loader inserts the response. Example: 25 new items clear it; exactly 20 keep it.
            if (refresh && feedsResponse.getNewFeedCount() > 20) DraftRepository.getInstance().clearSection(section);
            // The response is kept in feedsResponse even when the fragment is no longer added.
            if (isAdded()) { // Silent fail
                getActivity().getSupportLoaderManager().restartLoader(secondLoaderId, null, FeedPageFragment.this);
            }
        }

        @Override
        public void onError(ErrorResponse errorResponse, RetrofitError errorDescription) {
            if (!isAdded()) { // Silent fail
                return;
            }
            // Shows the cached rows from the database load as if they were a server result. That
            // stops the spinner, and if the rows are empty, paging stops too.
            swipeRefresh.setRefreshing(false);
            requestInProgress = false;
            updateFeeds(pendingFeeds, refresh, false);
        }
    }
}
