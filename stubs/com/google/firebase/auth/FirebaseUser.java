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
        Exception refused = auth.setEmail(this, credential);
        return refused != null ? Tasks.<AuthResult>forException(refused) : auth.signedIn(this);
    }
}
