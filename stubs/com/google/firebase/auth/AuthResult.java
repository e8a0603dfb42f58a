/* Stand-in for Firebase (Google's service, which can't be had here): the result of a sign-in. */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
