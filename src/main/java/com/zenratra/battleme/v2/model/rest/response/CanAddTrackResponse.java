/*
 * Response wrapper for a single boolean result, read through isResult.
 */
package com.zenratra.battleme.v2.model.rest.response;

public class CanAddTrackResponse {
    public boolean result;

    public boolean isResult() {
        return result;
    }
}
