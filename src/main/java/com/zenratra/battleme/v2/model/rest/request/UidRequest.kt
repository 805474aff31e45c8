package com.zenratra.battleme.v2.model.rest.request

import com.zenratra.battleme.annotation.ProguardKeepClassField

// TODO NOT KEEP CLASS!!!
data class UidRequest(
        @ProguardKeepClassField val uid: String
)
