/*
 * Single boolean result held in a public field, with a getter and a setter.
 */
package com.zenratra.battleme.v2.model.rest.response;

public class SetUsersRegionsResponse {
    public boolean result;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
