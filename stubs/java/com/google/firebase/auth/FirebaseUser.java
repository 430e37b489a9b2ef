/*
 * Stand-in for Firebase Authentication's signed-in user (the sign-in service can't be had
 * here; see FirebaseAuth): the member's id and email.
 */
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getEmail();
}
