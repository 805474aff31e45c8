package com.zenratra.battleme.v2.model;

/**
 * Base of the server models that carry a uid ("TYPE:id", see UidContentType): feed items, users,
 * comments. Lists tell their items apart by it; subclasses may derive it from their ids.
 */
public abstract class UidItem {

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
