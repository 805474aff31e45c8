/*
 * Second-level screen titled "Blocked users" that hosts the fragment from
 * BlockedUsersFragment.newInstance; createIntent builds the explicit intent for opening it.
 */
package com.zenratra.battleme.fragment.settings.block;

import android.content.Context;
import android.content.Intent;

import com.zenratra.battleme.v2.base.BaseFragment;
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity;

public class BlockedUsersActivity extends BaseSecondLevelActivity
{

    @Override
    public String getScreenTitle()
    {
        return "Blocked users";
    }

    @Override
    public BaseFragment createContentFragment2()
    {
        return BlockedUsersFragment.newInstance();
    }

    public static Intent createIntent(Context context)
    {
        return new Intent(context, BlockedUsersActivity.class);
    }
}
