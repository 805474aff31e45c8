/*
 * Response with two separate lists, battles and tracks, each with its own getter and setter; a
 * list that is never set stays null.
 */
package com.zenratra.battleme.v2.model.rest.response;

import com.zenratra.battleme.v2.model.Battle;
import com.zenratra.battleme.v2.model.Track;

import java.util.List;

public class RadioResponse {
    public List<Battle> battles;
    public List<Track> tracks;

    public List<Battle> getBattles() {
        return battles;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setBattles(List<Battle> battles) {
        this.battles = battles;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

}
