// Stand-in for Firebase's instance id: this install's token, made once at random and kept.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    static FirebaseInstanceId instance;
    String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        // Never null in this stub, unlike the library before registration.
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }
}
