/*
 * Second-level screen that shows the settings list fragment as its content and takes its title
 * from the settings string resource.
 */
package com.zenratra.battleme.section;

import com.zenratra.battleme.R;
import com.zenratra.battleme.fragment.settings.SettingsListFragment;
import com.zenratra.battleme.v2.base.BaseFragment;
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity;

import unnamed.TextUtils2;

public class SettingsActivity extends BaseSecondLevelActivity {

    @Override
    public BaseFragment createContentFragment2() {
        return SettingsListFragment.newInstance();
    }

    @Override
    public String getScreenTitle() {
        return TextUtils2.getString2(R.string.settings);
    }
}
