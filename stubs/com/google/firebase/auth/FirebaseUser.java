/* Stand-in for Firebase (Google's service, which can't be had here): a signed-in user. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    String email;
    String password;
    boolean anonymous;

    FirebaseUser(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // A user who has an email account already can't take a second one.
        Exception refused = email != null ? new Exception("The user is already linked to an email account") : auth.setEmail(this, credential);
        return refused != null ? Tasks.<AuthResult>forException(refused) : auth.signedIn(this);
    }
}
