/*
 * Stand-in for Firebase Authentication's sign-in result (the sign-in service is not available
 * here, so no sign-in ever succeeds): the signed-in user of a successful sign-in.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
