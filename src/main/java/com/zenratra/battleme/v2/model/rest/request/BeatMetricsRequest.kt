/*
 * Request body holding just the chosen State's name, so MIXED is sent as "MIXED".
 */
package com.zenratra.battleme.v2.model.rest.request

import com.zenratra.battleme.annotation.ProguardKeepClassField

class BeatMetricsRequest(state: State) {
    @ProguardKeepClassField val name = state.name

    enum class State{ PLAY, MIC, MIXED }
}
