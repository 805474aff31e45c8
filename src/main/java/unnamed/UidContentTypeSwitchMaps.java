/*
 * Holds two lookup tables from UidContentType ordinals to case numbers, each with its own
 * numbering starting at 1, so the numbers stay fixed whatever the enum's order. The first table
 * numbers ten constants from 1 to 10, and the second numbers six constants from 1 to 6 in a
 * different order. Any constant left out of a table reads 0.
 */
package unnamed;

import com.zenratra.battleme.v2.model.content.UidContentType;

public final class UidContentTypeSwitchMaps {

    public static final int[] $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType = new int[UidContentType.values().length];
    /**
     * Left unassigned here and set exactly once in the static block, after the first table has
     * been filled.
     */
    public static final int[] $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType$;

    static {
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType[UidContentType.USER.ordinal()] = 1;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType[UidContentType.TRACK.ordinal()] = 2;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType[UidContentType.BATTLE.ordinal()] = 3;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType[UidContentType.TOURNAMENT_ROUND.ordinal()] = 4;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType[UidContentType.NEWS.ordinal()] = 5;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType[UidContentType.PHOTO.ordinal()] = 6;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType[UidContentType.CHAT_REGION.ordinal()] = 7;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType[UidContentType.CHAT_PRIVATE.ordinal()] = 8;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType[UidContentType.CHAT_GROUP.ordinal()] = 9;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType[UidContentType.CHAT_CLAN.ordinal()] = 10;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType$ = new int[UidContentType.values().length];
        // TRACK gets 1 here but 2 in the first table, so a case number is only meaningful against
        // the table it was read from.
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType$[UidContentType.TRACK.ordinal()] = 1;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType$[UidContentType.USER.ordinal()] = 2;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType$[UidContentType.CHAT_REGION.ordinal()] = 3;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType$[UidContentType.CHAT_PRIVATE.ordinal()] = 4;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType$[UidContentType.CHAT_CLAN.ordinal()] = 5;
        $SwitchMap$com$zenratra$battleme$v2$model$content$UidContentType$[UidContentType.CHAT_GROUP.ordinal()] = 6;
    }

}
