/*
 * Carries a list of user accounts in its result field, read through getResult.
 */
package com.zenratra.battleme.v2.model.rest.response;

import com.zenratra.battleme.v2.model.UserAccount;

import java.util.List;

public class GetUserAccountResponse {
    public List<UserAccount> result;

    public List<UserAccount> getResult() {
        return result;
    }

    public void setResult() {
        this.result = result;
    }
}
