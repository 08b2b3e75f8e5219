// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging): hands out the local token of FirebaseInstanceId.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        // Completes at once with a local, not server-issued, token.
        return Tasks.forResult(FirebaseInstanceId.getInstance().getToken());
    }
}
