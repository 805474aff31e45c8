package com.zenratra.battleme.v2.model.rest.response;

import com.zenratra.battleme.v2.model.CommentIn;
import com.zenratra.battleme.v2.model.Skin;

import java.util.List;

/**
 * Comments plus the skin returned alongside them; either may be null until set.
 */
public class GetCommentsResponse {
    public List<CommentIn> result;
    public Skin skin;

    public List<CommentIn> getResult() {
        return result;
    }

    public Skin getSkin() {
        return skin;
    }

    public void setResult(List<CommentIn> result) {
        this.result = result;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }
}
