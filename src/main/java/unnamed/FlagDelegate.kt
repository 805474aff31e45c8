/*
 * Maps a Boolean property onto bits of UserPrefs.userCompletedActionsMask, reading and rewriting
 * that shared mask on every access instead of caching it.
 */
package unnamed

import com.zenratra.battleme.v2.model.user.UserAction
import kotlin.reflect.KProperty

class FlagDelegate(val action: UserAction) {
    /**
     * True only if every bit of action.bit is set, e.g. mask 0b0110 with bit 0b0100 gives true.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean =
            (UserPrefs.userCompletedActionsMask and action.bit) == action.bit
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) = with(UserPrefs) {
        userCompletedActionsMask = if (value) userCompletedActionsMask or action.bit else userCompletedActionsMask and action.bit.inv()
    }
}
