/*
 * Opens the voters list for a track, news item, photo or message. Each factory puts the content
 * uid and an integer content type into a bundle stored as the EXTRA_FRAGMENT_TOP_ARGS extra.
 * createContentFragment2 passes topArgs to VotersFragment unchanged. The activity keeps no state
 * of its own beyond its title.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.users.list.VotersFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Message
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.news.News
import unnamed.TextUtils2

class VotersActivity : BaseSecondLevelActivity() {

    companion object {
        fun createTrackVotersIntent(context: Context, trackId: Int, battle: Battle?): Intent {
            val intent = Intent(context, VotersActivity::class.java)
            val bundle = Bundle()
            // Track ids are turned into a uid with the TRACK content type, while the other
            // factories reuse the uid already held by the model.
            bundle.putString("EXTRA_FEED_UID", UidContentType.generateUidFromId(UidContentType.TRACK, trackId))
            // A null battle gives 0, a battle with isFeat true gives 2 and any other battle gives
            // 1; the other factories use the fixed values 3, 4 and 5.
            bundle.putInt("EXTRA_FEED_TYPE", if (battle == null) 0
            else if (battle.isFeat) 2 else 1)
            intent.putExtra("EXTRA_FRAGMENT_TOP_ARGS", bundle)
            return intent
        }

        fun createNewsVotersIntent(context: Context, news: News): Intent {
            val intent = Intent(context, VotersActivity::class.java)
            val bundle = Bundle()
            bundle.putString("EXTRA_FEED_UID", news.uid)
            bundle.putInt("EXTRA_FEED_TYPE", 3)
            intent.putExtra("EXTRA_FRAGMENT_TOP_ARGS", bundle)
            return intent
        }

        fun createPhotoVotersIntent(context: Context, photo: Photo): Intent {
            val intent = Intent(context, VotersActivity::class.java)
            val bundle = Bundle()
            bundle.putString("EXTRA_FEED_UID", photo.uid)
            bundle.putInt("EXTRA_FEED_TYPE", 4)
            intent.putExtra("EXTRA_FRAGMENT_TOP_ARGS", bundle)
            return intent
        }

        fun createMessageVotersIntent(context: Context, message: Message): Intent {
            val intent = Intent(context, VotersActivity::class.java)
            val bundle = Bundle()
            bundle.putString("EXTRA_FEED_UID", message.uid)
            bundle.putInt("EXTRA_FEED_TYPE", 5)
            intent.putExtra("EXTRA_FRAGMENT_TOP_ARGS", bundle)
            return intent
        }

    }

    override fun createContentFragment2(): BaseFragment {
        return VotersFragment.newInstance(topArgs)
    }

    override fun getScreenTitle() = TextUtils2.getString(R.string.voters)
}
