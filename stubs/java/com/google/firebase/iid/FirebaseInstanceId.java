// Stand-in for Firebase's FirebaseInstanceId (obfuscated a = getInstance, d = getToken): there is
// no token.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    /** getInstance */
    public static FirebaseInstanceId a() {
        return instance;
    }

    /** getToken */
    public String d() {
        return null;
    }
}
