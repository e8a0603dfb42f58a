/* Stand-in for Firebase (Google's service, which can't be had here): sign-in (a sign-in service: plain). Accounts are held in
 * memory; an email already taken, or a password under six characters, is refused. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Tasks come back already complete and accounts live only in process memory, unlike Firebase,
     * whose tasks finish later.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseUser user = new FirebaseUser(false);
        Exception refused = setEmail(user, new AuthCredential(email, password));
        if (refused != null) {
            return Tasks.forException(refused);
        }
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null || !user.password.equals(password)) {
            return Tasks.forException(new Exception("The email or the password is wrong"));
        }
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        // Each call makes a new anonymous user, whereas Firebase returns the one already signed in
        // anonymously.
        return signedIn(new FirebaseUser(true));
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Gives the user the credential's email and password; null when done, else the refusal. */
    synchronized Exception setEmail(FirebaseUser user, AuthCredential credential) {
        // Only a missing "@" fails the format check here, unlike Firebase's fuller check.
        if (credential.email == null || !credential.email.contains("@")) {
            return new Exception("The email address is badly formatted");
        }
        if (accounts.containsKey(credential.email)) {
            return new Exception("The email address is already in use by another account");
        }
        if (credential.password == null || credential.password.length() < 6) {
            return new Exception("The password must be 6 characters long or more");
        }
        user.email = credential.email;
        user.password = credential.password;
        user.anonymous = false;
        accounts.put(credential.email, user);
        return null;
    }

    synchronized Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
