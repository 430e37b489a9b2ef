/*
 * Stand-in for Firebase Authentication (a sign-in service that is not available here). It lets
 * the app's code compile and run: every request fails with "sign-in service not available
 * here", so no mail is sent and nobody is signed in.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApiNotAvailableException;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return Tasks.forException(new FirebaseApiNotAvailableException("sign-in service not available here"));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        return Tasks.forException(new FirebaseApiNotAvailableException("sign-in service not available here"));
    }
}
