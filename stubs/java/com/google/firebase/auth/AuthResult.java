/*
 * Stand-in for Firebase Authentication's sign-in result (the sign-in service can't be had
 * here; see FirebaseAuth): the signed-in user of a successful sign-in.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
