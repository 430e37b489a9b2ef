/*
 * Stand-in for Firebase Authentication's signed-in user (the sign-in service is not available
 * here, so there is never one): the member's id and email.
 */
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getEmail();
}
