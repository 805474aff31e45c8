// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (firebase-config, not served).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
