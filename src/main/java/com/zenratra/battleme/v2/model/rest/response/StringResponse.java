/*
 * Wraps one string in its result field, read through getResult.
 */
package com.zenratra.battleme.v2.model.rest.response;

public class StringResponse {
    public String result;

    public String getResult() {
        return result;
    }
}
