/*
 * Lists eight milestone levels: OWN and OTHER variants at 1, 5, 10 and 15.
 */
package unnamed

internal enum class MilestoneLevel
{
    OWN_OVER_1,
    OWN_OVER_5,
    OWN_OVER_10,
    OWN_OVER_15,
    OTHER_OVER_1,
    OTHER_OVER_5,
    OTHER_OVER_10,
    OTHER_OVER_15
}
