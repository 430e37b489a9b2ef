/*
 * Stand-in for Firebase Authentication (a sign-in service that can't be had here). It lets the
 * app's code run: a well-formed email with a non-empty password signs in as a member whose uid
 * is made from the email (the same email, the same uid), and a reset "is sent" for a
 * well-formed email; anything else fails. No mail is sent and no account is kept.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, String password) {
        if (email == null || !email.matches(EMAIL)) {
            return Tasks.forException(new FirebaseException("The email address is badly formatted."));
        }
        if (password == null || password.isEmpty()) {
            return Tasks.forException(new FirebaseException("The password is empty."));
        }
        final String uid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        final FirebaseUser user = new FirebaseUser() {
            @Override
            public String getUid() {
                return uid;
            }

            @Override
            public String getEmail() {
                return email;
            }
        };
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (email == null || !email.matches(EMAIL)) {
            return Tasks.forException(new FirebaseException("The email address is badly formatted."));
        }
        return Tasks.forResult(null);
    }
}
