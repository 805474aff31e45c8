/*
 * Bundles several lists returned together: battles, tracks, news, users, and the identifiers of
 * removed feeds. Each list is a public field with a matching getter and setter, and any field
 * never set stays null rather than becoming an empty list.
 */
package com.zenratra.battleme.v2.model.rest.response;

import com.zenratra.battleme.v2.model.Battle;
import com.zenratra.battleme.v2.model.Track;
import com.zenratra.battleme.v2.model.User;
import com.zenratra.battleme.v2.model.news.News;

import java.util.List;

public class GetFeedStatsResponse {
    public List<Battle> battles;
    public List<Track> tracks;
    public List<News> news;
    public List<User> users;
    /**
     * Holds plain strings rather than model objects, unlike the other four lists.
     */
    public List<String> removedFeeds;

    public List<Battle> getBattles() {
        return battles;
    }

    public List<News> getNews() {
        return news;
    }

    public List<String> getRemovedFeeds() {
        return removedFeeds;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setBattles(List<Battle> battles) {
        this.battles = battles;
    }

    public void setNews(List<News> news) {
        this.news = news;
    }

    public void setRemovedFeeds(List<String> removedFeeds) {
        this.removedFeeds = removedFeeds;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
