/*
 * Runs Matcher.find from a start index, returning null on no match, otherwise wrapping matcher and
 * input in a MatchResultHolder; invoke just delegates.
 */
package unnamed

import java.util.regex.Matcher

object MatcherFinder {
    @JvmStatic
    operator fun <S: CharSequence> invoke(matcher: Matcher, startIndex: Int, input: S): NamesProvider? {
        return findMatch(matcher, startIndex, input)
    }

    @JvmStatic
    fun <S: CharSequence> findMatch(matcher: Matcher, startIndex: Int, input: S): NamesProvider? {
        if (!matcher.find(startIndex)) return null
        return MatchResultHolder(matcher, input)
    }
}
