/*
 * Maps each PageType ordinal to a fixed case number: ALL to 1, FAVORITE to 2 and LOCAL to 3. A
 * switch over these numbers therefore keeps working if the enum's constants are reordered, and any
 * constant left out reads 0.
 */
package unnamed;

import com.zenratra.battleme.section.studio.beat.BeatsPageFragment;

public final class BeatsPageTypeSwitchMaps {

    public static final int[] $SwitchMap$com$zenratra$battleme$section$studio$beat$BeatsPageFragment$PageType = new int[BeatsPageFragment.PageType.values().length];

    static {
        $SwitchMap$com$zenratra$battleme$section$studio$beat$BeatsPageFragment$PageType[BeatsPageFragment.PageType.ALL.ordinal()] = 1;
        $SwitchMap$com$zenratra$battleme$section$studio$beat$BeatsPageFragment$PageType[BeatsPageFragment.PageType.FAVORITE.ordinal()] = 2;
        $SwitchMap$com$zenratra$battleme$section$studio$beat$BeatsPageFragment$PageType[BeatsPageFragment.PageType.LOCAL.ordinal()] = 3;
    }

}
