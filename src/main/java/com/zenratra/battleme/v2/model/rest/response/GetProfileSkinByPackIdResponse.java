/*
 * Holds a list of Skin objects in its result field, exposed through a getter.
 */
package com.zenratra.battleme.v2.model.rest.response;

import com.zenratra.battleme.v2.model.Skin;

import java.util.List;

public class GetProfileSkinByPackIdResponse {
    public List<Skin> result;

    public List<Skin> getResult() {
        return result;
    }

}
