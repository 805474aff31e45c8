/*
 * Carries a list of battles in its result field, read through getResult.
 */
package com.zenratra.battleme.v2.model.rest.response;

import com.zenratra.battleme.v2.model.Battle;

import java.util.List;

public class GetBattlesResponse {
    public List<Battle> result;

    public List<Battle> getResult() {
        return result;
    }

    public void setResult() {
        this.result = result;
    }
}
