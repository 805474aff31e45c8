/*
 * Shows the judges of a battle or invite feed item inside the shared user list. The feed uid
 * arrives through arguments built by createArgs. fetchData maps the uid's content type to a path
 * segment and requests the judges, and results go to the callback supplied by the list base class.
 * The page and refresh arguments are not used, so each load asks for the same list.
 */
package com.zenratra.battleme.fragment.users.list

import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.rest.Resource
import com.zenratra.battleme.v2.model.rest.response.GetListUsersResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import unnamed.ApiCallback

open class FeedJudgesFragment : UserListFragment<GetListUsersResponse>() {

    private val feedUid: String? by lazy { arguments?.getString("EXTRA_FEED_UID") }

    override fun fetchData(page: Int, isRefresh: Boolean, isFirstLoad: Boolean, liveData: MutableLiveData<Resource<List<User>>>, callback: ApiCallback<GetListUsersResponse>, flavor: String?) {
        // For example, a uid whose type is BATTLE requests "battles". Any type other than BATTLE
        // or INVITE leaves feedType null.
        val feedType = when (UidContentType.getContentTypeFromUid(feedUid)) {
            UidContentType.BATTLE -> "battles"
            UidContentType.INVITE -> "invites"
            else -> null
        }
        // Returning here never calls the callback, so the list gets no result for this load.
        if (feedType == null) return

        WebApiManager.getApi().getFeedJudges(feedType, feedUid, callback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? BaseActivity)?.supportActionBar?.setTitle(R.string.feed_judges_list_title)
    }

    companion object {

        fun createArgs(feedUid: String?): Bundle {
            val args = Bundle()
            args.putString("EXTRA_FEED_UID", feedUid)
            return args
        }

        /**
         * Always builds a plain FeedJudgesFragment. Pair it with createArgs so that feedUid is
         * read under the same key.
         */
        fun newInstance(args: Bundle): BaseFragment {
            val fragment = FeedJudgesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
