/*
 * Holds a list of tracks in its result field, with a getter and a setter.
 */
package com.zenratra.battleme.v2.model.rest.response;

import com.zenratra.battleme.v2.model.Track;

import java.util.List;

public class GetTracksResponse {
    public List<Track> result;

    public List<Track> getResult() {
        return result;
    }

    public void setResult(List<Track> result) {
        this.result = result;
    }
}
