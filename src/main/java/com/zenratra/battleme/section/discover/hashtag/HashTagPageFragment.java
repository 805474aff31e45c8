/*
 * One tab of hashtag feed items in a single sort order: section 0 is popular and any other value
 * is recent. loadItems requests pages of 20 items from the API, starting at the number of feeds
 * already in the adapter. Its callbacks pass results back into the base class's finish, error and
 * items-loaded handling.
 */
package com.zenratra.battleme.section.discover.hashtag;

import android.os.Bundle;

import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse;
import com.zenratra.battleme.v2.model.rest.response.GetFeedItemsGeneralResponse;
import com.zenratra.battleme.v2.rest.WebApiManager;

import retrofit.RetrofitError;
import retrofit.client.Response;

import unnamed.ApiCallback;
import unnamed.HashTagSort;
import unnamed.TextUtils2;

public class HashTagPageFragment extends BaseFeedPageFragment {

    public String tagName;
    public int section;

    public static BaseFeedPageFragment newInstance(String tagName, int section) {
        HashTagPageFragment fragment = new HashTagPageFragment();
        Bundle args = new Bundle();
        args.putString("ARG_TAG_NAME", tagName);
        args.putInt("ARG_SECTION", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getEmptyText() {
        if (section == 0) {
            // The base class reads this in setupRecyclerView during onCreateView, which runs after
            // onCreate has set tagName and section.
            return TextUtils2.getStringFormatted(R.string.hashtag_empty_text_popular, tagName);
        } else {
            return TextUtils2.getStringFormatted(R.string.hashtag_empty_text_recent, tagName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tagName = getArguments().getString("ARG_TAG_NAME");
            // Missing arguments leave section at 0, which selects the popular sort.
            section = getArguments().getInt("ARG_SECTION");
        }
    }

    @Override
    public void loadItems(final boolean refresh) {
        final String sectionName;
        if (section == 0) {
            sectionName = HashTagSort.POPULAR.getApiName();
        } else {
            sectionName = HashTagSort.RECENT.getApiName();
        }
        // The offset is the current feed count, so with 40 feeds listed the request asks for items
        // 40 onward, 20 at a time. Pages of exactly 20 make the base class add a load-more row.
        WebApiManager.getApi().getHashTagItems(tagName, sectionName, getFeedAdapter().getFeedCount(),
                20, new ApiCallback<GetFeedItemsGeneralResponse>() {
                    @Override
                    public void onRequestFinished(boolean success) {
                        HashTagPageFragment.this.onRequestFinished(success);
                    }

                    @Override
                    public void onError(ErrorResponse error, RetrofitError retrofitError) {
                        HashTagPageFragment.this.onRequestError(error, retrofitError);
                    }

                    @Override
                    public void onSuccess2(GetFeedItemsGeneralResponse getFeedItemsGeneralResponse, Response response) {
                        // The refresh flag captured at call time decides whether the results
                        // replace the list or are appended to it.
                        HashTagPageFragment.this.onItemsLoaded(getFeedItemsGeneralResponse.getResult(), refresh);
                    }
                });
    }

}
