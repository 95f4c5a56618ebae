// Stand-in for Firebase's FirebaseInstanceId, whose served builds need a configured FirebaseApp and Google's servers:
// it hands out one token made on the device, the same for every call in the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
