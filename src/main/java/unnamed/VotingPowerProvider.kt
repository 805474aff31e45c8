/*
 * Function object returning the voting power stored by SettingsManager, re-read on every call.
 */
package unnamed

object VotingPowerProvider : () -> Int {

    val votingPower: Int get() = SettingsManager.getVotingPower()

    override fun invoke(): Int {
        return votingPower
    }

}
