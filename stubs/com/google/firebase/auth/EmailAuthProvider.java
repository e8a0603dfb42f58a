/* Stand-in for Firebase (Google's service, which can't be had here): email credentials. */
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
