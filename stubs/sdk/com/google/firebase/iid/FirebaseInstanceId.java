// Stand-in for Firebase's FirebaseInstanceId (firebase-iid, not served): there is no push server here, so the
// token is an id made on this host, the same for the life of the process.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return id + ":" + authorizedEntity + ":" + scope;
    }
}
