// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid): its token needs Google Play services,
// absent here, so a random local token is issued and kept for the process until deleteInstanceId().
package com.google.firebase.iid;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[96];
            new SecureRandom().nextBytes(bytes);
            token = "local:" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
        return token;
    }

    /** Drops the token; the next getToken() issues a new one. */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
