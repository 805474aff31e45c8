/*
 * Holds a list of strings in its result field, read through getResult.
 */
package com.zenratra.battleme.v2.model.rest.response;

import java.util.List;

public class ValidatePurchaseOnServerResponse {
    public List<String> result;

    public List<String> getResult() {
        return result;
    }
}
