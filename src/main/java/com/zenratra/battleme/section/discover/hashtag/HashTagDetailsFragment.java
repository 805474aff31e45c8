/*
 * Hashtag detail screen: a description line, a share button, and a tab pager built with the
 * popular and recent sorts. The tag comes from arguments as either a full HashTag or just its
 * name. onCreate settles the name and builds a ShareHelper, and onCreateView runs setupViews,
 * which fetches the tag again and builds the pager. A successful result for request code 123, or a
 * successful share-state restore, refreshes the pager and runs setupViews again. Time spent on the
 * screen is reported between onResume and onPause.
 */
package com.zenratra.battleme.section.discover.hashtag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenratra.battleme.v2.base.BillingFragment;
import com.zenratra.battleme.v2.model.HashTag;
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse;
import com.zenratra.battleme.v2.rest.WebApiManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import unnamed.AnalyticsTracker3;
import unnamed.ApiCallback;
import unnamed.HashTagDetailsBinding;
import unnamed.HashTagPagerAdapter;
import unnamed.HashTagSort;
import unnamed.ShareHelper;
import unnamed.StateListener;

public class HashTagDetailsFragment extends BillingFragment {

    public String hashTagName;
    public HashTag hashTag;
    public HashTagDetailsBinding binding;
    public HashTagPagerAdapter pagerAdapter;
    public ShareHelper helper;

    /**
     * Passing a full tag lets the description appear before the network fetch completes.
     */
    public static HashTagDetailsFragment newInstance(HashTag hashTag) {
        HashTagDetailsFragment fragment = new HashTagDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_HASH_TAG", hashTag);
        fragment.setArguments(args);
        return fragment;
    }

    public static HashTagDetailsFragment newInstance(String tagName) {
        HashTagDetailsFragment fragment = new HashTagDetailsFragment();
        Bundle args = new Bundle();
        args.putString("ARG_HASH_TAG_NAME", tagName);
        fragment.setArguments(args);
        return fragment;
    }

    public final void setupViews() {
        // Any description already known from arguments is shown right away. The fetch then
        // replaces it.
        loadHashTag();

        binding.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTag();
            }
        });
        List<HashTagSort> hashTagSorts = new ArrayList<>();
        hashTagSorts.add(HashTagSort.POPULAR);
        hashTagSorts.add(HashTagSort.RECENT);

        // Each call builds a new pager adapter from the current hashTagName.
        pagerAdapter = new HashTagPagerAdapter(getChildFragmentManager(), hashTagName, hashTagSorts);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

    public final void shareTag() {
        if (helper != null) {
            helper.share();
        }
    }

    public final void updateDescription() {
        if (hashTag != null) {
            // The description line is hidden when there is no tag or its description is empty.
            if (!TextUtils.isEmpty(hashTag.getDescription())) {
                binding.descriptionText.setText(hashTag.getDescription());
                binding.descriptionText.setVisibility(View.VISIBLE);
            } else {
                binding.descriptionText.setVisibility(View.GONE);
            }
        } else {
            binding.descriptionText.setVisibility(View.GONE);
        }
    }

    public final void loadHashTag() {
        updateDescription();
        WebApiManager.getApi().getHashTagByName(hashTagName, new ApiCallback<HashTag>() {
            @Override
            public void onSuccess2(HashTag hashTag, Response response) {
                // The result is stored even when detached, but the view is updated only while
                // attached. Errors are ignored, so any description from arguments stays.
                HashTagDetailsFragment.this.hashTag = hashTag;
                if (isAdded()) {
                    updateDescription();
                }
            }

            @Override
            public void onError(ErrorResponse error, RetrofitError retrofitError) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The share helper sees every activity result before the request-code check below.
        if (helper != null)
            helper.handleActivityResult(requestCode, resultCode, intent);

        if (requestCode == 123 && resultCode == Activity.RESULT_OK && isAdded()) {
            pagerAdapter.refresh();
            setupViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hashTagName = getArguments().getString("ARG_HASH_TAG_NAME");
            hashTag = getArguments().getParcelable("ARG_HASH_TAG");
            // When a full tag is passed, its name overrides any separately passed name.
            if (hashTag != null)
                hashTagName = hashTag.getName();
        }

        // The helper is created before any view exists, so share clicks always find it until
        // onDestroy releases it.
        helper = new ShareHelper(this, hashTagName, new StateListener() {
            @Override
            public void onFinish() {
                showCenterText();
            }

            @Override
            public void onRestoreState(boolean success, Bundle savedState) {
                // The action bar is reset after every restore, whether or not it succeeded. The
                // content is rebuilt only on success while attached.
                resetActionBar();

                if (success && isAdded()) {
                    pagerAdapter.refresh();
                    setupViews();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = HashTagDetailsBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (helper != null)
            helper.release();

        helper = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the active-time event for this screen. onPause stops the same event.
        AnalyticsTracker3.INSTANCE.trackActiveEvent("time.active.hashtag", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsTracker3.INSTANCE.trackActiveEvent("time.active.hashtag", false);
    }

}
