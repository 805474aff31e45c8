/*
 * Response holding a list of comments together with a Skin, both exposed through plain getters and
 * setters.
 */
package com.zenratra.battleme.v2.model.rest.response;

import com.zenratra.battleme.v2.model.Comment;
import com.zenratra.battleme.v2.model.Skin;

import java.util.List;

public class GetCommentsResponse {
    public List<Comment> result;
    public Skin skin;

    public List<Comment> getResult() {
        return result;
    }

    public Skin getSkin() {
        return skin;
    }

    public void setResult(List<Comment> result) {
        this.result = result;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }
}
