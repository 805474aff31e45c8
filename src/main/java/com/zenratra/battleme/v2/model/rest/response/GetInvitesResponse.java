/*
 * Carries a list of invites in its result field, read through getResult.
 */
package com.zenratra.battleme.v2.model.rest.response;

import com.zenratra.battleme.v2.model.Invite;

import java.util.List;

public class GetInvitesResponse {
    public List<Invite> result;

    public List<Invite> getResult() {
        return result;
    }

    public void setResult() {
        this.result = result;
    }
}
