/*
 * Declares nothing but a private log tag constant; the class has no other fields or methods.
 */
package com.telreno.ww.smartfoodscale.FireBase;

public class FirebaseIDService {
    private static final String TAG = "FirebaseIDService";
}
